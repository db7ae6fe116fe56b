package rensalor;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.logging.Logger;

/**
 * This is the thread safe ObjectInputStream wrapper.  The underlying
 * stream can be replaced after a reconnect, and a failed read is
 * reported to the listeners and handled once until the stream
 * is replaced.
 */
public abstract class ObjectInStream extends ReconnectingStream
  {
    private static Logger log = Logger.getLogger( "rensalor.OInStream" );


    /**
     * Only the classes that the messages are made of are read; any other class is refused.
     */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
        "com.valsaza.sypbatch.**;rensalor.*;java.lang.*;java.util.*;java.sql.Timestamp;!*" );


    /**
     * The input stream
     */
    private ObjectInputStream input;


    /**
     * Streams backing IP and listening port.
     */
    private StreamID streamId;


    /**
     * Failure handling of the stream
     *
     * @see #handleFailure
     */
    private boolean failureHandled = false;


    /**
     * Only constructor for this class is linked to from the descendent classes.
     *
     * @param input The raw input stream to protect
     * @param streamId The ip/port streamId information
     * @param listener For connection event callbacks.
     */
    public ObjectInStream( ObjectInputStream input, StreamID streamId,
                           StreamListener listener )
      {
        super( listener );
        
        if ( input != null )
          {
            input.setObjectInputFilter( FILTER );
          }
        this.input = input;
        this.streamId = streamId;
        
        fireConnected();
      }


    /**
     * The thread safe generic object read method.  Waits until an
     * input stream is available.
     *
     * @return An object of unknown type
     * @exception IOException Error reading, header reading, or file open.
     * @exception ClassNotFoundException Error
     * @exception InterruptedException Error
     */
    public final Object read() throws IOException, ClassNotFoundException, InterruptedException, RensaLorException
      {
        try
          {
            while ( this.input == null )
              {
                Thread.sleep( 100 );
              }
            return this.input.readObject();
          }
        catch ( IOException e )
          {
            fireIOFailed();
            synchronized ( this )
              {
                if ( !failureHandled )
                  {
                    // Only handle failures once
                    failureHandled = true;
                    
                    handleFailure();
                  }
              }
            throw e;
          }
      }


    /**
     * Replaces the old input stream with a new input stream.
     * Used in the event of a server disconnect and desired
     * reconnect.
     *
     * @param reason 1 = timed out, 2 = interrupted, 3 = reconnected
     * @param newIS The new input stream.
     */
    public final void replaceStream( int reason, ObjectInputStream newIS )
      {
        if ( reason == 3 )
          {
            newIS.setObjectInputFilter( FILTER );
            input = newIS;
          }
        handleReconnectEvent( reason );
        
        // Reset failure handler
        failureHandled = false;
      }


    /**
     * Get ip/port information associated with this ObjectInputStream.
     *
     * @return The streamId information associated with this input stream.
     */
    @Override
    protected final StreamID getStreamId()
      {
        return streamId;
      }


    /**
     * All ObjectInStream descendants must provide IOException
     * error handling for a failed object read.
     */
    protected abstract void handleFailure() throws RensaLorException;
  }
