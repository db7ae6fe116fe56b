/*
 * Moves queued objects to the stream, or in loopback mode into an inbound queue from the default
 * StreamID, polling every 5 ms until timedOut. Any exception, including the interrupt from
 * onTimeout, ends the thread.
 */
package rensalor;

final class DrainTask implements Runnable
  {
    private OutboundQueue outbound;
    
    DrainTask( OutboundQueue owner )
      {
        outbound = owner;
      }
    
    @Override
    public final void run()
      {
        try {
            while ( !outbound.timedOut )
              {
                if ( outbound.writable )
                  {
                    // While not writable, nothing is taken; a taken object stays in pendingItem
                    // until delivered, then written is counted for waitUntilWritten.
                    if ( outbound.pendingItem == null )
                      outbound.pendingItem = outbound.pending.take();
                    if ( outbound.loopback != null )
                      outbound.loopback.messages.put( new MsgWrapper( new StreamID(), outbound.pendingItem ));
                    else
                      outbound.stream.write( outbound.pendingItem );
                    outbound.pendingItem = null;
                    outbound.written++;
                  }
                Thread.sleep( 5L );
              } 
        } catch ( Exception e ) {
            OutboundQueue.logger.warning( e.toString() );
        }
      }
  }
