/*
 * Keeps the listeners of one stream and broadcasts connect, reconnect, timeout and IO-failure
 * events to each non-null entry, tagged with the subclass's getStreamId. The constructor's
 * listener is added without a duplicate check and may be null. Subclasses fire connected in their
 * constructors, reconnect events from replaceStream, and IO failure after a failed read or write.
 */
package rensalor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public abstract class ReconnectingStream
  {
    private static Logger log = Logger.getLogger( "rensalor.ReconnectingStream" );


    private ArrayList listeners = new ArrayList();


    public ReconnectingStream( StreamListener listener )
      {
        listeners.add( listener );
      }
    
    
    public final void addListener( StreamListener listener )
      {
        // equals-based deduplication lets the same listener register from several places but
        // receive each event once.
        if ( !listeners.contains( listener ))
          {
            listeners.add( listener );
          }
      }
    
    
    public final void fireConnected()
      {
        StreamListener listener;
        for ( Iterator iter = listeners.iterator(); iter.hasNext(); )
          {
            if (( listener = (StreamListener)iter.next() ) != null )
              {
                listener.onConnected( getStreamId() );
              }
          }
      }


    /**
     * @param reason 1 = reconnect timed out, 2 = reconnect interrupted,
     *               3 = reconnected
     */
    public final void handleReconnectEvent( int reason )
      {
        StreamListener listener;
        // Reason codes are ConnectTask's event values: 2 is only logged without telling listeners,
        // and any value other than 1, 2 or 3 is ignored.
        switch( reason )
          {
            case 1:
              log.warning( "Attempt to reconnect to '" + getStreamId() + "' timed out." );
              for ( Iterator iter = listeners.iterator(); iter.hasNext(); )
                {
                  if (( listener = (StreamListener)iter.next() ) != null )
                    {
                      // OutboundQueue responds by marking itself unusable and interrupting its
                      // drain thread.
                      listener.onTimeout( getStreamId() );
                    }
                }
              break;
              
            case 2:
              log.warning( "Attempt to reconnect to '" + getStreamId() + "' was interrupted." );
              break;

            case 3:
              log.info( "Reconnected to '" + getStreamId() + "'" );
              for ( Iterator iter = listeners.iterator(); iter.hasNext(); )
                {
                  if (( listener = (StreamListener)iter.next() ) != null )
                    {
                      listener.onReconnected( getStreamId() );
                    }
                }
              break;
            
            default: break;
          }
      }


    public final void fireIOFailed()
      {
        StreamListener listener;
        for ( Iterator iter = listeners.iterator(); iter.hasNext(); )
          {
            if (( listener = (StreamListener)iter.next() ) != null )
              {
                listener.onIOFailed( getStreamId() );
              }
          }
      }


    protected abstract StreamID getStreamId();

  }
