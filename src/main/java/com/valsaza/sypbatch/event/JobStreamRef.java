package com.valsaza.sypbatch.event;

import com.valsaza.sypbatch.common.Stream;

public final class JobStreamRef {

   public int index;
   public Stream stream;

   public JobStreamRef(int index, Stream stream) {
      this.index  = index;
      this.stream = stream;
   }
}
