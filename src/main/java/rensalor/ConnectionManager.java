package rensalor;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This object manages all connection events to its application
 * associated server controller.
 */
public class ConnectionManager implements StreamListener
  {
    static Logger log = Logger.getLogger( ConnectionManager.class.getName() );


    private static ConnectionManager instance = null;

    // Data members used for connection events.
    String keyStorePath;
    String keyStorePassword;
    String serverMachine;
    int serverPort = -1;

    ServerOutStream outStream = null;
    ServerInStream inStream = null;
    OutboundQueue outQueue = null;
    InboundQueue inQueue = null;

    private HashMap hostNames = new HashMap();
    private HashMap addresses = new HashMap();

    /**
     * Data members for reconnect events.
     */
    long timeoutMillis = 0;


    /**
     * This flag prevents conflicting
     * connection attempts.  If set the
     * ConnectTask has been launched.
     * The ConnectTask sets this flag back
     * to false when it has finished.
     */
    boolean connecting = false;


    /**
     * Listeners are provided to react to message
     * connect and reconnect events.  The connect
     * listener is attached to the inbound stream,
     * the status listener to the outbound stream.
     */
    StreamListener connectListener = null;
    StreamListener statusListener = null;


    private ConnectionManager( String path, String password )
      {
        this.keyStorePath = path;
        this.keyStorePassword = password;
      }


    public static ConnectionManager create( Properties properties )
      {
        if ( instance == null )
          {
            instance = new ConnectionManager(
                    properties.getProperty( "key.store" ),
                    properties.getProperty( "key.store.password" ));
          }
        return instance;
      }

    /**
     * The ConnectionManager must be initialized once
     * and may thereafter be acquired here.
     */
    public static ConnectionManager getInstance() throws RensaLorException
      {
        if ( instance == null )
          {
            throw new RensaLorException ( "Keystore not yet initialized!" );
          }
        return instance;
      }

    /**
     * Notice:  If you plan to use callback listeners
     * you must pass them in at this moment in time.
     */
    public final void connect( Properties props, StreamListener connectListener, StreamListener statusListener ) throws RensaLorException
      {
        // Default to port 3333 and wait for 5 minutes
        // to attempt a connection to a server.
        String server_machine = props.getProperty( "rensalor.server_machine" );
        String server_port = props.getProperty( "rensalor.server_port" );
        String server_timeout = props.getProperty( "rensalor.server_timeout" );

        if ( server_machine == null || server_machine.equals( "" ))
          {
            throw new RensaLorException( "Missing property:  rensalor.server_machine" );
          }

        int port = 3333;
        if ( server_port != null && !server_port.equals( "" ))
          {
            port = Integer.parseInt( server_port );
          }

        long timeout = 5L * 60L * 1000L; // 5 minutes in milliseconds
        if ( server_timeout != null && !server_timeout.equals( "" ))
          {
            timeout = Integer.parseInt( server_timeout );
          }

        this.serverMachine = server_machine;
        this.serverPort = port;
        this.timeoutMillis = timeout;
        
        this.connectListener = connectListener;
        this.statusListener = statusListener;

        // Connect in the calling thread.
        new ConnectTask( this ).run();
      }

    /**
     * Applications are meant to acquire an OutboundQueue
     * (outQueue) for sending objects from, after calling
     * the ConnectionManager.connect() method.
     *
     * @return The queue for outbound network objects.
     *
     * @see ConnectionManager#connect(Properties,StreamListener,StreamListener)
     */
    public final OutboundQueue getOutboundQueue()
      {
        return outQueue;
      }

    /**
     * Applications must acquire the default InboundQueue
     * for receiving objects into, for their application.
     *
     * @return The default queue for inbound network objects.
     */
    public final InboundQueue getInboundQueue()
      {
        return inQueue;
      }

    /**
     * Starts a reconnect in a new thread unless one is
     * already in progress.
     */
    public final synchronized void startConnecting()
      {
        if ( !connecting )
          {
            // Launching connect thread.
            connecting = true;
            new Thread( new ConnectTask( this )).start();
          }
        // Else already attempting reconnect.
      }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> StreamListener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private void forgetStream( StreamID streamId )
      {
        hostNames.remove( streamId.toString() );
        addresses.remove( streamId.toString() );
      }

    
    @Override
    public final void onConnected( StreamID streamId )
      {
        log.info( "Connected to " + streamId );
      }

    
    @Override
    public final void onIOFailed( StreamID streamId )
      {
        log.info( "IOFailed on connection to " + streamId );
        forgetStream( streamId );
      }

    
    @Override
    public final void onReconnected( StreamID streamId )
      {
        log.info( "Reconnected to " + streamId );
      }

    
    @Override
    public final void onTimeout( StreamID streamId )
      {
        log.info( "Timed out on connection to " + streamId );
        forgetStream( streamId );
      }

    // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\ StreamListener \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    
    static SSLSocketFactory createSocketFactory( String ksPath, String ksPassword )
      {
        try
          {
            return createContext( ksPath, ksPassword ).getSocketFactory();
          }
        catch ( Exception e )
          {
            e.printStackTrace();
            return null;
          }
      }


    /**
     * A TLS context whose key comes from the JKS key store; peers
     * are trusted through the default trust store.
     */
    static SSLContext createContext( String ksPath, String ksPassword ) throws Exception
      {
        char[] passphrase = ksPassword.toCharArray();
        SSLContext ctx = SSLContext.getInstance( "TLS" );
        KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
        KeyStore ks = KeyStore.getInstance( "JKS" );
        ks.load( new FileInputStream( ksPath ), passphrase );
        kmf.init( ks, passphrase );
        ctx.init( kmf.getKeyManagers(), null, null );
        return ctx;
      }
  }
