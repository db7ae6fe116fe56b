/*
 * Holds an unbounded blocking queue of MsgWrappers, filled by one ReadTask thread per attached
 * stream and emptied by a DispatchTask thread that passes each to the listener. The stream
 * constructor starts reading at once, and addStream adds further readers. The listener must be set
 * before startDispatch, or dispatch fails on every message.
 */
package rensalor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public final class InboundQueue
  {
    static Logger logger = Logger.getLogger( "rensalor.InQ" );
    
    LinkedBlockingQueue messages;
    MessageListener listener;
    
    public InboundQueue ()
      {
        messages = new LinkedBlockingQueue();
        listener = null;
      }
    
    public InboundQueue( ObjectInStream input , StreamID streamID )
      {
        messages = new LinkedBlockingQueue();
        listener = null;
            
        new Thread( new ReadTask( this, input, streamID )).start(); 
      }
    
    public final void setListener( MessageListener listener )
      {
        this.listener = listener;
      }
    
    public final void addStream( ObjectInStream input , StreamID streamID )
      {
        new Thread( new ReadTask( this, input, streamID )).start();
      }
    
    public final void startDispatch()
      {
        new Thread( new DispatchTask( this )).start();
      }
  }
