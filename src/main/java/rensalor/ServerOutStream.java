/*
 * Client output stream whose failed write asks the ConnectionManager singleton to reconnect in the
 * background; getInstance throws if create was never called, and startConnecting ignores repeats.
 */
package rensalor;

import java.io.ObjectOutputStream;
import java.util.logging.Logger;

public final class ServerOutStream extends ObjectOutStream
  {
    static Logger log = Logger.getLogger( "rensalor.ServerOutStream" );


    public ServerOutStream ( ObjectOutputStream output, StreamID streamId,
                             StreamListener listener )
      {
        super( output, streamId, listener );
      }


    @Override
    protected final void handleFailure() throws RensaLorException
      {
        ConnectionManager.getInstance().startConnecting();
      }
  }
