/*
 * STAND-IN for the job-client program, which is not part of this project. It logs in to the
 * server, sends heartbeats, runs the commands the server sends (through the shell, or a PluginCmd
 * class named by the job) and reports their results, so that jobs can run on this machine.
 * Settings: stubs/jobclient.properties (or the file given as the first argument).
 */

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Logger;

import com.valsaza.sypbatch.api.PluginCmd;
import com.valsaza.sypbatch.common.JobDataExportPluginCmd;
import com.valsaza.sypbatch.common.msg.ClientHBMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginReplyMsg;
import com.valsaza.sypbatch.common.msg.CommAckMsg;
import com.valsaza.sypbatch.common.msg.CommMsg;
import com.valsaza.sypbatch.common.msg.CommResultMsg;
import com.valsaza.sypbatch.common.msg.JobDataExportMsg;

import digest.UrlDigester;
import rensalor.ConnectionManager;
import rensalor.MessageListener;
import rensalor.MsgWrapper;
import rensalor.OutboundQueue;
import rensalor.StreamID;
import rensalor.StreamListener;

public class JobClient implements MessageListener, StreamListener {
	static Logger LOG = Logger.getLogger("JobClient");

	private OutboundQueue out;
	/** Set by the server's login reply, cleared by a reconnect; the heartbeat loop logs in while clear. */
	private volatile boolean loggedIn;
	private HashMap running = new HashMap();
	private HashSet killed = new HashSet();

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(args.length > 0 ? args[0] : "stubs/jobclient.properties"));
		// The key store is the GUI's: same key pair, password from the digest of the jar
		URL jarUrl = ConnectionManager.class.getProtectionDomain().getCodeSource().getLocation();
		System.setProperty("javax.net.ssl.trustStore", props.getProperty("key.store"));
		props.setProperty("key.store.password", new UrlDigester().hashUrl(jarUrl));

		JobClient client = new JobClient();
		ConnectionManager cm = ConnectionManager.create(props);
		cm.connect(props, client, client);
		client.out = cm.getOutboundQueue();
		client.out.startDrainThread();
		cm.getInboundQueue().setListener(client);
		cm.getInboundQueue().startDispatch();
		while (true) {
			try {
				if (!client.loggedIn)
					client.login();
				client.out.enqueue(new ClientHBMsg("client", "thmp", InetAddress.getLocalHost().getHostAddress()));
			} catch (Exception e) {
				LOG.warning(e.toString());
			}
			Thread.sleep(3000L);
		}
	}

	private void login() throws Exception {
		ClientLoginMsg login = new ClientLoginMsg();
		login.proc = "client";
		login.action = "logn";
		out.enqueue(login);
	}

	@Override
	public void onMessage(Object obj) {
		Object msg = ((MsgWrapper) obj).msg;
		if (msg instanceof ClientLoginReplyMsg) {
			ClientLoginReplyMsg.LoginErr err = ((ClientLoginReplyMsg) msg).err;
			LOG.info("Login: " + err);
			loggedIn = true;
			if (err == ClientLoginReplyMsg.LoginErr.OVER_LIMIT) {
				System.out.println("The server accepts no more job clients (OVER_LIMIT).");
				System.exit(1);
			}
		} else if (msg instanceof CommMsg) {
			final CommMsg comm = (CommMsg) msg;
			if (comm.action.equals("strt")) {
				send(new CommAckMsg(), "akst", comm.job);
				new Thread(() -> run(comm)).start();
			} else if (comm.action.equals("kill")) {
				synchronized (this) {
					Process p = (Process) running.get(comm.job);
					if (p != null) {
						killed.add(comm.job);
						p.descendants().forEach(ProcessHandle::destroyForcibly);
						p.destroyForcibly();
					}
				}
				send(new CommAckMsg(), "akkl", comm.job);
			}
		}
	}

	/**
	 * Runs the job and sends its result: exit code, the tails of stdout and stderr, and the
	 * error text of a failure to start it. A killed job sends none.
	 */
	private void run(CommMsg comm) {
		CommResultMsg result = new CommResultMsg();
		result.stdout = "";
		result.stderr = "";
		result.oserr = "";
		try {
			if (comm.plugin_impl_class != null && !comm.plugin_impl_class.equals("")) {
				PluginCmd plugin = (PluginCmd) Class.forName(comm.plugin_impl_class).getDeclaredConstructor().newInstance();
				if (comm instanceof JobDataExportMsg) {
					JobDataExportMsg data = (JobDataExportMsg) comm;
					result.result = ((JobDataExportPluginCmd) plugin).doCmd(comm.comm, data.jd, data.hd, data.sd, LOG);
				} else {
					result.result = plugin.doCmd(comm.comm, LOG);
				}
			} else {
				boolean windows = System.getProperty("os.name").startsWith("Windows");
				Process p = new ProcessBuilder(windows ? new String[] { "cmd", "/c", comm.comm }
						: new String[] { "/bin/sh", "-c", comm.comm }).start();
				synchronized (this) {
					running.put(comm.job, p);
				}
				p.getOutputStream().close();
				StringBuilder err = new StringBuilder();
				Thread errReader = new Thread(() -> read(p.getErrorStream(), err));
				errReader.start();
				StringBuilder std = new StringBuilder();
				read(p.getInputStream(), std);
				errReader.join();
				result.result = p.waitFor();
				result.stdout = tail(std, comm.stdout_sz);
				result.stderr = tail(err, comm.stderr_sz);
			}
		} catch (Throwable e) {
			result.result = -1;
			result.oserr = e.toString();
		}
		synchronized (this) {
			running.remove(comm.job);
			if (killed.remove(comm.job))
				return;
		}
		LOG.info("Job '" + comm.job + "' ended with " + result.result);
		send(result, "rply", comm.job);
	}

	private static void read(InputStream in, StringBuilder sb) {
		try {
			sb.append(new String(in.readAllBytes(), Charset.defaultCharset()));
		} catch (Exception e) {
			sb.append(e.toString());
		}
	}

	private static String tail(StringBuilder sb, int size) {
		return sb.length() > size ? sb.substring(sb.length() - size) : sb.toString();
	}

	private void send(CommAckMsg ack, String action, String job) {
		ack.proc = "client";
		ack.action = action;
		ack.job = job;
		enqueue(ack);
	}

	private void send(CommResultMsg result, String action, String job) {
		result.proc = "client";
		result.action = action;
		result.job = job;
		enqueue(result);
	}

	private void enqueue(Object msg) {
		try {
			out.enqueue(msg);
		} catch (Exception e) {
			LOG.warning(e.toString());
		}
	}

	@Override
	public void onConnected(StreamID sid) { }

	/** The server forgets a client whose connection broke: the heartbeat loop logs in again. */
	@Override
	public void onReconnected(StreamID sid) {
		loggedIn = false;
	}

	@Override
	public void onIOFailed(StreamID sid) { }

	@Override
	public void onTimeout(StreamID sid) { }
}
