/*
 * Links the GUI to the server through a rensalor ConnectionManager. Requests leave through the
 * outbound queue, each built as a message tagged Proc.GUI with an action code, and only
 * requestCommandLine waits for the write. Incoming messages arrive in onMessage, which runs each
 * one through a MsgDispatcher on the event dispatch thread. The loggedIn flag, shared with
 * LoginKeepAliveTask, goes true when onCachesLoaded is called and false when the connection fails
 * or times out.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.Action;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.Proc;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.msg.ActionRequestMsg;
import com.valsaza.sypbatch.common.msg.CLRequestMsg;
import com.valsaza.sypbatch.common.msg.CommRequestMsg;
import com.valsaza.sypbatch.common.msg.HistRequestMsg;
import com.valsaza.sypbatch.common.msg.JobDefMsg;
import com.valsaza.sypbatch.common.msg.JobUpdateMsg;
import com.valsaza.sypbatch.common.msg.LogRequestMsg;
import com.valsaza.sypbatch.common.msg.ServerPauseRequestMsg;
import com.valsaza.sypbatch.common.msg.ServerResumeRequestMsg;
import com.valsaza.sypbatch.common.msg.ServerShutdownRequestMsg;
import com.valsaza.sypbatch.common.msg.StreamMsg;

import java.awt.EventQueue;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.ConnectionManager;
import rensalor.InboundQueue;
import rensalor.MessageListener;
import rensalor.OutboundQueue;
import rensalor.RensaLorException;
import rensalor.StreamID;
import rensalor.StreamListener;

/**
 * The GUI's connection to the server: sends its requests and hands each message from the server
 * to a MsgDispatcher on the event dispatch thread.
 */
public class ServerConnection implements MessageListener, StreamListener
{
    static Logger LOG = Logger.getLogger(ServerConnection.class.getName());

    SypbatchUI ui;
    OutboundQueue connection;
    /**
     * False until the caches have arrived; LoginKeepAliveTask logs in again while it is false.
     */
    volatile boolean loggedIn = false;

    /**
     * Connects in the calling thread. Only the window mode, which has a frame, logs in and listens.
     */
    public ServerConnection(SypbatchUI ui, Properties props) throws RensaLorException {
        this.ui = ui;
        ConnectionManager manager = ConnectionManager.create(props);
        manager.connect(props, this, this);
        connection = manager.getOutboundQueue();
        // Started before any request can be enqueued through the methods below.
        connection.startDrainThread();
        // Without a frame no listener is set on the inbound queue and no dispatch is started, so
        // server messages are not handled here.
        if (ui.frame != null) {
            InboundQueue inbound = manager.getInboundQueue();
            inbound.setListener(this);
            inbound.startDispatch();
            new Thread(new LoginKeepAliveTask(this)).start();
        }
    }

    @Override
    public void onMessage(Object message) throws RensaLorException {
        MsgDispatcher dispatcher = new MsgDispatcher(this, message);
        try {
            // The calling thread waits until the dispatcher has run, so its error field can be
            // read right after; an exception from run, or an interrupt while waiting, is rethrown
            // as a RensaLorException carrying its text.
            EventQueue.invokeAndWait(dispatcher);
        } catch (Exception e) {
            throw new RensaLorException(e.toString());
        }
        // A failure recorded by the dispatcher is only logged and does not reach the caller.
        if (dispatcher.error != null) {
            LOG.warning(dispatcher.error.toString());
        }
    }

    /**
     * The last of the cache messages has been loaded.
     */
    final void onCachesLoaded() {
        loggedIn = true;
    }

    @Override
    public void onConnected(StreamID streamId) {
    }

    @Override
    public void onReconnected(StreamID streamId) {
    }

    /**
     * An I/O failure and a timeout are handled alike, while connect and reconnect events are
     * ignored.
     */
    @Override
    public void onIOFailed(StreamID streamId) {
        onLost();
    }

    @Override
    public void onTimeout(StreamID streamId) {
        onLost();
    }

    // The caches are sent again after the next login.
    private void onLost() {
        // Cleared even without a frame; only the window mode is told about the loss.
        loggedIn = false;
        if (ui.frame != null) {
            ui.onServerDisconnected();
        }
    }

    /**
     * Returns only after the request has been written, because the caller exits right away.
     */
    public final void requestCommandLine(String job, String action) throws RensaLorException, InterruptedException {
        // The message takes the action before the job, the reverse of this method's parameters.
        connection.enqueue(new CLRequestMsg(Proc.GUI, action, job));
        connection.waitUntilWritten();
    }

    public final void loadJob(JobDef jd) throws RensaLorException {
        connection.enqueue(new JobDefMsg(Proc.GUI, Action.LOAD, jd));
    }

    public final void updateJobDef(JobDef jd) throws RensaLorException {
        // The job's current name doubles as the old name, so the job keeps its name; the other
        // overload lets the two differ for a rename.
        updateJobDef(jd.name, jd);
    }

    public final void updateJobDef(String oldName, JobDef jd) throws RensaLorException {
        connection.enqueue(new JobUpdateMsg(Proc.GUI, Action.UPDF, oldName, jd));
    }

    public final void deleteJob(String job) throws RensaLorException {
        // The delete message carries a JobDef built from the name alone.
        connection.enqueue(new JobDefMsg(Proc.GUI, Action.DELE, new JobDef(job)));
    }

    public final void requestAction(String action, String job) throws RensaLorException {
        connection.enqueue(new ActionRequestMsg(Proc.GUI, action, job));
    }

    public final void requestComm(String job, String action) throws RensaLorException {
        // As in requestCommandLine, the action goes before the job in the message.
        connection.enqueue(new CommRequestMsg(Proc.GUI, action, job));
    }

    public final void requestHistory(String job) throws RensaLorException {
        connection.enqueue(new HistRequestMsg(Proc.GUI, Action.HIST, job));
    }

    public final void requestLog(String job, String type, String state, Timestamp ts) throws RensaLorException {
        connection.enqueue(new LogRequestMsg(Proc.GUI, Action.GLOG, job, type, state, ts));
    }

    public final void assignStream(String name, Integer parentId) throws RensaLorException {
        // The new group goes out as a Stream of its name and parent id.
        connection.enqueue(new StreamMsg(Proc.GUI, Action.ADDS, new Stream(name, parentId)));
    }

    public final void updateStream(Stream s) throws RensaLorException {
        connection.enqueue(new StreamMsg(Proc.GUI, Action.UPDS, s));
    }

    public final void deleteStream(Stream s) throws RensaLorException {
        connection.enqueue(new StreamMsg(Proc.GUI, Action.DELS, s));
    }

    public final void pauseServer() throws RensaLorException {
        // The three server controls each send a message that holds only the sender and an action
        // code.
        connection.enqueue(new ServerPauseRequestMsg(Proc.GUI, Action.PAUS));
    }

    public final void resumeServer() throws RensaLorException {
        connection.enqueue(new ServerResumeRequestMsg(Proc.GUI, Action.RESU));
    }

    public final void shutdownServer() throws RensaLorException {
        connection.enqueue(new ServerShutdownRequestMsg(Proc.GUI, Action.SHUT));
    }
}
