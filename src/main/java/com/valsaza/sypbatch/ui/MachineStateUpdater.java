package com.valsaza.sypbatch.ui;

import java.util.Calendar;
import java.util.Iterator;

final class MachineStateUpdater
  extends Thread
{
  private MachineTableModel model;
  
  MachineStateUpdater(MachineTableModel modelIn)
  {
    this.model = modelIn;
  }
  
  public final void run()
  {
    // Any exception, including an interrupt during sleep, is logged and ends the thread.
    try
    {
      // First pass stamps every row as just seen, second pass waits,
      // later passes mark rows without a recent heartbeat as inactive.
      int step = 0;
      for (;;)
      {
        long now = Calendar.getInstance().getTimeInMillis();
        // Checked every 5 s against a 10 s window, so a silent machine turns inactive 10 to 15 s
        // after its last heartbeat.
        long inactive = 10000L;
        // Rows are read and changed under the model's lock, as its other users do.
        synchronized (this.model)
        {
          if (step == 0)
          {
            step = 1;
            Iterator iter = this.model.rows.iterator();
            while (iter.hasNext())
            {
              NodeSortKey row = (NodeSortKey)iter.next();
              row.timestamp = now;
            }
          }
          else if (step == 1)
          {
            step = 2;
          }
          else
          {
            for (int i = 0; i < this.model.rows.size(); i++)
            {
              NodeSortKey row = (NodeSortKey)this.model.rows.get(i);
              int old_state = row.state;
              if (now - row.timestamp < inactive) {
                row.state = 1;
              } else {
                row.state = 0;
              }
              if (row.state != old_state) {
                // Only rows whose state changed are repainted.
                this.model.fireTableRowsUpdated(i, i);
              }
            }
          }
        }
        Thread.sleep(5000L);
      }
    }
    catch (Exception e)
    {
      MachineTableModel.logger.warning(e.getMessage());
    }
  }
}
