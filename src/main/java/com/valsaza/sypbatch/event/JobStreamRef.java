/*
 * Pairs an int action code with the Stream it applies to.
 */
package com.valsaza.sypbatch.event;

import com.valsaza.sypbatch.common.Stream;

public final class JobStreamRef {

   public int action;
   public Stream stream;

   public JobStreamRef(int action, Stream stream) {
      this.action = action;
      this.stream = stream;
   }
}
