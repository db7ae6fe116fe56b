package rensalor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;

/**
 * The server side counterpart of the ConnectionManager: it
 * listens for clients and keeps one outbound queue per
 * connected client, while every connection feeds one
 * shared inbound queue.
 */
public class ClientConnectionManager
  {
    static Logger log = Logger.getLogger( ClientConnectionManager.class.getName() );


    private static ClientConnectionManager instance = null;

    String keyStorePath;
    String keyStorePassword;

    private InboundQueue inQueue = new InboundQueue();
    private HashMap outQueues = new HashMap();
    private HashMap sockets = new HashMap();

    StreamListener connectListener = null;
    StreamListener statusListener = null;

    SSLServerSocket serverSocket = null;


    private ClientConnectionManager( String path, String password )
      {
        this.keyStorePath = path;
        this.keyStorePassword = password;
      }


    public static ClientConnectionManager create( Properties properties )
      {
        if ( instance == null )
          {
            instance = new ClientConnectionManager(
                    properties.getProperty( "key.store" ),
                    properties.getProperty( "key.store.password" ));
          }
        return instance;
      }

    /**
     * @return The manager made by create(), or null before.
     */
    public static ClientConnectionManager getInstance()
      {
        return instance;
      }

    /**
     * @return The queue every client connection delivers into.
     */
    public final InboundQueue getInboundQueue()
      {
        return inQueue;
      }

    /**
     * Listens on rensalor.server_port (default 3333), on the address
     * of rensalor.server_machine when that is set, else on all. Clients
     * must offer a certificate the trust store knows.
     */
    public final void listen( Properties props, StreamListener connectListener, StreamListener statusListener ) throws RensaLorException
      {
        String server_machine = props.getProperty( "rensalor.server_machine" );
        String server_port = props.getProperty( "rensalor.server_port" );

        int port = 3333;
        if ( server_port != null && !server_port.equals( "" ))
          {
            port = Integer.parseInt( server_port );
          }

        this.connectListener = connectListener;
        this.statusListener = statusListener;

        try
          {
            InetAddress bindAddr = null;
            if ( server_machine != null && !server_machine.equals( "" ))
              {
                bindAddr = InetAddress.getByName( server_machine );
              }
            serverSocket = (SSLServerSocket)ConnectionManager.createContext(
                keyStorePath, keyStorePassword ).getServerSocketFactory().createServerSocket( port, 50, bindAddr );
            serverSocket.setNeedClientAuth( true );
          }
        catch ( Exception e )
          {
            throw new RensaLorException( "Cannot listen on port " + port + ": " + e );
          }
        new Thread( new AcceptTask( this )).start();
      }

    /**
     * @return The outbound queue of that client connection, or null
     *         when it is not (or no longer) connected.
     */
    public final synchronized OutboundQueue getOutboundQueue( StreamID streamId )
      {
        return (OutboundQueue)outQueues.get( streamId );
      }

    /**
     * Opens the object streams of a new connection, output first:
     * the client opens its input first and waits for our header.
     */
    final void addConnection( Socket socket )
      {
        try
          {
            ObjectOutputStream output = new ObjectOutputStream( socket.getOutputStream() );
            output.flush();
            ObjectInputStream input = new ObjectInputStream( socket.getInputStream() );

            StreamID streamId = new StreamID( socket );
            ClientOutStream outStream = new ClientOutStream( output, streamId, statusListener, this );
            OutboundQueue outQueue = new OutboundQueue( outStream );
            outQueue.startDrainThread();
            synchronized ( this )
              {
                outQueues.put( streamId, outQueue );
                sockets.put( streamId, socket );
              }
            inQueue.addStream( new ClientInStream( input, streamId, connectListener, this ), streamId );
          }
        catch ( IOException e )
          {
            log.warning( "Connection from " + socket.getInetAddress() + " failed: " + e );
            try { socket.close(); } catch ( IOException ce ) { }
          }
      }

    /**
     * Forgets a failed connection and closes its socket; the
     * listeners of its outbound stream are told it timed out,
     * which also stops its drain thread.
     */
    final void release( StreamID streamId )
      {
        OutboundQueue outQueue;
        Socket socket;
        synchronized ( this )
          {
            outQueue = (OutboundQueue)outQueues.remove( streamId );
            socket = (Socket)sockets.remove( streamId );
          }
        if ( socket != null )
          {
            try { socket.close(); } catch ( IOException e ) { }
          }
        if ( outQueue != null )
          {
            outQueue.stream.handleReconnectEvent( 1 );
          }
      }
  }
