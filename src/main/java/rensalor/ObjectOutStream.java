package rensalor;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.Logger;

/**
 * Provides synchronized write and stream replacement
 * for a "parent" object out-stream.
 */
public abstract class ObjectOutStream extends ReconnectingStream
  {
    private static Logger log = Logger.getLogger( "rensalor.OOutStream" );


    /**
     * The output stream
     */
    private ObjectOutputStream output = null;


    /**
     * Stream backing IP/port detail
     */
    private StreamID streamId;


    /**
     * Failure handling of the stream
     * 
     * @see #handleFailure
     */
    private boolean failureHandled = false;


    public ObjectOutStream( ObjectOutputStream output, StreamID streamId,
                            StreamListener listener )
      {
        super( listener );
        
        this.output = output;
        this.streamId = streamId;
        
        fireConnected();
      }


    /**
     * This thread safe object write method writes a generic object to
     * the output stream, waiting until an output stream is available.
     * If the write fails, the failure is handled once and the
     * listeners are told of the IO failure.
     *
     * @param o The object to write
     * @exception InterruptedException Thread sleep interrupt
     */
    public final synchronized void write( Object o ) throws
        InterruptedException, RensaLorException
      {
        try
          {
            while ( this.output == null )
              {
                Thread.sleep( 100 );
              }
            output.writeObject( o );
            // Forget what was written, so an object sent again goes with its current state.
            output.reset();
          }
        catch ( IOException e )
          {
            synchronized ( this )
              {
                if ( !failureHandled )
                  {
                    // Only handle failures once
                    failureHandled = true;
                    
                    handleFailure();
                  }
              }
            fireIOFailed();
          }
      }


    /**
     * Thread safe replacement of old OutputStream with the
     * newOutput stream in the event of a reconnect.
     *
     * @param reason 1 = timed out, 2 = interrupted, 3 = reconnected
     * @param newOutput The new output stream.
     */
    public final void replaceStream( int reason, ObjectOutputStream newOutput )
      {
        if ( reason == 3 )
          {
            output = newOutput;
          }
        handleReconnectEvent( reason );
        
        // Reset failure handler
        failureHandled = false;
      }


    /**
     * Get stream information associated with this
     * ObjectOutputStream.
     *
     * @return The backing stream ip/port information.
     */
    @Override
    protected final StreamID getStreamId()
      {
        return streamId;
      }


    /**
     * All ObjectOutStream descendants must provide IOException
     * error handling for a failed object write.
     */
    protected abstract void handleFailure() throws RensaLorException;
  }
