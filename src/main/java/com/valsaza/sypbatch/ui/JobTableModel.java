package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.cache.JobStateCache;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.JobState;
import com.valsaza.sypbatch.common.Stream;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

/**
 * The shown jobs, one row per job name in name order. Cell values are read from the caches when
 * asked for, so a state change needs only a repaint.
 */
public class JobTableModel
  extends AbstractTableModel
  implements Observer
{
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm");
  private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
  /**
   * Column 0 has no name, so its header shows the check icon. The last column is hidden by the
   * table.
   */
  private final String[] headings = { null, "Group", "Client", "State", "Start", "Last Start",
    "Last Finish", "Job Name", "Dependencies", "Last Finish Long" };
  JobStateCache jsc = null;
  JobDefCache jdc = null;
  JobTable table = null;
  private ArrayList rows = new ArrayList();

  // The current filter; empty lists and null search hits filter nothing.
  private boolean no_on_demand = false;
  private String name_text = "";
  private JobRowFilter search_filter = null;
  private ArrayList groups = new ArrayList();
  private ArrayList machines = new ArrayList();
  private ArrayList states = new ArrayList();
  /**
   * Set in connected-graph mode: the job whose graph is shown, or "" for every job with a
   * dependency.
   */
  private String graph_job = null;

  public JobTableModel(JobStateCache states, JobDefCache defs, SypbatchUI ui)
  {
    setSources(states, defs, ui);
  }

  public final void setSources(JobStateCache states, JobDefCache defs, SypbatchUI ui)
  {
    this.jsc = states;
    this.jdc = defs;
    rebuild(this.table == null ? null : getJobName(this.table.getSelectedRow()));
  }

  public final void setFilter(int selectedRow, boolean onDemand, String text, ArrayList searchHits,
    ArrayList groupNames, ArrayList machineNames, ArrayList<String> stateNames)
  {
    this.no_on_demand = onDemand;
    this.name_text = text.toLowerCase();
    this.search_filter = (searchHits == null) ? null : new JobNameFilter(searchHits);
    this.groups = groupNames;
    this.machines = machineNames;
    this.states = stateNames;
    this.graph_job = null;
    rebuild(getJobName(selectedRow));
  }

  /**
   * Shows only the jobs the job at row depends on or that depend on it, or with no row every job
   * that has a parent or a child.
   */
  public final void selectRow(int row)
  {
    String name = getJobName(row);
    this.graph_job = (name == null) ? "" : name;
    rebuild(name);
  }

  private void rebuild(String selected)
  {
    ArrayList shown = new ArrayList();
    for (Iterator iter = this.jdc.getJobNames().iterator(); iter.hasNext();)
    {
      String name = (String)iter.next();
      JobDef jd = this.jdc.getJobDef(name);
      if (jd != null && isShown(jd)) {
        shown.add(name);
      }
    }
    this.rows = shown;
    fireTableDataChanged();
    int row = findRowByName(selected);
    if (row >= 0 && this.table != null)
    {
      this.table.setRowSelectionInterval(row, row);
      this.table.scrollToSelectedRow();
    }
  }

  private boolean isShown(JobDef jd)
  {
    if (this.graph_job != null)
    {
      if (this.graph_job.equals("")) {
        return jd.deps.size() > 0 || JobDefCache.getDependents(jd.name).size() > 0;
      }
      return this.jdc.dependsOn(jd.name, this.graph_job) || this.jdc.dependsOn(this.graph_job, jd.name);
    }
    Stream group = SypbatchUI.getStreamById(jd.strm_id);
    return (!this.no_on_demand || !jd.on_demand)
      && jd.name.toLowerCase().contains(this.name_text)
      && (this.search_filter == null || this.search_filter.matches(jd, null))
      && allows(this.groups, group == null ? null : group.name)
      && allows(this.machines, jd.mach)
      && allows(this.states, this.jsc.getState(jd.name).state);
  }

  private static boolean allows(Collection names, String name)
  {
    return names.isEmpty() || names.contains("ALL") || names.contains(name);
  }

  public int getRowCount()
  {
    return this.rows.size();
  }

  public int getColumnCount()
  {
    return this.headings.length;
  }

  public String getColumnName(int col)
  {
    return this.headings[col];
  }

  /**
   * Every value is a String or null; rows out of range, such as -1, give null.
   */
  public Object getValueAt(int row, int col)
  {
    String name = getJobName(row);
    JobDef jd = (name == null) ? null : this.jdc.getJobDef(name);
    if (jd == null) {
      return null;
    }
    JobState js = this.jsc.getState(name);
    switch (col)
    {
    case 0: 
      // The ran-today flag, re-evaluated near midnight by MidnightWatcher.
      return (js.last_end != null && dayFormat.format(js.last_end).equals(dayFormat.format(new Date()))) ? "1" : "0";
    case 1: 
      Stream group = SypbatchUI.getStreamById(jd.strm_id);
      return (group == null) ? null : group.name;
    case 2: 
      return jd.mach;
    case 3: 
      return js.state;
    case 4: 
      return jd.start_time;
    case 5: 
      return format(js.last_beg);
    case 6: 
      return format(js.last_end);
    case 7: 
      return name;
    case 9: 
      return (js.last_end == null) ? null : js.last_end.toString();
    }
    return null;
  }

  // A job that has not run has epoch stamps, shown blank.
  private static String format(Timestamp ts)
  {
    return (ts == null || ts.getTime() == 0L) ? "" : timeFormat.format(ts);
  }

  /**
   * Returns null for a row out of range, such as -1 when no row is selected.
   */
  public final String getJobName(int row)
  {
    return (row < 0 || row >= this.rows.size()) ? null : (String)this.rows.get(row);
  }

  public final String getRowState(int row)
  {
    return (String)getValueAt(row, 3);
  }

  public final String getRowMachine(int row)
  {
    return (String)getValueAt(row, 2);
  }

  public final String getRowLastFinishLong(int row)
  {
    return (String)getValueAt(row, 9);
  }

  public final int findRowByName(String job)
  {
    return (job == null) ? -1 : this.rows.indexOf(job);
  }

  public final Collection getParents(String job)
  {
    return JobDefCache.getDependencies(job);
  }

  public final Collection getChildren(String job)
  {
    return JobDefCache.getDependents(job);
  }

  /**
   * A changed definition may change which jobs are shown. A changed state is repainted, and
   * re-filtered while a state filter is on.
   */
  public void update(Observable o, Object arg)
  {
    if (o instanceof JobStateCache)
    {
      int row = findRowByName(((JobState)arg).name);
      if (row >= 0) {
        fireTableRowsUpdated(row, row);
      }
      SypbatchUI.refreshIfUnfiltered();
    }
    else
    {
      SypbatchUI.refreshTable();
    }
  }
}
