/*
 * Holds an int action code, a JobDef, and the job's old name, which is empty when the two-argument
 * constructor is used.
 */
package com.valsaza.sypbatch.event;

import com.valsaza.sypbatch.common.JobDef;

public final class JobEntry {

   public int action;
   public String oldName;
   public JobDef jobDef;

   public JobEntry(int action, JobDef jobDef) {
      this(action, "", jobDef);
   }

   public JobEntry(int action, String oldName, JobDef jobDef) {
      this.action  = action;
      this.oldName = oldName;
      this.jobDef  = jobDef;
   }
}
