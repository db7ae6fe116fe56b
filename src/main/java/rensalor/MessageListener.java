/*
 * DispatchTask calls this with each queued MsgWrapper, one at a time.
 */
package rensalor;

public interface MessageListener
  {
    public void onMessage( Object message ) throws RensaLorException;
  }
