/*
 * Holds string constants used as short action codes, each four letters long, plus a nested class
 * of reply strings. Code that uses them should compare by string value, since the constant names
 * are only labels for these values.
 */
package com.valsaza.sypbatch.common;

public class Action  {

   public static final String KILL = "kill";
   public static final String LOAD = "load";

   public static final String DELE = "dele";
   public static final String SUSP = "susp";
   public static final String UNSU = "unsu";
   public static final String DEAC = "deac";
   public static final String REAC = "reac";
   public static final String FAIL = "fail";
   public static final String SUCC = "succ";
   public static final String CLON = "clon";

   public static final String RSET  = "rset";
   public static final String HIST  = "hist";
   public static final String GLOG  = "glog";
   public static final String IMPO  = "impo";
   public static final String PAUS  = "paus";
   public static final String RESU  = "resu";
   public static final String SHUT  = "shut";

   public static final String STRT  = "strt";
   public static final String PEND  = "pend";
   public static final String AKST  = "akst";
   public static final String AKKL  = "akkl";

   public static final String UPST = "upst";
   public static final String DLST = "dlst";
   public static final String LODF = "lodf";
   public static final String UPDF = "updf";
   public static final String DLDF = "dldf";
   public static final String UPHC = "uphc";
   public static final String DLHC = "dlhc";
   public static final String ADBD = "adbd";
   public static final String UPBD = "upbd";
   public static final String DLBD = "dlbd";
   public static final String RLBD = "rlbd";
   /**
    * ADDS holds "asnd", not "adds", so a value match must use the string itself, not the
    * constant's name.
    */
   public static final String ADDS = "asnd";
   public static final String UPDS = "upds";
   public static final String DELS = "dels";
   public static final String INIT = "init";
   public static final String LOGN = "logn";
   public static final String THMP = "thmp";

   public static final String RPLY = "rply";

   /**
    * Reply is an inner class, but its members are compile-time String constants, so they are read
    * as Action.Reply.OK without any instance.
    */
   public class Reply  {
      public static final String OK = "ok";
      public static final String PAUSED = "paused";
      public static final String RESUMED = "resumed";
   };
}
