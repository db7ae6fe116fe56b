/*
 * Starts the whole server in this JVM on a new database and key store, with a test SMTP server for
 * alerts, and talks to it over TLS through Peer as a GUI and a job client would. One job client
 * logs in once for the class; each test gets a new logged-in GUI and checks replies, the
 * broadcasts sent to that GUI and what the job client receives. Peer.next keeps the messages it
 * skips for later reads, so a test can wait for one broadcast among many and still read the others
 * afterwards.
 */
package com.valsaza.sypbatch.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valsaza.sypbatch.Peer;
import com.valsaza.sypbatch.TestKeys;
import com.valsaza.sypbatch.common.BatchDate;
import com.valsaza.sypbatch.common.DBExportImport;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.JobDefWithStreamName;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamWithParentName;
import com.valsaza.sypbatch.common.msg.*;


/**
 * Each job of the server through its own start, message handler and threads: a console server on
 * 127.0.0.1, a GUI and a job client talking to it as the programs do.
 */
class ServerTest {

	static final int PORT = 33133;
	/**
	 * Set by TestKeys.freshServer; each Peer needs it to open the server's key store.
	 */
	static String password;
	/**
	 * Receives the alert mail checked in the run test.
	 */
	static GreenMail mail;
	static Peer client;
	Peer gui;
	/**
	 * The group snapshot read at GUI login; the other snapshots stay buffered in the GUI's Peer.
	 */
	StreamCacheInitMsg groups;

	/**
	 * Connects from the given loopback address, so the server can tell machines apart by address.
	 */
	static Peer peer(String local) throws Exception {
		return new Peer(PORT, ".svr_jar_keystore", password, local);
	}

	static ClientLoginReplyMsg.LoginErr login(Peer p) throws Exception {
		ClientLoginMsg login = new ClientLoginMsg();
		login.proc = "client";
		login.action = "logn";
		p.send(login);
		return p.next(ClientLoginReplyMsg.class).err;
	}

	@BeforeAll
	static void start() throws Exception {
		// Comes first: it clears serverdb and makes the key store both the server and the peers
		// open.
		password = TestKeys.freshServer();
		mail = new GreenMail(new ServerSetup(33125, "127.0.0.1", "smtp"));
		mail.start();

		Server.main(new String[] { "-c" });

		client = peer("127.0.0.1");
		assertEquals(ClientLoginReplyMsg.LoginErr.OK, login(client));
	}

	/** A GUI of its own for each test, logged in, so that no test reads what another left. */
	@BeforeEach
	void guiLogin() throws Exception {
		gui = peer("127.0.0.1");
		gui.send(new GUILoginMsg("gui", "logn"));
		// Waiting for the group snapshot also shows the login took; the other snapshots stay in
		// the Peer for the snapshot test.
		groups = gui.next(StreamCacheInitMsg.class);
	}

	@AfterEach
	void guiLogout() throws Exception {
		gui.close();
	}

	/**
	 * Runs every day at 00:00 on localhost with command echo and the name; the scheduler test
	 * turns on_demand off for the jobs it wants scheduled.
	 */
	static JobDef job(String name) {
		JobDef jd = new JobDef(name, 1, "", "localhost", "echo " + name, new boolean[] { true, true, true, true, true, true, true },
				"00:00", 1440, 30, true, "", "ops@example.org", "", "", new ArrayList(), new Timestamp(System.currentTimeMillis()));
		return jd;
	}

	/**
	 * Waits for the ok reply, then for the lodf broadcast of this very job, skipping any other
	 * message.
	 */
	void load(JobDef jd) throws Exception {
		gui.send(new JobDefMsg("gui", "load", jd));
		assertEquals("ok", gui.next(ReplyMsg.class).reply);
		gui.next(JobUpdateMsg.class, m -> m.action.equals("lodf") && m.jd.name.equals(jd.name));
	}

	JobStateMsg stateOf(String job, String state, long seconds) throws Exception {
		return gui.next(JobStateMsg.class, m -> m.js.name.equals(job) && m.js.state.equals(state), seconds);
	}

	JobStateMsg stateOf(String job, String state) throws Exception {
		return stateOf(job, state, 10);
	}

	/**
	 * Matches by substring, so an error reply can be checked by its start; the full reply is shown
	 * on failure.
	 */
	void reply(Peer p, String expected) throws Exception {
		String reply = p.next(ReplyMsg.class).reply;
		assertTrue(reply.contains(expected), reply);
	}

	@Test
	void guiLoginGetsTheFiveSnapshots() throws Exception {
		assertNotNull(gui.next(JobDefCacheInitMsg.class).data);
		assertNotNull(gui.next(JobStateCacheInitMsg.class).data);
		assertNotNull(gui.next(HolCalCacheInitMsg.class).data);
		assertNotNull(gui.next(BatchDateCacheInitMsg.class).data);
		// The group map is keyed by id here; 1 holds the root, ALL.
		assertEquals("ALL", ((Stream) groups.data.getData().get(1)).name);
	}

	@Test
	void jobDefinitionsAreLoadedRenamedAndDeleted() throws Exception {
		load(job("j1"));
		stateOf("j1", "REDY");
		JobDef renamed = job("j1b");
		renamed.desc = "renamed";
		// The updf request names the old job, j1, and carries the new definition under j1b.
		gui.send(new JobUpdateMsg("gui", "updf", "j1", renamed));
		reply(gui, "ok");
		assertEquals("j1", gui.next(JobUpdateMsg.class, m -> m.action.equals("updf")).old_name);
		gui.send(new JobDefMsg("gui", "dele", renamed));
		reply(gui, "ok");
		assertEquals("j1b", gui.next(JobUpdateMsg.class, m -> m.action.equals("dldf")).jd.name);
		// A definition with an empty name is refused with a reply.
		gui.send(new JobDefMsg("gui", "dele", job("")));
		reply(gui, "No job name");
	}

	@Test
	void manualActionsFollowTheStateMachine() throws Exception {
		load(job("acts"));
		// Each pair is an action and the state it leads to; null means the action is refused in
		// the current state, with a reply holding "cannot" and the action. From REDY: susp gives
		// SUSP, reac is refused, unsu returns to REDY, deac gives DEAC, kill is refused, reac
		// returns to REDY, pend gives PEND, unsu is refused, rset returns to REDY and succ is
		// refused.
		String[][] steps = { { "susp", "SUSP" }, { "reac", null }, { "unsu", "REDY" }, { "deac", "DEAC" }, { "kill", null },
				{ "reac", "REDY" }, { "pend", "PEND" }, { "unsu", null }, { "rset", "REDY" }, { "succ", null } };
		for (String[] step : steps) {
			gui.send(new ActionRequestMsg("gui", step[0], "acts"));
			if (step[1] == null) {
				reply(gui, "cannot " + step[0]);
			} else {
				reply(gui, "ok");
				stateOf("acts", step[1]);
			}
		}
		gui.send(new ActionRequestMsg("gui", "dele", "acts"));
		reply(gui, "ok");
		gui.next(JobUpdateMsg.class, m -> m.action.equals("dldf") && m.jd.name.equals("acts"));
	}

	@Test
	void startAckAndFailedResultAreStoredAndAlertedThenKill() throws Exception {
		JobDef jd = job("runner");
		// The server puts today's date, written yyyyMMdd, in place of __YYYYMMDD__ before sending
		// the command.
		jd.comm = "run __YYYYMMDD__";
		load(jd);
		gui.send(new CommRequestMsg("gui", "strt", "runner"));
		// The command reaches the job client before the GUI's reply is read; the job stays in WSTR
		// until the client answers akst.
		CommMsg cmd = client.next(CommMsg.class);
		assertEquals("run " + new SimpleDateFormat("yyyyMMdd").format(new Date()), cmd.comm);
		reply(gui, "ok");
		stateOf("runner", "WSTR");
		CommAckMsg ack = new CommAckMsg();
		ack.proc = "client";
		ack.action = "akst";
		ack.job = "runner";
		client.send(ack);
		stateOf("runner", "RUNN");

		CommResultMsg result = new CommResultMsg();
		result.proc = "client";
		result.action = "rply";
		result.job = "runner";
		// A result of 3 ends the job in FAIL and sends one alert to the job's mail address.
		result.result = 3;
		result.stdout = "it's out";
		result.stderr = "err";
		result.oserr = "";
		client.send(result);
		JobStateMsg failed = stateOf("runner", "FAIL");
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertEquals("ops@example.org", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());

		// Logs are looked up by job, log type, state and the end time from the FAIL broadcast.
		gui.send(new LogRequestMsg("gui", "glog", "runner", "stdout", "FAIL", failed.js.last_end));
		assertEquals("it's out", gui.next(LogReplyMsg.class).log);
		gui.send(new HistRequestMsg("gui", "hist", "runner"));
		Object[][] rows = gui.next(HistReplyMsg.class).data;
		assertEquals(1, rows.length);
		// Columns 3 and 4 of the history row hold the result and the state, as strings.
		assertEquals(List.of("3", "FAIL"), Arrays.asList(rows[0][3], rows[0][4]));

		// A second run; the ack object is reused, first as akst, then as akkl to confirm the kill,
		// which leaves the job DEAD.
		gui.send(new CommRequestMsg("gui", "strt", "runner"));
		client.next(CommMsg.class);
		client.send(ack);
		stateOf("runner", "RUNN");
		gui.send(new CommRequestMsg("gui", "kill", "runner"));
		assertEquals("kill", client.next(CommMsg.class).action);
		ack.action = "akkl";
		client.send(ack);
		stateOf("runner", "DEAD");
	}

	@Test
	void commandLineRequestStartsAJobWithoutReply() throws Exception {
		load(job("clijob"));
		try (Peer cli = peer("127.0.0.1")) {
			// A command-line request from a connection that never logged in starts the job; no
			// reply is awaited, so the command at the client and the WSTR broadcast show it took.
			cli.send(new CLRequestMsg("gui", "strt", "clijob"));
			assertEquals("clijob", client.next(CommMsg.class, m -> m.job.equals("clijob")).job);
			stateOf("clijob", "WSTR");
		}
	}

	@Test
	void exportJobSendsTheDataToTheClient() throws Exception {
		JobDef jd = job("export");
		// Naming this client class makes a start send a JobDataExportMsg, with job and group data,
		// as the job's command.
		jd.cli_class = "JobDataExportClientPlugin";
		load(jd);
		JobDef noCalendar = job("nocal");
		// A job with neither calendar nor mail address is still exported, with hol_name null.
		noCalendar.hol_name = noCalendar.email_addr = null;
		load(noCalendar);
		gui.send(new CommRequestMsg("gui", "strt", "export"));
		JobDataExportMsg msg = (JobDataExportMsg) client.next(CommMsg.class, m -> m.job.equals("export"));
		assertTrue(msg.jd.getData().get("export") instanceof JobDefWithStreamName);
		assertNull(((JobDef) msg.jd.getData().get("nocal")).hol_name);
		assertNotNull(msg.sd.getData().get("ALL"));
	}

	@Test
	void calendarsBatchDatesAndGroupsChange() throws Exception {
		// Each change is checked only in its broadcast to the GUI; replies not waited for stay
		// unread in this test's Peer.
		gui.send(new HolCalMsg("gui", "uphc", new HolCal("cal1")));
		reply(gui, "ok");
		gui.next(HolCalMsg.class, m -> m.action.equals("uphc") && m.hc.name.equals("cal1"));
		gui.send(new HolCalMsg("gui", "dlhc", new HolCal("cal1")));
		gui.next(HolCalMsg.class, m -> m.action.equals("dlhc"));

		gui.send(new BatchDateMsg("gui", "adbd", "bd1", new BatchDate("bd1", new Date(), "memo")));
		gui.next(BatchDateMsg.class, m -> m.action.equals("adbd"));
		gui.send(new BatchDateMsg("gui", "upbd", "bd1", new BatchDate("bd1", new Date(), "changed")));
		assertEquals("changed", gui.next(BatchDateMsg.class, m -> m.action.equals("upbd")).bd.memo);
		gui.send(new BatchDateMsg("gui", "dlbd", "bd1", new BatchDate("bd1")));
		gui.next(BatchDateMsg.class, m -> m.action.equals("dlbd"));

		// New groups under the root, id 1; the server gives each its own id, and the update below
		// moves sub under grp.
		gui.send(new StreamMsg("gui", "asnd", new Stream("grp", 1)));
		Stream grp = gui.next(StreamMsg.class, m -> m.action.equals("asnd") && m.s.name.equals("grp")).s;
		gui.send(new StreamMsg("gui", "asnd", new Stream("sub", 1)));
		Stream sub = gui.next(StreamMsg.class, m -> m.action.equals("asnd") && m.s.name.equals("sub")).s;
		assertNotEquals(grp.id, sub.id);
		sub.parent_id = grp.id;
		gui.send(new StreamMsg("gui", "upds", sub));
		assertEquals(grp.id, gui.next(StreamMsg.class, m -> m.action.equals("upds")).s.parent_id);
		gui.send(new StreamMsg("gui", "dels", sub));
		gui.next(StreamMsg.class, m -> m.action.equals("dels"));
	}

	@Test
	void pauseAndResumeReachEveryGuiAndTheHeartbeat() throws Exception {
		gui.send(new ServerPauseRequestMsg("gui", "paus"));
		gui.next(ReplyMsg.class, m -> m.reply.equals("paused"));
		gui.next(ServerHBMsg.class, m -> !m.polling);
		// An import of empty data; the heartbeat check below takes only heartbeats sent after the
		// import's reply.
		ImportRequestMsg nothing = new ImportRequestMsg();
		nothing.proc = "gui";
		nothing.action = "impo";
		nothing.jd = new JDCData(1L, new HashMap());
		nothing.hd = new HCCData(1L, new HashMap());
		nothing.sd = new SCData(1L, new HashMap());
		gui.send(nothing);
		reply(gui, "ok");
		long imported = System.currentTimeMillis();
		assertFalse(gui.next(ServerHBMsg.class, m -> m.time > imported).polling, "an import leaves the server paused");
		// Taken before the resume request, so a later heartbeat showing polling proves the resume.
		long resumed = System.currentTimeMillis();
		gui.send(new ServerResumeRequestMsg("gui", "resu"));
		assertEquals("resumed", gui.next(ReplyMsg.class, m -> m.reply.equals("resumed")).reply);
		gui.next(ServerHBMsg.class, m -> m.polling && m.time > resumed);
	}

	@Test
	void clientsBeyondTheTrialLimitAreRefusedAndHeartbeatsRelayed() throws Exception {
		// The heartbeat is relayed to the GUI with the machine named localhost, though the client
		// sent 127.0.0.1.
		client.send(new ClientHBMsg("client", "thmp", "127.0.0.1"));
		assertEquals("localhost", gui.next(ClientHBMsg.class).mach);
		try (Peer third = peer("127.0.0.3")) {
			try (Peer second = peer("127.0.0.2")) {
				assertEquals(ClientLoginReplyMsg.LoginErr.OK, login(second));
				assertEquals(ClientLoginReplyMsg.LoginErr.OVER_LIMIT, login(third));
			}
			// The second peer's place is freed only once the server sees its connection end; this
			// polls up to 50 times 100 ms, five seconds in all.
			for (int i = 0; i < 50 && ClientRegistry.isLoggedIn("127.0.0.2"); i++) Thread.sleep(100);
			assertEquals(ClientLoginReplyMsg.LoginErr.OK, login(third), "a closed connection frees its place");
		}
	}

	@Test
	void importAddsGroupsParentsFirstCalendarsAndDeactivatedJobs() throws Exception {
		// importFromXML needs the schema under schema/ in the working directory.
		Files.createDirectories(Path.of("schema"));
		Files.copy(Path.of(System.getProperty("basedir"), "schema", "job2do_data.xsd"), Path.of("schema", "job2do_data.xsd"),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		HashMap jobs = new HashMap(), cals = new HashMap(), streams = new HashMap();
		jobs.put("imp", new JobDefWithStreamName(job("imp"), "g2"));
		cals.put("cal", new HolCal("cal"));
		// g2's parent g1 lies under ALL; the data goes through an XML file first, so the request
		// carries what importFromXML reads back.
		streams.put("g2", new StreamWithParentName(new Stream(8, "g2", 7, now), "g1"));
		streams.put("g1", new StreamWithParentName(new Stream(7, "g1", 1, now), "ALL"));
		DBExportImport file = DBExportImport.importFromXML(new DBExportImport(new JDCData(1L, jobs), new HCCData(1L, cals),
				new SCData(1L, streams)).exportToXML("import_test"));
		ImportRequestMsg msg = new ImportRequestMsg();
		msg.proc = "gui";
		msg.action = "impo";
		msg.jd = file.getJobData();
		msg.hd = file.getHolCalData();
		msg.sd = file.getStreamData();
		gui.send(msg);
		// Parents come first: g1 is broadcast before g2, and g2's parent id is g1's new id.
		Stream g1 = gui.next(StreamMsg.class, m -> m.action.equals("asnd")).s;
		Stream g2 = gui.next(StreamMsg.class, m -> m.action.equals("asnd")).s;
		assertEquals(List.of("g1", "g2"), List.of(g1.name, g2.name));
		assertEquals(g1.id, g2.parent_id);
		gui.next(HolCalMsg.class, m -> m.hc.name.equals("cal"));
		// The imported job lands in the new g2 by id and comes in deactivated, DEAC; the ok reply
		// comes last.
		assertEquals(g2.id, gui.next(JobUpdateMsg.class, m -> m.jd.name.equals("imp")).jd.strm_id);
		stateOf("imp", "DEAC");
		reply(gui, "ok");
	}

	@Test
	void schedulerPendsAndStartsADueJobThenItsOnDemandDependent() throws Exception {
		// A scheduled job with days null is loaded beside the others; the test reaches its end
		// only if the scheduler still pends and starts due.
		JobDef noDays = job("nodays");
		noDays.on_demand = false;
		noDays.days = null;
		load(noDays);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		JobDef due = job("due");
		due.on_demand = false;
		// due starts at the next whole minute, written HH:mm: at 10:15:40 that is 10:16, twenty
		// seconds away, and never more than a minute, hence the 90-second wait for PEND.
		due.start_time = new SimpleDateFormat("HH:mm").format(next.getTime());
		load(due);
		JobDef after = job("after");
		after.deps.add(new Dependency("due", "SUCC"));
		load(after);

		stateOf("due", "PEND", 90);
		assertEquals("due", client.next(CommMsg.class, m -> m.job.equals("due")).job);
		CommAckMsg ack = new CommAckMsg();
		ack.proc = "client";
		ack.action = "akst";
		ack.job = "due";
		client.send(ack);
		CommResultMsg result = new CommResultMsg();
		result.proc = "client";
		result.action = "rply";
		result.job = "due";
		// No result is set and all output is empty; due ends SUCC, which lets after, left on
		// demand and depending on due's SUCC, be started within 15 seconds.
		result.stdout = result.stderr = result.oserr = "";
		client.send(result);
		stateOf("due", "SUCC");
		assertEquals("after", client.next(CommMsg.class, m -> m.job.equals("after"), 15).job);
	}
}
