package rensalor;

import java.net.Socket;

/**
 * Accepts client connections; each is set up in its own
 * thread so that a slow handshake does not hold up others.
 */
final class AcceptTask implements Runnable
  {
    private ClientConnectionManager owner;

    AcceptTask( ClientConnectionManager owner )
      {
        this.owner = owner;
      }

    @Override
    public final void run()
      {
        while ( true )
          {
            try
              {
                final Socket socket = owner.serverSocket.accept();
                new Thread( () -> owner.addConnection( socket )).start();
              }
            catch ( Exception e )
              {
                ClientConnectionManager.log.warning( e.toString() );
                if ( owner.serverSocket.isClosed() )
                  {
                    return;
                  }
              }
          }
      }
  }
