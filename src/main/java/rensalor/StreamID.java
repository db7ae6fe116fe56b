package rensalor;

import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The StreamID class uniquely identifies a client
 * connection by its address and port.  Addresses
 * are resolved through the HostNameResolver, which
 * maps 127.0.0.1 to the local host's address.
 */
public class StreamID implements Serializable
  {
    private static final long serialVersionUID = 1111L;

    private String addr;
    private int port;
    private String name;
    
    public StreamID()
      {
        addr = "127.0.0.1";
        port = 0;
        name = "127.0.0.1";
      }
    
    public StreamID( Socket socket )
      {
        try {
            name = HostNameResolver.getInstance().
                resolveHostName( socket.getInetAddress().
                getHostAddress() );
            
            addr = HostNameResolver.getInstance().
                resolveAddress( name );
            
            port = socket.getPort();
        } catch ( UnknownHostException e ) {
            addr = socket.getInetAddress().getHostAddress();
            port = socket.getPort();
            name = socket.getInetAddress().getHostName().toLowerCase();
        }
      }
    
    /**
     * @return The resolved address of the peer, which identifies a client machine.
     */
    public String getAddress()
      {
        return addr;
      }
    
    /**
     * @return The host name of the peer.
     */
    public String getHostName()
      {
        return name;
      }
    
    @Override
    public String toString()
      {
        return addr + ":" + String.valueOf( port );
      }
    
    /**
     * Two StreamIDs are equal when their address and port match.
     */
    @Override
    public boolean equals (  Object streamId )
      {
        if ( streamId instanceof StreamID ) {
            if ( addr.equals( ((StreamID)streamId).addr ) &&
                 port == ((StreamID)streamId).port ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
      }

    @Override
    public int hashCode()
      {
        return addr.hashCode() * 31 + port;
      }
  }
