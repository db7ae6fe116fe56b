/*
 * Abstract serializable holder pairing a raw HashMap with a creation time in milliseconds, taken
 * from the system clock unless the caller supplies one.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.util.HashMap;

public abstract class CacheData implements Serializable {

   private static final long serialVersionUID = 1111L;
   private long time;
   @SuppressWarnings("rawtypes")
	private HashMap data;

   @SuppressWarnings("rawtypes")
	public CacheData(final HashMap data) {
      this.time = System.currentTimeMillis();
      // The map is stored by reference, so later changes by the caller show through getData and
      // getDataArray.
      this.data = data;
   }
   
   @SuppressWarnings("rawtypes")
	public CacheData(final long time, final HashMap data) {
      this.time = time;
      this.data = data;
   }

   /**
    * @return long which is the local timestamp of data creation
    */
   public long getTime() {
      return time;
   }

   @SuppressWarnings("rawtypes")
	public HashMap getData() {
      return data;
   }
   
   public Object[] getDataArray() {
      // Only the values are returned, in the map's iteration order; the keys are dropped.
      return data.values().toArray();
   }
}
