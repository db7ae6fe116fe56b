/*
 * Handles one message from the server by its type. Cache-init messages load the static SypbatchUI
 * stores. Update messages apply changes to those stores, or to views reached through the owning
 * connection's ui. The stream cache init alone also refreshes the whole ui and calls the
 * connection's and ui's loaded and connected callbacks. No exception escapes run, so the caller
 * must read the error field after run to learn whether dispatch failed.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.common.msg.BatchDateCacheInitMsg;
import com.valsaza.sypbatch.common.msg.BatchDateMsg;
import com.valsaza.sypbatch.common.msg.ClientHBMsg;
import com.valsaza.sypbatch.common.msg.HistReplyMsg;
import com.valsaza.sypbatch.common.msg.HolCalCacheInitMsg;
import com.valsaza.sypbatch.common.msg.HolCalMsg;
import com.valsaza.sypbatch.common.msg.JobDefCacheInitMsg;
import com.valsaza.sypbatch.common.msg.JobStateCacheInitMsg;
import com.valsaza.sypbatch.common.msg.JobStateMsg;
import com.valsaza.sypbatch.common.msg.JobUpdateMsg;
import com.valsaza.sypbatch.common.msg.LogReplyMsg;
import com.valsaza.sypbatch.common.msg.ReplyMsg;
import com.valsaza.sypbatch.common.msg.ServerHBMsg;
import com.valsaza.sypbatch.common.msg.StreamCacheInitMsg;
import com.valsaza.sypbatch.common.msg.StreamMsg;

import rensalor.MsgWrapper;
import rensalor.RensaLorException;

/**
 * Dispatches a message received from the server to the matching
 * UI cache or view. Any failure is kept in the error field.
 */
final class MsgDispatcher implements Runnable
{
    private Object message;
    /**
     * Null after construction; run sets it to the exception it caught, and leaves it null when
     * dispatch succeeds.
     */
    Exception error;
    private ServerConnection owner;

    MsgDispatcher(ServerConnection conn, Object received) {
        owner = conn;
        error = null;
        message = received;
    }

    @Override
    public final void run() {
        try {
            Object msg = message; // copy the ref, not the object
            // Only MsgWrapper payloads are dispatched; anything else ends as a RensaLorException
            // stored in error.
            if (msg instanceof MsgWrapper) {
                // From here on msg is the inner payload, not the wrapper, so the type checks below
                // test the payload.
                msg = ((MsgWrapper)msg).msg;

                if (msg instanceof JobDefCacheInitMsg) {
                    SypbatchUI.jobStore.load(((JobDefCacheInitMsg)msg).data);
                }
                else if (msg instanceof JobStateCacheInitMsg) {
                    SypbatchUI.jobStatusStore.load(((JobStateCacheInitMsg)msg).data);
                }
                else if (msg instanceof HolCalCacheInitMsg) {
                    SypbatchUI.holidayStore.load(((HolCalCacheInitMsg)msg).data);
                }
                else if (msg instanceof BatchDateCacheInitMsg) {
                    SypbatchUI.batchDateStore.load(((BatchDateCacheInitMsg)msg).data);
                }
                else if (msg instanceof StreamCacheInitMsg) {
                    SypbatchUI.streamStore.load(((StreamCacheInitMsg)msg).data);
                    // The views are refreshed from the newly loaded stores before the connection
                    // and ui are told that loading is done.
                    owner.ui.refreshAll();
                    owner.onCachesLoaded();
                    owner.ui.onServerConnected();
                }
                else if (msg instanceof ReplyMsg) {
                    owner.ui.handleReply((ReplyMsg)msg);
                }
                else if (msg instanceof ClientHBMsg) {
                    // While the machine table model is null, client heartbeats are dropped without
                    // error.
                    if (owner.ui.machineTableModel != null) {
                        owner.ui.machineTableModel.onHeartbeat((ClientHBMsg)msg);
                    }
                }
                else if (msg instanceof ServerHBMsg) {
                    // Server heartbeats are likewise dropped while the status bar is null.
                    if (owner.ui.serverStatusBar != null) {
                        owner.ui.serverStatusBar.onHeartbeat((ServerHBMsg)msg);
                    }
                }
                else if (msg instanceof JobUpdateMsg) {
                    // The old name travels with the new definition and its action code, so the
                    // store gets both names when a job definition changes.
                    SypbatchUI.jobStore.onAction(
                                          ((JobUpdateMsg)msg).old_name,
                                          ((JobUpdateMsg)msg).jd,
                                          ((JobUpdateMsg)msg).action );
                }
                else if (msg instanceof JobStateMsg) {
                    SypbatchUI.jobStatusStore.onUpdate(((JobStateMsg)msg).js);
                }
                else if (msg instanceof HolCalMsg) {
                    SypbatchUI.holidayStore.onAction(((HolCalMsg)msg).hc, ((HolCalMsg)msg).action);
                }
                else if (msg instanceof HistReplyMsg) {
                    owner.ui.jobDefPanel.showHistory(((HistReplyMsg)msg).data);
                }
                else if (msg instanceof LogReplyMsg) {
                    owner.ui.showLogDialog( ((LogReplyMsg)msg).job,
                                ((LogReplyMsg)msg).type,
                                ((LogReplyMsg)msg).state,
                                ((LogReplyMsg)msg).ts,
                                ((LogReplyMsg)msg).log );
                }
                else if (msg instanceof BatchDateMsg) {
                    SypbatchUI.batchDateStore.onAction(
                                              ((BatchDateMsg)msg).orig_name,
                                              ((BatchDateMsg)msg).bd,
                                              ((BatchDateMsg)msg).action );
                }
                else if (msg instanceof StreamMsg) {
                    // Unlike the other store updates, a stream change also refreshes the table
                    // here.
                    SypbatchUI.streamStore.onAction( ((StreamMsg)msg).s, ((StreamMsg)msg).action );
                    SypbatchUI.refreshTable();
                }
                else {
                    // A wrapped payload of any type not listed above ends as a SypbatchException
                    // kept in error.
                    throw new SypbatchException("Did not receive expected message type.");
                }

            }
            else {
                throw new RensaLorException("Did not receive message of type MsgWrapper.");
            }

        }
        catch (Exception e) {
            // Exceptions thrown by the stores and views are caught here too, not only the two
            // thrown above; nothing is logged.
            error = e;
        }
    }

}
