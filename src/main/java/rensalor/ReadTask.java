/*
 * Wraps each object read from one stream with that stream's StreamID and queues it. The first
 * failure, including the IOException that read rethrows after starting a reconnect, ends the
 * thread for good.
 */
package rensalor;

final class ReadTask implements Runnable
{
    private ObjectInStream input;
    private StreamID streamId;
    private InboundQueue inbox;

    public ReadTask( InboundQueue inbox, ObjectInStream input, StreamID id ) {
        this.inbox = inbox;
        this.input = input;
        this.streamId = id;
    }

    @Override
    public final void run() {
        // Read messages until the stream fails.
        try {
            while ( true ) {
                inbox.messages.put( new MsgWrapper( streamId, input.read()));
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
