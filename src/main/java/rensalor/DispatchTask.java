/*
 * Takes queued MsgWrappers one at a time, blocking while the queue is empty, and hands each to the
 * listener; a failing message is printed and skipped.
 */
package rensalor;

final class DispatchTask implements Runnable
  {
    private InboundQueue inbound;

    
    DispatchTask( InboundQueue owner )
      {
        inbound = owner;
      }
    
    @Override
    public final void run()
      {
        while ( true )
          {
            try {
                inbound.listener.onMessage( inbound.messages.take() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
          }
      }
  }
