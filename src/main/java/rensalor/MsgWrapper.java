package rensalor;

import java.io.Serializable;

/**
 * This class wraps messages with the StreamIDs
 * from which they came when the messages
 * are placed in an InboundQueue.  It is the
 * onMessage() method of your MessageListener
 * class which then receives these messages
 * when the InboundQueue is started.
 */
public class MsgWrapper implements Serializable
  {
    private static final long serialVersionUID = 1111L;

    /**
     * The source address and port of the origin
     * client of this message.
     */
    public StreamID sid;
    
    
    /**
     * This is the message as Objects that was
     * sent on the queue.
     */
    public Object msg;


    /**
     * @param streamId The StreamID of the client origin
     * @param message The originating message
     */
    public MsgWrapper( StreamID streamId, Object message )
      {
        sid = streamId;
        msg = message;
      }
}
