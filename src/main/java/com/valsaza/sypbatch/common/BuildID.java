/*
 * Returns a fixed identifier string for the build; no input alters it.
 */
package com.valsaza.sypbatch.common;

public class BuildID {

   public static String getBuildID()   {
      return "235548FF-7B9A-4435-8333-C1FB4644A807";
   }
}
