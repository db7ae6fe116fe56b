package rensalor;

import java.io.ObjectOutputStream;

/**
 * Server side ObjectOutStream of one client connection: a failure
 * releases the connection, since clients reconnect themselves.
 *
 * @see ObjectOutStream
 */
public final class ClientOutStream extends ObjectOutStream
  {
    private ClientConnectionManager owner;


    public ClientOutStream ( ObjectOutputStream stream, StreamID streamId,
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
