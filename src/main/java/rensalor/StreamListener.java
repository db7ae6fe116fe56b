package rensalor;

public interface StreamListener
  {
    /**
     * Indicates that a stream has been connected.
     *
     * @param streamId The streamId of the connected stream
     */
    void onConnected( StreamID streamId );
    
    
    /**
     * Indicates when a client/server connection
     * failed and reconnected before timing out.
     *
     * @param streamId The streamId of the reconnected and reopened stream.
     */
    void onReconnected( StreamID streamId );
    
    
    /**
     * Indicates when a read or write on a
     * client/server connection failed.
     *
     * @param streamId The streamId of the failed stream
     */
    void onIOFailed( StreamID streamId );
    
    
    /**
     * Indicates when an attempt to reconnect
     * a broken connection has timed out.
     *
     * @param streamId The streamId of the timed out stream
     */
    void onTimeout( StreamID streamId );
  }
