package rensalor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Sends a message to every registered client connection of the
 * ClientConnectionManager. A connection whose queue is gone or
 * refuses is dropped; the others still get the message.
 */
public class Broadcaster
  {
    private static Logger log = Logger.getLogger( Broadcaster.class.getName() );

    private ArrayList streams = new ArrayList();


    /**
     * Registers a connection; registering it again changes nothing.
     */
    public final synchronized void addStream( StreamID streamId )
      {
        if ( !streams.contains( streamId ))
          {
            streams.add( streamId );
          }
      }

    public final synchronized void send( Object message )
      {
        ClientConnectionManager manager = ClientConnectionManager.getInstance();
        for ( Iterator iter = streams.iterator(); iter.hasNext(); )
          {
            StreamID streamId = (StreamID)iter.next();
            try
              {
                OutboundQueue queue = ( manager == null ) ? null : manager.getOutboundQueue( streamId );
                if ( queue == null )
                  {
                    throw new RensaLorException( "No connection to '" + streamId + "'" );
                  }
                queue.enqueue( message );
              }
            catch ( RensaLorException e )
              {
                log.info( "Dropping '" + streamId + "' from broadcast: " + e.getMessage() );
                iter.remove();
              }
          }
      }
  }
