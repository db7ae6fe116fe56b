package rensalor;

import java.io.ObjectInputStream;

/**
 * Server side ObjectInStream of one client connection: a failure
 * releases the connection, since clients reconnect themselves.
 *
 * @see ObjectInStream
 */
public final class ClientInStream extends ObjectInStream
  {
    private ClientConnectionManager owner;


    public ClientInStream ( ObjectInputStream stream, StreamID streamId,
                            StreamListener listener, ClientConnectionManager owner )
      {
        super( stream, streamId, listener );
        this.owner = owner;
      }


    @Override
    protected final void handleFailure() throws RensaLorException
      {
        owner.release( getStreamId() );
      }
  }
