package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.JobDef;

/**
 * Decides whether a job is shown in the jobs table.
 */
public interface JobRowFilter
{
  boolean matches(JobDef jobDef, String orderID);
}
