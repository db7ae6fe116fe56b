/*
 * Row filter that accepts a job only when the job's name is in the list given at construction; the
 * order ID is ignored.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.JobDef;

import java.util.ArrayList;

public final class JobNameFilter
  implements JobRowFilter
{
  private ArrayList jobNames = null;
  
  public JobNameFilter(ArrayList jlist)
  {
    this.jobNames = jlist;
  }
  
  public final boolean matches(JobDef jobDef, String orderID)
  {
    // A null list rejects every job.
    boolean matched = false;
    if ((this.jobNames != null) && 
      (this.jobNames.contains(jobDef.name))) {
      matched = true;
    }
    return matched;
  }
}
