/*
 * Runs the server side of a job scheduler. `main` loads configuration, connects to the database,
 * loads five caches and starts message dispatch and a command queue. It then prepares stored
 * procedures, listens for clients and starts the poll and heartbeat threads. `onMessage` sends
 * each incoming message down a branch chosen by its class: it changes caches through
 * `CommandHandler`, forwards start or kill commands to the client that owns the job, and replies
 * on the sender's own outbound queue. `pollJobs` walks the job definitions every three seconds and
 * decides from state, dependencies, weekday, holiday calendar and start time whether to enqueue
 * pend or start requests on `commandQueue`; it also raises late, overrun and failure alerts. The
 * volatile `polling` flag is shared by the poll loop, the pause and resume messages, `importAll`
 * and the heartbeat.
 */
package com.valsaza.sypbatch.server;

import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.cache.BatchDateCache;
import com.valsaza.sypbatch.cache.HolCalCache;
import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.cache.JobStateCache;
import com.valsaza.sypbatch.cache.StreamCache;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.JobDefWithStreamName;
import com.valsaza.sypbatch.common.JobState;
import com.valsaza.sypbatch.common.MyColor;
import com.valsaza.sypbatch.common.SimpleDate;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.common.StreamWithParentName;
import com.valsaza.sypbatch.common.SysdateReplace;
import com.valsaza.sypbatch.common.SystemTrayApp;
import com.valsaza.sypbatch.common.TextAreaHandler;
import com.valsaza.sypbatch.common.msg.ActionRequestMsg;
import com.valsaza.sypbatch.common.msg.BatchDateCacheInitMsg;
import com.valsaza.sypbatch.common.msg.BatchDateMsg;
import com.valsaza.sypbatch.common.msg.CLRequestMsg;
import com.valsaza.sypbatch.common.msg.ClientHBMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginReplyMsg;
import com.valsaza.sypbatch.common.msg.CommAckMsg;
import com.valsaza.sypbatch.common.msg.CommMsg;
import com.valsaza.sypbatch.common.msg.CommRequestMsg;
import com.valsaza.sypbatch.common.msg.CommResultMsg;
import com.valsaza.sypbatch.common.msg.GUILoginMsg;
import com.valsaza.sypbatch.common.msg.HistReplyMsg;
import com.valsaza.sypbatch.common.msg.HistRequestMsg;
import com.valsaza.sypbatch.common.msg.HolCalCacheInitMsg;
import com.valsaza.sypbatch.common.msg.HolCalMsg;
import com.valsaza.sypbatch.common.msg.ImportRequestMsg;
import com.valsaza.sypbatch.common.msg.JobDataExportMsg;
import com.valsaza.sypbatch.common.msg.JobDefCacheInitMsg;
import com.valsaza.sypbatch.common.msg.JobDefMsg;
import com.valsaza.sypbatch.common.msg.JobStateCacheInitMsg;
import com.valsaza.sypbatch.common.msg.JobUpdateMsg;
import com.valsaza.sypbatch.common.msg.LogReplyMsg;
import com.valsaza.sypbatch.common.msg.LogRequestMsg;
import com.valsaza.sypbatch.common.msg.ReplyMsg;
import com.valsaza.sypbatch.common.msg.ServerHBMsg;
import com.valsaza.sypbatch.common.msg.ServerPauseRequestMsg;
import com.valsaza.sypbatch.common.msg.ServerResumeRequestMsg;
import com.valsaza.sypbatch.common.msg.ServerShutdownRequestMsg;
import com.valsaza.sypbatch.common.msg.StreamCacheInitMsg;
import com.valsaza.sypbatch.common.msg.StreamMsg;
import com.valsaza.sypbatch.common.msg.SypbatchMsg;

import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import digest.UrlDigester;
import rensalor.Broadcaster;
import rensalor.ClientConnectionManager;
import rensalor.HostNameResolver;
import rensalor.InboundQueue;
import rensalor.MessageListener;
import rensalor.MsgWrapper;
import rensalor.OutboundQueue;
import rensalor.RensaLorException;
import rensalor.StreamID;
import rensalor.StreamListener;

public class Server extends SystemTrayApp
	implements MessageListener, StreamListener {
	static Logger LOG = Logger.getLogger(Server.class.getName());
	private static Properties props;
	private static CommandHandler commandHandler = null;
	static JobDefCache jobDefCache = null;
	static JobStateCache jobStateCache = null;
	static HolCalCache holCalCache = null;
	private static BatchDateCache batchDateCache = null;
	private static StreamCache streamCache = null;
	/**
	 * Used only as the lock around login handling; the registrations themselves live in the static
	 * methods of `ClientRegistry`.
	 */
	private static ClientRegistry clientConnections = new ClientRegistry();
	/**
	 * Job name to the `Calendar` time when the poll loop last enqueued a pend request;
	 * `isStartDue` reads it so a job is pended at most once after each day's scheduled start.
	 */
	static HashMap lastPendTimes = new HashMap();
	/**
	 * Job name to the `Calendar` time when the poll loop last enqueued a start request;
	 * `wasStartedSince` reads it to keep a job from being started twice after the same scheduled
	 * start.
	 */
	static HashMap lastStartTimes = new HashMap();
	/**
	 * Built on the server's own inbound queue; the poll loop enqueues its strt and pend requests
	 * here with proc "server", the case `onMessage` handles without sending a reply.
	 */
	static OutboundQueue commandQueue;
	/**
	 * Holds the GUI streams; heartbeats, forwarded client heartbeats and the pause and resume
	 * notices go to every stream it holds, and each cache is given it when built.
	 */
	private static Broadcaster sender = new Broadcaster();
	private static ClientConnectionManager messenger;
	private static JDBCUtil.StoredProc historyQuery;
	private static JDBCUtil.StoredProc logUpdate;
	private static JDBCUtil.StoredProc logQuery;
	static Alerter alerter;
	private static JDBCUtil.DBConnection dbConnection;
	/**
	 * Written by the message dispatch and by `importAll`, read by the poll thread and the
	 * heartbeat, so it is volatile for cross-thread visibility.
	 */
	volatile boolean polling = false;

	public static void main(String[] args) {
		boolean isConsole = false;
		try {
		 	// "-c" as the first argument selects console mode: no log text area is built, and
		 	// startup errors are printed to stdout instead of shown in a dialog.
		 	isConsole = ((args.length > 0) && (args[0].equals("-c")));

			Server srv = new Server("Job2Do Server", "image/gear16.png",
					new String[] { "image/gear16.png", "image/gear24.png",
							"image/gear32.png", "image/gear64.png",
							"image/gear256.png"}, isConsole);

			props = new ServerConfig().loadConfig("server");
			if (!isConsole) {
				JTextArea ta = new JTextArea(30, 80);

				LOG.info("Force logging init.");
				TextAreaHandler.getInstance().setTextArea(ta);

				JScrollPane jsp = new JScrollPane(ta);
				jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				// When the tray app has no frame, the log text area is created but never shown.
				if (srv.frame != null) {
					srv.frame.add(jsp);
					srv.frame.pack();
				}
			}

			new File(".activate");
			String keystore;
			// The truststore file name depends on where the code was loaded from: a location
			// ending in ".exe" selects ".svr_exe_keystore", any other selects ".svr_jar_keystore".
			// The same name is also stored as key.store.
			URL url = Server.class.getProtectionDomain().getCodeSource()
					.getLocation();
			keystore = url.getFile().endsWith(".exe") ? ".svr_exe_keystore"
					: ".svr_jar_keystore";

			System.setProperty("javax.net.ssl.trustStore", keystore);
			props.setProperty("key.store", keystore);

			// The key store password is derived from the code-source URL by `UrlDigester` instead
			// of being read from configuration.
			String pass = new UrlDigester().hashUrl(url);

			props.setProperty("key.store.password", pass);

			new File(".nopass");
			String nopass = "BOOT-PASSWORD-PLACEHOLDER";
			String boot_pass = ";bootPassword=" + nopass.replaceAll("-", "");
			props.setProperty("db.url", props.getProperty("db.url.base")
					+ boot_pass);
			try {
				LOG.info("Connecting to database. If connecting after sudden shutdown, this could take 30-40 minutes.");
				LOG.info("For instructions on cleanly shutting down your Server and database, please refer to Help in the GUI...");
				// A connection failure is logged and turned into a `SypbatchException`, which
				// reaches the outer catch and ends the process with -1.
				dbConnection = JDBCUtil.connect(props);
				LOG.info("Done.");
			} catch (Exception e) {
				LOG.severe(e.getMessage());
				throw new SypbatchException("Failed to connect to database.");
			}

			alerter = new Alerter(props);

			// Caches load in a fixed order: job definitions, job states, holiday calendars, batch
			// dates, streams. Each gets the same connection, the properties and the broadcaster.
			LOG.info("Initializing caches...");
			jobDefCache = new JobDefCache(dbConnection, props, "server",
					sender);
			jobDefCache.load();
			jobStateCache = new JobStateCache(dbConnection, props, "server",
					sender);
			jobStateCache.load();
			holCalCache = new HolCalCache(dbConnection, props, "server",
					sender);
			holCalCache.load();
			batchDateCache = new BatchDateCache(dbConnection, props, "server",
					sender);
			batchDateCache.load();
			streamCache = new StreamCache(dbConnection, props, "server",
					sender);
			streamCache.load();
			LOG.info("Done.");

			LOG.info("Initializing queues...");
			messenger = ClientConnectionManager.create(props);
			// The server itself is the inbox listener, so every client message, and every request
			// placed on `commandQueue`, goes through `onMessage`.
			InboundQueue inbox = messenger.getInboundQueue();
			inbox.setListener(srv);
			inbox.startDispatch();
			commandQueue = new OutboundQueue(
					inbox);
			commandQueue.startDrainThread();

			commandHandler = new CommandHandler("Sypbatch", jobStateCache);

			ArrayList ids = new ArrayList();
			ids.add("name_");

			// The last argument is true for the procedures whose result set is read later
			// (`select_runs`, `get_log`) and false for the update procedures.
			historyQuery = JDBCUtil.StoredProc.prepare(dbConnection,
					props.getProperty("db.user") + "." + "select_runs", ids,
					true);

			// These parameter names must match the keys of the map built in the "rply" result
			// branch of `onMessage`; the `get_log` names below match the log request branch.
			ArrayList log_ids = new ArrayList();
			log_ids.add("name_");
			log_ids.add("state_");
			log_ids.add("updated_");
			log_ids.add("result_");
			log_ids.add("stderr_");
			log_ids.add("stdout_");
			log_ids.add("oserr_");

			logUpdate = JDBCUtil.StoredProc.prepare(dbConnection, props.getProperty("db.user")
					+ "." + "set_log", log_ids, false);

			ArrayList log_get_ids = new ArrayList();
			log_get_ids.add("name_");
			log_get_ids.add("state_");
			log_get_ids.add("updated_");
			log_get_ids.add("type_");

			logQuery = JDBCUtil.StoredProc.prepare(dbConnection, props.getProperty("db.user")
					+ "." + "get_log", log_get_ids, true);

			JDBCUtil.StoredProc.prepare(dbConnection, props.getProperty("db.user")
					+ "." + "get_max_stream_id", null, true);

			ArrayList counter_ids = new ArrayList();
			counter_ids.add("id_");

			JDBCUtil.StoredProc.prepare(dbConnection, props.getProperty("db.user")
					+ "." + "update_stream_counter", counter_ids, false);

			// Listen only once the handler and the stored-procedure calls exist
			messenger.listen(props, srv, srv);
			LOG.info("Done.");

			Thread pollThread = new Thread(new PollTask(srv));
			pollThread.start();

			srv.polling = true;

			Thread hbThread = new Thread(new HeartbeatTask(srv));
			hbThread.start();

			if (dbConnection.needsReindex()) {
				// Reindexing runs on its own thread, so startup returns without waiting for it.
				Thread reindexThread = new Thread(new ReindexTask(dbConnection));
				reindexThread.start();
			}
		} catch(Exception e) {
			// Any startup failure is reported to the console or in a dialog, logged, and ends the
			// process with exit code -1.
			if (isConsole) System.out.println(e.getMessage());
			else JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			LOG.severe(e.toString());
			System.exit(-1);
		}
	}

	private Server(String title, String icon,
			String[] icons, boolean isConsole) {
		super(title, icon, icons, isConsole);
		// Nimbus is applied only in GUI mode, after its selection background is set; if Nimbus is
		// not installed the default look stays, and any failure is only logged.
		if (!isConsole) {
		 try {
				UIManager.put("nimbusSelectionBackground", MyColor.BKGD_DK);
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				    if ("Nimbus".equals(info.getName())) {
				        UIManager.setLookAndFeel(info.getClassName());
				        break;
				    }
				}
			} catch (Exception e) {
				LOG.warning("Unsupported L&F. Ignoring...");
			}
		}
	}

	/**
	 * Routes one wrapped message by the class of its payload. Any exception, including the one
	 * thrown for an unknown type, is rethrown as a `RensaLorException` carrying the original's
	 * `toString` text.
	 */
	@Override
	public final void onMessage(Object obj) throws RensaLorException {
		try {
			MsgWrapper mw = (MsgWrapper) obj;
			String incomingProc = ((SypbatchMsg) mw.msg).proc;

			// Every message from proc "gui" adds its stream to the broadcaster before dispatch, so
			// a GUI receives broadcasts even if it never sent a login message.
			if (incomingProc.equals("gui"))
				sender.addStream(mw.sid);

			// A GUI request applies the action to the job state, forwards strt and kill to the
			// job's client machine, then replies "ok" or the exception text. A request from proc
			// "server" does the same but only logs errors. Any other proc is ignored.
			if ((mw.msg instanceof CommRequestMsg)) {

				CommRequestMsg msg = (CommRequestMsg) mw.msg;
				if (incomingProc.equals("gui")) {
					StreamID sid = mw.sid;
					try {
						commandHandler.handle(msg.job, msg.action);
						if ((msg.action.equals("strt"))
								|| (msg.action.equals("kill")))
							sendCommand(msg);

						reply(sid, "ok");
					} catch (Exception e) {
						LOG.warning(e.toString());
						reply(sid, e.toString());
					}
				} else if (incomingProc.equals("server")) {
					try {
						commandHandler.handle(msg.job, msg.action);
						if ((msg.action.equals("strt"))
								|| (msg.action.equals("kill"))) {
							sendCommand(msg);
						}
					} catch (Exception e) {
						LOG.warning(e.toString());
					}
				}
			} else if ((mw.msg instanceof CommAckMsg)) {

				// A client acknowledgement is applied to the job state using the action it
				// carries.
				CommAckMsg ack = (CommAckMsg) mw.msg;

				commandHandler.handle(ack.job, ack.action);
			} else if ((mw.msg instanceof CommResultMsg)) {

				CommResultMsg result = (CommResultMsg) mw.msg;
				if (result.action.equals("rply")) {
					LOG.info("Received result from client: job='" + result.job
							+ "', result='" + result.result + "'");
					// The exit code becomes the action "zero" or "nonzero" for `CommandHandler`;
					// for example, result 2 gives "nonzero". The state the job reaches after that
					// transition, with its creation time, is then written to the run log together
					// with the outputs.
					String action = (result.result == 0) ? "zero" : "nonzero";

					commandHandler.handle(result.job, action);

					JobState js = jobStateCache.getState(result.job);

					HashMap ids = new HashMap();
					ids.put("name_", result.job);
					ids.put("state_", js.state);
					ids.put("updated_", js.created);
					ids.put("result_", result.result);
					ids.put("stderr_", result.stderr);
					ids.put("stdout_", result.stdout);
					ids.put("oserr_", result.oserr);

					logUpdate.execute(ids);

					// Only a non-zero exit code raises a failure alert, using the state just
					// logged.
					if (result.result != 0) {
						alerter.failed(jobDefCache.getJobDef(result.job),
								js);
					}
				} else {
					commandHandler.handle(result.job, result.action);
				}
			} else if ((mw.msg instanceof ClientHBMsg)) {
				if (ClientRegistry.isLoggedIn(mw.sid.getAddress())) {
					ClientHBMsg hb = (ClientHBMsg) mw.msg;
					String hostName = HostNameResolver.getInstance().resolveHostName(hb.ip);
					if (hostName.equals("127.0.0.1")) {
						throw new SypbatchException("Failed to lookup ID address "
								+ hb.ip);
					}
					hb.mach = hostName;
					sender.send(mw.msg);
				}
			} else if ((mw.msg instanceof ClientLoginMsg)) {
				// If the address is already registered, the old stream is removed and the reply
				// says ALREADY_CONN, while the new stream is still registered. If `register`
				// refuses, OVER_LIMIT replaces any earlier code. The reply goes only to the
				// logging-in stream.
				synchronized (clientConnections) {
					ClientLoginReplyMsg.LoginErr err = ClientLoginReplyMsg.LoginErr.OK;
					if (ClientRegistry.getStream(mw.sid.getAddress()) != null) {
						err = ClientLoginReplyMsg.LoginErr.ALREADY_CONN;
						ClientRegistry.remove(mw.sid.getAddress());
					}
					if (!ClientRegistry.register(mw.sid.getAddress(), mw.sid)) {
						err = ClientLoginReplyMsg.LoginErr.OVER_LIMIT;
					}
					else {
						String name = HostNameResolver.getInstance().resolveHostName(mw.sid.getAddress());

						HostNameResolver.getInstance().resolveAddress(name);
					}

					ClientLoginReplyMsg reply = new ClientLoginReplyMsg("server", "rply",
							err);

					messenger.getOutboundQueue(mw.sid).enqueue(reply);
				}
			} else if ((mw.msg instanceof ActionRequestMsg)) {

				ActionRequestMsg msg = (ActionRequestMsg) mw.msg;
				StreamID sid = mw.sid;
				try
				{
					// "dele" removes the job through `CommandHandler.delete`; any other action is
					// applied as a state change. Both reply "ok" when they succeed.
					if (msg.action.equals("dele")) {
						commandHandler.delete(msg.job);

						reply(sid, "ok");
					}
					else
					{
						commandHandler.handle(msg.job, msg.action);
						reply(sid, "ok");
					}
				} catch (Exception e) {
					LOG.warning(e.toString());
					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof CLRequestMsg)) {
				// Command-line requests get no reply. Strt and kill are forwarded only when the
				// job definition exists, and the forwarded request keeps the caller's proc.
				CLRequestMsg msg = (CLRequestMsg) mw.msg;
				try {
					commandHandler.handle(msg.job, msg.action);
					if ((msg.action.equals("strt")) || (msg.action.equals("kill"))) {
						if (jobDefCache.getJobDef(msg.job) != null)
							sendCommand(new CommRequestMsg(msg.proc, msg.action, msg.job));
					}
				} catch (Exception e) {
					LOG.warning(e.toString());
				}
			} else if ((mw.msg instanceof HistRequestMsg)) {
				sendHistory((HistRequestMsg) mw.msg, mw.sid);
			} else if ((mw.msg instanceof LogRequestMsg)) {
				LogRequestMsg msg = (LogRequestMsg) mw.msg;
				StreamID sid = mw.sid;

				// The log stays empty when no row comes back. On a query failure the caller gets
				// both an error reply and a `LogReplyMsg` with an empty log.
				String log = "";

				try {
					HashMap ids = new HashMap();
					ids.put("name_", msg.job);
					ids.put("state_", msg.state);
					ids.put("updated_", msg.ts);
					ids.put("type_", msg.type);

					logQuery.clear();
					logQuery.execute(ids);

					ResultSet rs = logQuery.getResultSet();
					if ((rs != null) && (rs.next()))
						log = rs.getString("log");
				} catch (Exception e) {
					LOG.warning(e.toString());
					reply(sid, e.toString());
				}
				LogReplyMsg reply = new LogReplyMsg("server", "rply", msg.job,
						msg.type, msg.state, msg.ts, log);
				messenger.getOutboundQueue(sid).enqueue(reply);
			} else if ((mw.msg instanceof GUILoginMsg)) {
				// A GUI login receives full snapshots of all five caches on its own queue, in the
				// same order they were loaded at startup.
				sender.addStream(mw.sid);

				OutboundQueue guiQueue = messenger.getOutboundQueue(mw.sid);

				guiQueue.enqueue(new JobDefCacheInitMsg("server", "init",
						jobDefCache.getSnapshot()));

				guiQueue.enqueue(new JobStateCacheInitMsg("server",
						"init", jobStateCache.getSnapshot()));

				guiQueue.enqueue(new HolCalCacheInitMsg("server", "init",
						holCalCache.getSnapshot()));

				guiQueue.enqueue(new BatchDateCacheInitMsg("server",
						"init", batchDateCache.getSnapshot()));

				guiQueue.enqueue(new StreamCacheInitMsg("server", "init",
						streamCache.getSnapshot()));

			} else if ((mw.msg instanceof JobDefMsg)) {
				JobDefMsg msg = (JobDefMsg) mw.msg;
				if (msg.action.equals("dele")) {
					StreamID sid = mw.sid;
					try
					{
						// A missing or empty name is rejected with a reply, and the return ends
						// handling of this message.
						if ((msg.jd.name == null) || (msg.jd.name.equals(""))) {
							LOG.warning("No job name.  Cannot delete job.");
							reply(sid, "No job name.  Cannot delete job.");
							return;
						}

						// The definition is removed first, then the job's state is set to DELE.
						jobDefCache.deleteJobDef(msg.jd.name);
						jobStateCache.setState(msg.jd.name, "DELE");

						reply(sid, "ok");
					}
					catch (Exception e)
					{
						LOG.warning(e.toString());

						reply(sid, e.toString());
					}
				}
				else if (msg.action.equals("load")) {
					StreamID sid = mw.sid;
					try
					{
						// The "load" action is applied to the job state before the definition is
						// saved, so if the handler throws, nothing is saved. This branch replies
						// with `getMessage` rather than `toString`. Any action other than "dele"
						// or "load" is ignored without a reply.
						commandHandler.handle(msg.jd.name, msg.action);

						jobDefCache.saveJobDef(msg.jd);

						reply(sid, "ok");
					}
					catch (Exception e)
					{
						LOG.warning(e.toString());

						reply(sid, e.getMessage());
					}
				}
			} else if ((mw.msg instanceof JobUpdateMsg)) {
				JobUpdateMsg msg = (JobUpdateMsg) mw.msg;
				StreamID sid = mw.sid;
				try
				{
					commandHandler.handle(msg.jd.name, msg.action);
					// The definition is looked up by its old name, so this message can also rename
					// a job.
					jobDefCache.changeJobDef(msg.old_name, msg.jd);

					reply(sid, "ok");
				}
				catch (Exception e)
				{
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof HolCalMsg)) {
			 	HolCalMsg msg = (HolCalMsg) mw.msg;
				StreamID sid = mw.sid;
				try
				{
					// Actions other than uphc and dlhc change nothing but are still answered "ok";
					// the batch date and stream branches below follow the same rule.
					if (msg.action.equals("uphc")) {
						holCalCache.saveCal(msg.hc);
					} else if (msg.action.equals("dlhc")) {
						holCalCache.deleteCal(msg.hc.name); }

					reply(sid, "ok");
				}
				catch (Exception e)
				{
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof BatchDateMsg)) {
			 	BatchDateMsg msg = (BatchDateMsg) mw.msg;
				StreamID sid = mw.sid;
				try
				{
					if (msg.action.equals("adbd")) {
						batchDateCache.insertDate(msg.bd);
					} else if (msg.action.equals("upbd")) {
						batchDateCache.changeDate(msg.orig_name, msg.bd);
					} else if (msg.action.equals("dlbd")) {
						batchDateCache.deleteDate(msg.orig_name, msg.bd);
					}

					reply(sid, "ok");
				}
				catch (Exception e)
				{
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof StreamMsg)) {
				StreamMsg msg = (StreamMsg) mw.msg;
				StreamID sid = mw.sid;
				try
				{
					if (msg.action.equals("asnd")) {
						streamCache.insertStream(msg.s);
					} else if (msg.action.equals("upds")) {
						streamCache.changeStream(msg.s);
					} else if (msg.action.equals("dels")) {
						streamCache.deleteStream(msg.s);
					}

					reply(sid, "ok");
				}
				catch (Exception e)
				{
					LOG.warning(e.toString());

					reply(sid, e.toString());

				}

			} else if ((mw.msg instanceof ImportRequestMsg)) {
				importAll((ImportRequestMsg) mw.msg, mw.sid);
			} else if ((mw.msg instanceof ServerPauseRequestMsg)) {
				StreamID sid = mw.sid;
				try {
					LOG.info("Received pause message from " + sid.getHostName());

					// Pausing only clears the flag; the poll thread keeps running and sleeping.
					// The "paused" notice is broadcast to every GUI, not only to the sender.
					polling = false;

					LOG.info("Polling thread paused.");

					sender.send(new ReplyMsg("server", "rply", "paused"));
				} catch (Exception e) {
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof ServerResumeRequestMsg)) {
				StreamID sid = mw.sid;
				try {
					LOG.info("Received resume message from " + sid.getHostName());

					polling = true;

					LOG.info("Polling thread resumed.");

					sender.send(new ReplyMsg("server", "rply", "resumed"));
				} catch (Exception e) {
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else if ((mw.msg instanceof ServerShutdownRequestMsg)) {
				StreamID sid = mw.sid;
				try {
					LOG.info("Received shutdown message from " + sid.getHostName());
					LOG.info("Closing database connection and shutting down...");
					// On success the process exits with 0 and the sender gets no reply; a reply is
					// sent only if closing or shutdown throws.
					dbConnection.close();
					JDBCUtil.shutdown(props);
					System.exit(0);
				} catch (Exception e) {
					LOG.warning(e.toString());

					reply(sid, e.toString());
				}
			} else {
				throw new RensaLorException("Did not receive expected message type.");
			}
		} catch (Exception e) {
			throw new RensaLorException(e.toString());
		}
	}

	/**
	 * Wraps the text in a `ReplyMsg` and queues it for the one requesting stream only.
	 */
	private static void reply(StreamID sid, String msg) throws RensaLorException {
		ReplyMsg reply = new ReplyMsg("server", "rply", msg);
		messenger.getOutboundQueue(sid).enqueue(reply);
	}

	/**
	 * Builds history rows with five columns: start, finish, formatted duration, result code as
	 * text, and state.
	 */
	private static void sendHistory(HistRequestMsg msg, StreamID sid)
			throws RensaLorException {
		ArrayList alRows = new ArrayList();
		try
		{
			HashMap ids = new HashMap();
			ids.put("name_", msg.job);

			historyQuery.clear();

			historyQuery.execute(ids);

			ResultSet rs = historyQuery.getResultSet();
			Object[] row;
			while ((rs != null) && (rs.next())) {
				row = new Object[5];
				row[0] = rs.getString("job_start");
				row[1] = rs.getString("job_finish");
				long duration = rs.getLong("duration");
				// A positive duration becomes "[days] HH:MM:SS". For example, 90061 s is 1 day
				// with 3661 s left, giving hours 01, minutes 01 and seconds 01, so the text is "1
				// day 01:01:01". Each part is padded by prefixing "00" and keeping the last two
				// characters, so 5 becomes "005" and then "05".
				if (duration > 0L)
				{
					String sDays = String.valueOf(duration / 86400L);
					long remainingSeconds = duration % 86400L;
					String sHours = "00" + (remainingSeconds / 3600L);
					sHours = sHours.substring(sHours.length() - 2, sHours.length());
					remainingSeconds = remainingSeconds % 3600L;
					String sMins = "00" + (remainingSeconds / 60L);
					sMins = sMins.substring(sMins.length() - 2, sMins.length());
					remainingSeconds %= 60L;
					String sSecs = "00" + remainingSeconds;
					sSecs = sSecs.substring(sSecs.length() - 2, sSecs.length());

					int days = new Integer(sDays).intValue();
					if (days != 0) {
						sDays = sDays + " day" + (days > 1 ? "s " : "");
					}

					String result = days != 0 ? sDays + " " : "";
					result = result + sHours + ":" + sMins + ":" + sSecs;

					row[2] = result; } else {
					String duration_str;
					// A zero duration shows as "00:00:00" and a negative one as "-1".
					if (duration == 0L) {
						duration_str = "00:00:00";
					} else
						duration_str = "-1";
					row[2] = duration_str;
				}
				row[3] = Integer.toString(rs.getInt("result"));
				row[4] = rs.getString("state");
				alRows.add(row);
			}
		} catch (Exception e) {
			// After a query failure the caller gets an error reply and then still receives a
			// `HistReplyMsg` with the rows read so far.
			LOG.warning(e.toString());

			reply(sid, e.toString());
		}

		// Copies the collected rows into the fixed two-dimensional array that `HistReplyMsg`
		// takes.
		Object[][] rows = new Object[alRows.size()][5];
		for (int inx = 0; inx < alRows.size(); inx++) {
			for (int idx = 0; idx < 5; idx++) {
				rows[inx][idx] = ((Object[]) alRows.get(inx))[idx];
			}
		}
		HistReplyMsg reply = new HistReplyMsg("server", "rply", rows);

		messenger.getOutboundQueue(sid).enqueue(reply);
	}

	/**
	 * Passes the job's command text and a copy of its holiday calendar through
	 * `SysdateReplace.replace`, then sends the result to the stream registered for the job's
	 * machine. Jobs whose client class is `JobDataExportClientPlugin` get a `JobDataExportMsg`
	 * that also carries the job, calendar and stream data. It throws if the job is unknown or its
	 * machine has no registered stream.
	 */
	private static void sendCommand(CommRequestMsg msg)
			throws SypbatchException, RensaLorException {
		JobDef jd;
		if ((jd = jobDefCache.getJobDef(msg.job)) != null) {
			HolCal hc = holCalCache.getCopy(jd.hol_name);
			String comm = SysdateReplace.replace(jd.comm, hc);

			CommMsg request = null;
			if (jd.cli_class.equals("JobDataExportClientPlugin")) {
				request = new JobDataExportMsg("server", msg.action, msg.job, comm, jd.cli_class, jobDefCache.getExportData(streamCache), holCalCache.getSnapshot(), streamCache.getExportData());
			}
			else {
				request = new CommMsg("server", msg.action, msg.job, comm, jd.cli_class);
			}

			StreamID sid;
			if ((sid = ClientRegistry.findByMachine(jd.mach)) == null) {
				throw new RensaLorException("Could not find Client '" + jd.mach
						+ "' online.");
			}
			messenger.getOutboundQueue(sid).enqueue(request);
		} else {
			throw new SypbatchException("Could not confirm existence of job named '"
					+ msg.job + "' in server cache.");
		}
	}

	// Imports the parent chain first so that every stream gets a known parent id
	private void importStream(StreamWithParentName stream,
			Collection all_streams) throws SypbatchException, SQLException {
		Iterator iter = null;
		// When the parent is not cached yet, the import set is searched by name and that parent is
		// imported first, recursively, so a chain A→B→C is inserted from the top down.
		Stream parent = streamCache.getStream(stream.parent);
		if (parent == null) {
			iter = all_streams.iterator();

			boolean done = false;
			while ((!done) && (iter.hasNext())) {
				StreamWithParentName other = (StreamWithParentName) iter.next();
				if (other.name.equals(stream.parent)) {
					importStream(other, all_streams);

					parent = streamCache.getStream(stream.parent);
					done = true;
				}
			}

		}

		// The stream is inserted only when a parent was found in the cache or the import set;
		// otherwise it is skipped without error. A parent named "ALL" maps to the tree root's id.
		if (parent != null) {
			Integer id;
			if (parent.name.equals("ALL"))
				id = StreamTreeRoot.ID;
			else {
				id = parent.id;
			}

			streamCache.insertStream(new Stream(stream.name, id,
					stream.updated));
		}
	}

	private void importAll(ImportRequestMsg msg, StreamID sid)
			throws RensaLorException {
		// A paused server stays paused after the import.
		boolean wasPolling = polling;
		try
		{
			// Polling is turned off during the import. The three-second wait equals one sleep of
			// the poll loop.
			polling = false;

			Thread.sleep(3000L);

			HashMap streams = msg.sd.getData();
			Iterator iter = streams.values().iterator();
			StreamWithParentName stream;
			while (iter.hasNext()) {
				stream = (StreamWithParentName) iter.next();

				// Streams that already exist by name are left unchanged; only new ones are
				// inserted, together with their parents.
				if (streamCache.getStream(stream.name) == null) {
					importStream(stream, streams.values());
				}

			}

			HashMap hmHolCals = msg.hd.getData();
			HolCal hc;
			// The loop's update clause saves each calendar after the body has deleted any existing
			// calendar of the same name, so imported calendars replace existing ones.
			for (Iterator calIter = hmHolCals.values().iterator(); calIter
					.hasNext(); holCalCache.saveCal(hc)) {
				hc = (HolCal) calIter.next();

				if (holCalCache.getCopy(hc.name) != null)
					holCalCache.deleteCal(hc.name);
			}
			Iterator jobIter = msg.jd.getData().values().iterator();
			JobDefWithStreamName jd;
			while (jobIter.hasNext()) {
				jd = (JobDefWithStreamName) jobIter.next();

				Stream strm = null;
				// A job whose stream name is unknown is placed under the tree root.
				if ((strm = streamCache.getStream(jd.strm)) == null) {
					jd.strm_id = StreamTreeRoot.ID;
				} else {
					jd.strm_id = strm.id;
				}

				// An existing job of the same name is deleted, then replaced. Every imported job
				// is set to DEAC, a state the poll loop never schedules.
				if (jobDefCache.getJobDef(jd.name) != null)
					jobDefCache.deleteJobDef(jd.name);
				jobDefCache.saveJobDef(jd);

				jobStateCache.setState(jd.name, "DEAC");
			}
			reply(sid, "ok");
		} catch (Exception e) {
			LOG.warning(e.toString());

			// Replies with the exception message; the `finally` block still restores the earlier
			// polling value.
			reply(sid, e.getMessage()); return;
		} finally {
			polling = wasPolling;
		}
	}

	// True when every dependency is deactivated or has reached its required state after this job last ended
	private static boolean depsSatisfied(JobDef jd)
	{
		// Starts true and ANDs each dependency's verdict into it, so a job with no dependencies
		// counts as satisfied, and a dependency whose definition is missing makes the result
		// false.
		boolean result = true;

		JobState jd_js = jobStateCache.getState(jd.name);
		Timestamp jd_js_ts = jd_js.last_end;

		for (int j = 0; j < jd.deps.size(); j++) {
			JobDef dep = jobDefCache.getJobDef(((Dependency)jd.deps.get(j)).job);

			if (dep == null)
			{
				result = false;
			}
			else
			{
				String dep_state = jobStateCache.getStateCode(dep.name);
				JobState dep_js = jobStateCache.getState(dep.name);

				boolean next_result = true;
				// A deactivated dependency counts as satisfied, except when this job is PEND and
				// the dependency's state was created at or after this job's state.
				if ((dep_state.equals("DEAC")) && ((!jd_js.state.equals("PEND")) || (dep_js.created.before(jd_js.created))))
				{
					next_result = true;
				}
				else if (dep_state.equals(((Dependency)jd.deps.get(j)).state))
				{
					// A dependency in the required state must have ended after this job was
					// defined and after this job last ended; otherwise it fails.
					if (dep_js.last_end.after(jd.created))
					{
						if (dep_js.last_end.after(jd_js_ts))
						{
							// For a pending job, today's scheduled starts are compared. If the
							// dependency is scheduled at or before this job, it must have ended
							// after today's midnight. If it is scheduled later, its end must fall
							// between this job's last end and midnight. For example, with the
							// dependency at 23:00 and the job at 01:00, last night's 23:00 run is
							// the one that counts.
							if (jd_js.state.equals("PEND")) {
								next_result = false;

								Calendar dep_last_sched = startCalendar(dep);
								Calendar this_last_sched = startCalendar(jd);

								Calendar dep_end_cal = Calendar.getInstance();
								dep_end_cal.setTime(dep_js.last_end);
								Calendar midnight = Calendar.getInstance();
								midnight.set(Calendar.HOUR_OF_DAY, 0);
								midnight.set(Calendar.MINUTE, 0);
								midnight.set(Calendar.SECOND, 0);
								midnight.set(Calendar.MILLISECOND, 0);

								if ((dep_last_sched.before(this_last_sched)) || (dep_last_sched.equals(this_last_sched)))
								{
									if (dep_end_cal.after(midnight)) {
										next_result = true;
									}
								} else {
									Calendar last_end_cal = Calendar.getInstance();
									last_end_cal.setTime(jd_js_ts);
									if ((dep_end_cal.after(last_end_cal)) && (dep_end_cal.before(midnight))) {
										next_result = true;
									}
								}
							}
							else
							{
								// A job that is not pending needs only a matching dependency end
								// newer than its own last end.
								next_result = true;
							}
						} else {
							next_result = false;
						}
					} else {
						next_result = false;
					}
				}
				else next_result = false;

				result &= next_result;
			}
		}

		return result;
	}

	// Today's date at the job's scheduled HH:MM start time
	static Calendar startCalendar(JobDef jd)
	{
		Calendar now = Calendar.getInstance();
		Calendar sched = Calendar.getInstance();

		// `start_time` is read as "HH:MM", with the hour in characters 0–1 and the minute in 3–4;
		// "07:30" gives 7 and 30. `Calendar.set` leaves the milliseconds at the current time's
		// value.
		int hour = Integer.parseInt(jd.start_time.substring(0, 2));
		int min = Integer.parseInt(jd.start_time.substring(3, 5));

		sched.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hour, min, 0);

		return sched;
	}

	/**
	 * True only when the poll loop has recorded a start for this job after today's scheduled
	 * start, and that scheduled start falls after the job's creation. It is false when no start
	 * was recorded.
	 */
	private static boolean wasStartedSince(JobDef jd)
	{
		return isStartDue((Calendar)lastStartTimes.get(jd.name), jd);
	}

	// True when the given time is after today's scheduled start, which itself is after the job was created
	private static boolean isStartDue(Calendar last_start, JobDef jd)
	{
		boolean result = false;

		// With no recorded time the answer is false.
		if (last_start != null)
		{
			Calendar sched_start = startCalendar(jd);
			if (last_start.after(sched_start))
			{
				Calendar created = Calendar.getInstance();
				created.setTime(jd.created);
				// A job created at 10:00 with a start time of 08:00 gets false all of that day,
				// because today's 08:00 is not after its creation.
				if (sched_start.after(created)) {
					result = true;
				}
			}
		}
		return result;
	}

	// True during the first three seconds of each minute, so alerts fire once per minute
	static boolean isWithinSyncWindow()
	{
		Calendar now = Calendar.getInstance();

		// For example, at 12:00:02.500 the offset is 2500 ms, which is at most 3000, so the check
		// is true; at 12:00:03.001 it is false.
		return now.get(Calendar.SECOND) * 1000 + now.get(Calendar.MILLISECOND) <= 3000L;
	}

	/**
	 * Broadcasts the given timestamp together with the current polling flag to all GUI streams;
	 * synchronized on the server instance.
	 */
	public final synchronized void heartbeat(long timestamp) {
		sender.send(new ServerHBMsg("server", "thmp", timestamp, this.polling));
	}

	/**
	 * Removes the registration only when this exact stream is still the one registered for its
	 * address, so a failing old stream cannot remove a newer login from the same address.
	 */
	private static void releaseClient(StreamID sid)
	{
		if (sid.equals(ClientRegistry.getStream(sid.getAddress())))
			ClientRegistry.remove(sid.getAddress());
	}

	@Override
	public final void onConnected(StreamID sid) {
		LOG.info("Connected to client = '" + sid + "'");
	}

	@Override
	public final void onReconnected(StreamID sid) {
		LOG.info("Reconnected to client = '" + sid + "'");
	}

	@Override
	public final void onIOFailed(StreamID sid) {
		LOG.info("IO failure from/to client = '" + sid + "'");
		// I/O failures and timeouts both end the client's registration; connects and reconnects
		// are only logged.
		releaseClient(sid);
	}

	@Override
	public final void onTimeout(StreamID sid) {
		LOG.info("Lost connection to client = '" + sid + "'");
		releaseClient(sid);
	}

	/**
	 * Closes the database connection only if startup opened it, then shuts the database down; any
	 * failure is only logged.
	 */
	@Override
	public final void cleanUp()
	{
		try
		{
			if (dbConnection != null)
				dbConnection.close();
			JDBCUtil.shutdown(props);
		} catch (Exception e) {
			LOG.warning(e.getMessage());
		}
	}

	// Scheduler loop: every three seconds starts, pends and alerts on jobs while polling is enabled
	static void pollJobs(Server srv) {
		try {
			while (true) {
				// While paused, each pass does nothing but the three-second sleep.
				if (srv.polling) {
					ArrayList defs = jobDefCache.getJobDefs();
					for (int idx = 0; idx < defs.size(); idx++) {
						JobDef jd = (JobDef) defs.get(idx);
						JobState js;
						// A fault in one job's pass is logged; the other jobs and later passes go on.
						try {
						// The labeled block lets `break schedule` skip the rest of the scheduling
						// decision while still running the overrun and failure alert checks below.
						schedule: {
							// Only REDY, PEND, SUCC and FAIL jobs are considered for scheduling;
							// every other state goes straight to the alert checks.
							if ((js = jobStateCache.getState(jd.name)).state.equals("REDY") || js.state.equals("PEND")
									|| js.state.equals("SUCC") || js.state.equals("FAIL")) {
								if (jd.on_demand) {
									// An on-demand job starts only when it has dependencies, all
									// of them are satisfied, every one ended after this job last
									// ended, and none is DEAC. The `depsNewer` loop lets a DEAC
									// dependency through, but the `allActive` loop then blocks it.
									// An on-demand job with no dependencies is never started here.
									if (jd.deps != null && jd.deps.size() != 0 && depsSatisfied(jd)) {
										// each dependency must be deactivated or have ended after this job
										boolean depsNewer = true;
										for (int j = 0; j < jd.deps.size(); j++) {
											JobDef dep = jobDefCache.getJobDef(((Dependency) jd.deps.get(j)).job);
											if (dep == null) {
												depsNewer = false;
											} else {
												depsNewer &= jobStateCache.getStateCode(dep.name).equals("DEAC")
														|| jobStateCache.getState(dep.name).last_end.after(jobStateCache.getState(jd.name).last_end);
											}
										}
										if (depsNewer) {
											boolean allActive = true;
											for (int j = 0; allActive && j < jd.deps.size(); j++) {
												JobDef dep = jobDefCache.getJobDef(((Dependency) jd.deps.get(j)).job);
												allActive &= !jobStateCache.getStateCode(dep.name).equals("DEAC");
											}
											if (allActive) {
												commandQueue.enqueue(new CommRequestMsg("server", "strt", jd.name));
											}
										}
									}
								} else if (js.state.equals("PEND")) {
									// `&&` binds tighter than `||`, so a pending job also stays
									// pending, without any dependencies, once it has been started
									// since today's scheduled start.
									if (jd.deps != null && jd.deps.size() != 0 && !depsSatisfied(jd) || wasStartedSince(jd)) {
										long waited;
										// The wait is counted in whole minutes since the pending
										// state was created. For example, with `max_delay` 10 and
										// an interval of 5, late alerts fire at minutes 10, 15, 20
										// and so on, and only inside the sync window.
										if (isWithinSyncWindow() && ((waited = (System.currentTimeMillis() - js.created.getTime())
												/ 60000L) >= jd.max_delay && (waited - jd.max_delay) % alerter.getInterval() == 0L)) {
											alerter.late(jd);
										}
									} else {
										commandQueue.enqueue(new CommRequestMsg("server", "strt", jd.name));
										lastStartTimes.put(jd.name, Calendar.getInstance());
									}
								} else {
									// A time-scheduled REDY, SUCC or FAIL job is considered only
									// when today is not in its holiday calendar (or it has none),
									// today's weekday is enabled, and its last end is before
									// today's start time. `days` is indexed from Sunday as 0,
									// because `DAY_OF_WEEK` starts at 1.
									Calendar lastBeg = Calendar.getInstance();
									lastBeg.setTime(jobStateCache.getState(jd.name).last_beg);
									Calendar lastEnd = Calendar.getInstance();
									lastEnd.setTime(jobStateCache.getState(jd.name).last_end);
									Calendar sched = startCalendar(jd);
									Calendar now = Calendar.getInstance();
									Calendar created = Calendar.getInstance();
									created.setTime(jd.created);
									Calendar stateCreated = Calendar.getInstance();
									stateCreated.setTime(js.created);
									HolCal hc;
									if (((hc = holCalCache.getCopy(jd.hol_name)) == null
											|| !hc.days.contains(new SimpleDate(now)))
											&& jd.days[now.get(Calendar.DAY_OF_WEEK) - 1] && lastEnd.before(sched)) {
										Calendar midnight = Calendar.getInstance();
										midnight.set(Calendar.HOUR_OF_DAY, 0);
										midnight.set(Calendar.MINUTE, 0);
										midnight.set(Calendar.SECOND, 0);
										midnight.set(Calendar.MILLISECOND, 0);
										// not yet run today and the scheduled time has passed
										if (!(lastBeg.after(midnight) && lastEnd.after(lastBeg))
												&& now.after(sched)) {
											// If the current state began at or after the scheduled
											// time, only a REDY job created before that time may
											// go on, and only if no pend was recorded between its
											// last end and the state's creation. A state that
											// began before the scheduled time goes straight on.
											if (!stateCreated.before(sched)) {
												if (!js.state.equals("REDY") || !created.before(sched)) {
													break schedule;
												}
												boolean notPended = true;
												Calendar lastPend;
												if ((lastPend = (Calendar) lastPendTimes.get(js.name)) != null) {
													Calendar stateCreatedCal = Calendar.getInstance();
													stateCreatedCal.setTime(js.created);
													if (lastPend.after(lastEnd) && lastPend.before(stateCreatedCal)) {
														notPended = false;
													}
												}
												if (!notPended) {
													break schedule;
												}
											}
											// Skips the job when a pend was already recorded after
											// today's scheduled start.
											if (!isStartDue((Calendar) lastPendTimes.get(jd.name), jd)) {
												boolean hasFailDep = false;
												Iterator deps = jd.deps.iterator();
												while (deps.hasNext() && !hasFailDep) {
													if (((Dependency) deps.next()).state.equals("FAIL")) {
														hasFailDep = true;
													}
												}
												// A job with any dependency whose required state is
												// FAIL is started directly once those dependencies
												// are satisfied and it has not been started since.
												// Any other job is only pended, and the PEND branch
												// starts it on a later pass.
												if (hasFailDep) {
													if (depsSatisfied(jd) && !wasStartedSince(jd)) {
														commandQueue.enqueue(new CommRequestMsg("server", "strt", jd.name));
														lastStartTimes.put(jd.name, Calendar.getInstance());
													}
												} else {
													commandQueue.enqueue(new CommRequestMsg("server", "pend", jd.name));
													lastPendTimes.put(jd.name, Calendar.getInstance());
												}
											}
										}
									}
								}
							}
						}
						// Running time is measured in minutes since the RUNN state was created.
						// For example, with `limit` 60 and an interval of 15, overrun alerts fire
						// at 60, 75, 90 and so on.
						long running;
						if (js.state.equals("RUNN") && isWithinSyncWindow()
								&& (running = (System.currentTimeMillis() - js.created.getTime()) / 60000L) >= jd.limit
								&& (running - jd.limit) % alerter.getInterval() == 0L) {
							alerter.overrun(jd, running);
						}
						// A failure alert repeats when the minute of the hour differs from the
						// failure minute by a multiple of the interval. For example, a failure at
						// :07 with an interval of 10 alerts at :07, :17, …, :57.
						if (js.state.equals("FAIL") && isWithinSyncWindow() && Math.abs(Calendar.getInstance().get(Calendar.MINUTE)
								- js.created.getMinutes()) % alerter.getInterval() == 0L) {
							alerter.failed(jd, js);
						}
						} catch (Exception e) {
							// A fault in one job is logged with the job's name, and the pass
							// continues with the next job.
							LOG.warning(jd.name + ": " + e);
						}
					}
				}
				Thread.sleep(3000L);
			}
		} catch (Exception e) {
			// An exception outside the per-job catch, such as an interrupted sleep, ends the loop
			// for good.
			LOG.warning(e.toString());
		}
	}
}
