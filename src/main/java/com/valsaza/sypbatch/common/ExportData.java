package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class used as the parent of all data classes used
 * for the XML file import and export
 */
public class ExportData implements Serializable {

   private static final long serialVersionUID = 1111L;
   protected long time;
   protected Object[] objs;

   ExportData(final CacheData data) {
      this.time = data.getTime();
      this.objs = data.getDataArray();
   }

   public Object[] getObjs()  {
      return objs;
   }

   public void filter(@SuppressWarnings("rawtypes") final ArrayList list)   {
      final Object[] new_objs = new Object[objs.length];
      int j = 0;
      for (final Object obj : objs)    {
         if (list.contains(((NamedObject)obj).getName())) {
            new_objs[j++] = obj;
         }
      }
      this.objs = java.util.Arrays.copyOf(new_objs, j);
   }
}
