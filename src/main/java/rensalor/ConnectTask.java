/*
 * Opens a TLS socket and object streams to the manager's server, retrying every 10 seconds until
 * it connects, is interrupted, or passes the manager's timeout. On a first connection it builds
 * the manager's stream and queue objects. Otherwise it passes the outcome code to the existing
 * streams, which swap in the new socket streams only on code 3. Finally it clears the manager's
 * connecting flag, which startConnecting sets before running it in a thread; connect runs it
 * directly on the caller's thread.
 */
package rensalor;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class ConnectTask implements Runnable
  {
    private ConnectionManager owner;
    
    ConnectTask( ConnectionManager owner )
      {
        this.owner = owner;
      }
    
    
    @Override
    public final void run()
      {
        // Calculate end time...
        long etime;
        // A timeout of -1 disables the deadline; with 300000 ms, retrying stops once a failed
        // attempt ends more than 5 minutes after the start.
        if ( owner.timeoutMillis == -1 )
          {
            etime = -1;
          }
        else
          {
            etime = System.currentTimeMillis() + owner.timeoutMillis;
          }
        
        // Attempt server connection...
        // event: 0 = still connecting, 1 = timed out,
        //        2 = interrupted, 3 = connected
        
        int event = 0;
        boolean exception = false; 
        
        ObjectInputStream inStream = null;
        ObjectOutputStream outStream = null;
        SSLSocket clientSocket = null;
        
        while ( event == 0 )
          {
            try
              {
                SSLSocketFactory factory =
                    ConnectionManager.createSocketFactory(
                        owner.keyStorePath, owner.keyStorePassword );
                
                clientSocket =
                    (SSLSocket)factory.createSocket(
                        owner.serverMachine, owner.serverPort );
                // The ObjectInputStream constructor reads the stream header, so this blocks until
                // the server has written its header.
                inStream = new ObjectInputStream(
                               clientSocket.getInputStream() );
                outStream = new ObjectOutputStream(
                                clientSocket.getOutputStream() );

                event = 3; 
                exception = false;
              }
            catch ( Exception e )
              {
                exception = true;
                ConnectionManager.log.warning( e.toString() );
              }
            
            // A failure only stops the loop through the deadline or an interrupt, and the deadline
            // is checked after the 10-second sleep, so it can be overrun by one sleep plus one
            // attempt.
            if ( exception || ( inStream == null ) || ( outStream == null ))
              {
                try
                  {
                    ConnectionManager.log.info( "Attempt to connect to server '" + owner.serverMachine + "' failed. Sleep/retry..." );
                    Thread.sleep( 10 * 1000 );
                    
                    if (( etime != -1 ) && ( System.currentTimeMillis() > etime ))
                      {
                        event = 1;
                      }
                  }
                catch ( InterruptedException ie )
                  {
                    ConnectionManager.log.warning( ie.toString() );
                    event = 2;
                  }
              }
          }

        // Set the new queues... either fresh, or with a replacement
        // socket stream.

        if ( owner.outQueue == null && owner.inQueue == null )
          {
            // New connection
            owner.outStream = new ServerOutStream( outStream, new StreamID( clientSocket ),
                                             owner.statusListener );
            // The OutboundQueue registers itself on the out stream, so IO failure, reconnect and
            // timeout events change whether it accepts writes.
            owner.outQueue = new OutboundQueue( owner.outStream );

            owner.inStream = new ServerInStream( inStream, new StreamID( clientSocket ),
                                            owner.connectListener );
            // Building the InboundQueue with a stream starts a ReadTask thread at once.
            owner.inQueue = new InboundQueue( owner.inStream, new StreamID( clientSocket ));

          }
        else
          {
            // Replace failed stream connection
            owner.inStream.replaceStream( event, inStream );
            // The earlier ReadTask ends on its first failed read, so a new reader thread is
            // attached to the same queue.
            if ( owner.inQueue != null )
              {
                owner.inQueue.addStream( owner.inStream, new StreamID( clientSocket ));
              }
            // The out stream only adopts the new stream on code 3, but every code reaches its
            // listeners through handleReconnectEvent.
            owner.outStream.replaceStream( event, outStream );
          }
        
        // No longer connecting!
        owner.connecting = false;
      }
  }
