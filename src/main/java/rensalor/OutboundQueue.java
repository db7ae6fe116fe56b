package rensalor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class OutboundQueue implements StreamListener
  {
    static Logger logger = Logger.getLogger( OutboundQueue.class.getName() );


    LinkedBlockingQueue pending;
    ObjectOutStream stream;
    boolean writable;
    boolean timedOut;
    private Thread drainThread = null;

    /**
     * Item taken from the queue by the
     * DrainTask but not yet written.
     */
    Object pendingItem;

    /**
     * Set for a loopback queue, which delivers into this
     * inbound queue instead of writing to a stream.
     */
    InboundQueue loopback;

    /**
     * Objects put in the queue, and objects the DrainTask has written.
     */
    private long enqueued = 0;
    volatile long written = 0;


    protected OutboundQueue() {
        pending = new LinkedBlockingQueue();
        stream = null;
        writable = true;
        timedOut = false;

        pendingItem = null;
    }

    public OutboundQueue( ObjectOutStream stream )
      {
        pending = new LinkedBlockingQueue();
        this.stream = stream;
        this.writable = true;
        this.timedOut = false;
        
        pendingItem = null;
        
        stream.addListener( this );
      }

    /**
     * A loopback queue: what is enqueued arrives in the given
     * inbound queue, from a StreamID of 127.0.0.1:0.
     */
    public OutboundQueue( InboundQueue inbox )
      {
        this();
        loopback = inbox;
      }

    public final synchronized void enqueue( Object message ) throws RensaLorException
      {
        if ( timedOut )
          {
            throw new RensaLorException ( "This queue with " +
                "output stream '" + stream.getStreamId() +
                "' has timed out and is unusable." );
          }
        
        if ( writable == false )
          {
            throw new RensaLorException ( "Temporarily cannot " +
                "write to outbound queue with output stream '" +
                stream.getStreamId() + "'" );
          }
        
        try
          {
            pending.put( message );
            enqueued++;
          }
        catch ( InterruptedException e )
          {
            e.printStackTrace();
          }
      }

    /**
     * Waits until everything enqueued before this call has been
     * written, or the queue has timed out.
     */
    public final void waitUntilWritten() throws InterruptedException
      {
        long target;
        synchronized ( this )
          {
            target = enqueued;
          }
        while ( written < target && !timedOut )
          {
            Thread.sleep( 5L );
          }
      }

    public final void startDrainThread()
      {
        drainThread = new Thread( new DrainTask( this ));
        drainThread.start();
      }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> StreamListener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public final synchronized void onIOFailed( StreamID streamId )
      {
        writable = false;
      }

    @Override
    public final synchronized void onConnected( StreamID streamId )
      {
        writable = true;
      }

    @Override
    public final synchronized void onReconnected( StreamID streamId )
      {
        writable = true;
      }

    @Override
    public final synchronized void onTimeout( StreamID streamId )
      {
        timedOut = true;
        
        // Drain thread doesn't notice when it is blocked
        // so let's just "nudge" it!
        drainThread.interrupt();
      }

    // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\ StreamListener \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  }
