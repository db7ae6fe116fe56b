/*
 * Loops without end, checking the connection's loggedIn flag every five seconds and queueing a GUI
 * login message each time it is false.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.msg.GUILoginMsg;

final class LoginKeepAliveTask implements Runnable
{
    private ServerConnection owner;

    LoginKeepAliveTask(ServerConnection conn) {
        owner = conn;
    }

    /**
     * Sends a login message every five seconds while not logged in.
     */
    @Override
    public final void run() {
        while (true) {
            try {
                if (!owner.loggedIn) {
                    ServerConnection.LOG.info("Not logged in. Sending login message to Server...");
                    owner.connection.enqueue(new GUILoginMsg("gui", "logn"));
                }
            }
            catch (Exception e) {
                ServerConnection.LOG.warning(e.getMessage());
            }
            try {
                Thread.sleep(5000);
            }
            catch (Exception ie) {
                ServerConnection.LOG.warning( ie.toString() );
            }
        }
    }

}
