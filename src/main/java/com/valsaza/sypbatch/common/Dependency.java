package com.valsaza.sypbatch.common;

import java.io.Serializable;

public class Dependency implements Serializable {

   private static final long serialVersionUID = 1111L;
   public String job;
   public String state;
     
   public Dependency(final String job, final String state) {
      this.job = job;
      this.state = state;
   }

   /**
    * C-tor
    * @param dep Dependency
    */
   public Dependency(final Dependency dep) {
      job = new String(dep.job);
      state = new String(dep.state);
   }
   
   /**
    * Equals - only compare job and state values (name and state)
    * @param obj Dependency cast to an Object
    * @return boolean
    * @see Object.equals(Object obj)
    */
   public boolean equals(final Object obj) {
      final Dependency dep = (Dependency)obj;
      return this.job.equals(dep.job) && this.state.equals(dep.state);
   }
}
