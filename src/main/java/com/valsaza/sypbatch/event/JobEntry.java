package com.valsaza.sypbatch.event;

import com.valsaza.sypbatch.common.JobDef;

public final class JobEntry {

   public int index;
   public String name;
   public JobDef jobDef;

   public JobEntry(int index, JobDef jobDef) {
      this(index, "", jobDef);
   }

   public JobEntry(int index, String name, JobDef jobDef) {
      this.index  = index;
      this.name   = name;
      this.jobDef = jobDef;
   }
}
