package rensalor;

import java.io.ObjectInputStream;
import java.util.logging.Logger;

/**
 * Client side ObjectInStream that starts a reconnect
 * through the ConnectionManager when a read fails.
 * 
 * @see ObjectInStream
 */
public final class ServerInStream extends ObjectInStream
  {
    private static Logger log = Logger.getLogger( "rensalor.ServerInStream" );


    public ServerInStream ( ObjectInputStream input, StreamID streamId,
                            StreamListener listener )
      {
        super( input, streamId, listener );
      }


    @Override
    protected final void handleFailure() throws RensaLorException
      {
        ConnectionManager.getInstance().startConnecting();
      }

  }
