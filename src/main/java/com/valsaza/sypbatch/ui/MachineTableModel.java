/*
 * Table model listing machines with a state column, built from the job-definition cache and client
 * heartbeats plus one "ALL" row. The cache notifies it as an Observer so new machines are added,
 * and heartbeats stamp a row's timestamp. A MachineStateUpdater thread started here turns those
 * timestamps into active or inactive states. The synchronized methods share the model's lock with
 * that thread, which takes the same lock while it reads and changes rows.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.common.msg.ClientHBMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class MachineTableModel
  extends AbstractTableModel
  implements Observer
{
  static Logger logger = Logger.getLogger(MachineTableModel.class.getName());
  private final String[] headings = { "State", "Machine" };
  JobDefCache jdc = null;
  /**
   * Holds NodeSortKey rows; replaced wholesale by reloadRows and grown by addNewRows and
   * onHeartbeat.
   */
  ArrayList rows = new ArrayList();
  
  public MachineTableModel(JobDefCache jdc)
  {
    this.jdc = jdc;
    try
    {
      // If the cache is null or getMachines throws, the exception is only logged and the updater
      // thread is never started, so states stay as first set.
      reloadRows();
      
      new MachineStateUpdater(this).start();
    }
    catch (Exception e)
    {
      logger.warning(e.getMessage());
    }
  }
  
  public final synchronized void setSource(JobDefCache jdc)
  {
    this.jdc = jdc;
    
    // Existing rows are kept; only machines in the new cache that are not yet listed are added.
    addNewRows();
  }
  
  public synchronized int getRowCount()
  {
    int i = -1;
    if (this.rows != null) {
      i = this.rows.size();
    }
    return i;
  }
  
  public int getColumnCount()
  {
    return this.headings.length;
  }
  
  public String getColumnName(int col)
  {
    return this.headings[col];
  }
  
  public synchronized Object getValueAt(int rowIndex, int columnIndex)
  {
    NodeSortKey row = (NodeSortKey)this.rows.get(rowIndex);
    Object value = null;
    switch (columnIndex)
    {
    case 0: 
      // The row's state: -1 for "ALL", 2 for machines from the cache, 1 for ones first seen by
      // heartbeat, then 1 or 0 once the updater runs.
      value = new Integer(row.state);
      break;
    case 1: 
      value = row.name;
      break;
    case 2: 
      value = new Long(row.timestamp);
      break;
    }
    return value;
  }
  
  private synchronized void reloadRows()
  {
    Iterator iter = this.jdc.getMachines().iterator();
    
    this.rows = new ArrayList();
    // The "ALL" row gets state -1 and timestamp -1; cache machines get state 2 until the updater
    // reclassifies them.
    this.rows.add(new NodeSortKey("ALL", -1, -1L));
    while (iter.hasNext()) {
      this.rows.add(new NodeSortKey((String)iter.next(), 2, -1L));
    }
    Collections.sort(this.rows);
  }
  
  private synchronized void addNewRows()
  {
    ArrayList machine_list = this.jdc.getMachines();
    Iterator machine_iter = machine_list.iterator();
    while (machine_iter.hasNext())
    {
      String machine_name = (String)machine_iter.next();
      Iterator row_iter = this.rows.iterator();
      boolean exists = false;
      // Matching is by exact name, so a machine already present, whether from the cache or from a
      // heartbeat, is not added twice.
      while ((!exists) && (row_iter.hasNext()))
      {
        NodeSortKey row = (NodeSortKey)row_iter.next();
        if (row.name.equals(machine_name)) {
          exists = true;
        }
      }
      if (!exists) {
        this.rows.add(new NodeSortKey(machine_name, 2, -1L));
      }
    }
    Collections.sort(this.rows);
    fireTableDataChanged();
  }
  
  public final synchronized void onHeartbeat(ClientHBMsg msg)
  {
    long now = Calendar.getInstance().getTimeInMillis();
    Iterator iter = this.rows.iterator();
    boolean found = false;
    while ((!found) && (iter.hasNext()))
    {
      NodeSortKey row = (NodeSortKey)iter.next();
      if (row.name.equals(msg.mach))
      {
        row.timestamp = now;
        found = true;
      }
    }
    // A machine first heard by heartbeat is appended with state 1 and the current time but without
    // re-sorting, so it sits after the sorted rows until addNewRows next sorts.
    if (!found)
    {
      this.rows.add(new NodeSortKey(msg.mach, 1, now));
      fireTableDataChanged();
    }
  }
  
  public synchronized void update(Observable o, Object obj)
  {
    if ((o instanceof JobDefCache)) {
      addNewRows();
    }
  }
  
  public final int getState(String node)
  {
    // An unknown name returns -1, the same value the "ALL" row holds.
    int node_state = -1;
    boolean found = false;
    for (int i = 0; (!found) && (i < this.rows.size()); i++)
    {
      NodeSortKey row = (NodeSortKey)this.rows.get(i);
      if (row.name.equals(node))
      {
        found = true;
        node_state = row.state;
      }
    }
    return node_state;
  }
  
  public final ArrayList getMachineNames()
  {
    ArrayList list = new ArrayList();
    Iterator iter = this.rows.iterator();
    while (iter.hasNext())
    {
      NodeSortKey row = (NodeSortKey)iter.next();
      String name = row.name;
      if (!name.equals("ALL")) {
        list.add(name);
      }
    }
    return list;
  }
  
  public final int indexOfMachine(String mach_name)
  {
    boolean found = false;
    int index = 0;
    Iterator iter = this.rows.iterator();
    while ((!found) && (iter.hasNext())) {
      if (mach_name.equals(((NodeSortKey)iter.next()).name)) {
        found = true;
      } else {
        index++;
      }
    }
    // Index reaches rows.size() only when nothing matched: for rows [ALL, a, b], "b" gives 2 while
    // "x" gives 3, which becomes -1.
    if (index < this.rows.size()) {
      return index;
    }
    return -1;
  }
}
