/*
 * Drives the server side of the job definition, job state, holiday calendar, batch date and group
 * caches on a fresh Derby database, and checks each change twice: in the message it broadcasts,
 * and after a reload from the database. Setup joins a server connection manager and a GUI
 * connection on this machine, then adds the server's stream for the GUI to the shared broadcaster,
 * so every cache's broadcast lands in atGui. All tests read that one queue strictly in order, so
 * each test must take every broadcast it causes, or the next test gets a message of the wrong
 * class.
 */
package com.valsaza.sypbatch.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valsaza.sypbatch.TestKeys;
import com.valsaza.sypbatch.common.BatchDate;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.SimpleDate;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.common.StreamWithParentName;
import com.valsaza.sypbatch.common.msg.BatchDateMsg;
import com.valsaza.sypbatch.common.msg.GUILoginMsg;
import com.valsaza.sypbatch.common.msg.HolCalMsg;
import com.valsaza.sypbatch.common.msg.JobStateMsg;
import com.valsaza.sypbatch.common.msg.JobUpdateMsg;
import com.valsaza.sypbatch.common.msg.StreamMsg;
import com.valsaza.sypbatch.server.JDBCUtil;

import rensalor.Broadcaster;
import rensalor.ClientConnectionManager;
import rensalor.ConnectionManager;
import rensalor.MsgWrapper;

/**
 * The server side of the five caches on a new Derby database, with a GUI connection registered
 * with their broadcaster.
 */
class ServerCachesTest {

	/**
	 * Connection settings, later also the database url and user; every cache in these tests is
	 * built from it.
	 */
	static Properties props = new Properties();
	/**
	 * One connection, opened in setUp and shared by every cache, reloads included.
	 */
	static JDBCUtil.DBConnection db;
	/**
	 * After setUp it holds only the GUI's stream, so each cache broadcast goes to that one
	 * connection.
	 */
	static Broadcaster broadcaster = new Broadcaster();
	/**
	 * What reaches the GUI, unwrapped, in arrival order; read only through next().
	 */
	static LinkedBlockingQueue<Object> atGui = new LinkedBlockingQueue<>();

	@BeforeAll
	static void setUp() throws Exception {
		TestKeys.localConnection(props, new File("cache-test/keystore"));

		// Collects what reaches the server, only so that the GUI's stream id can be taken from its
		// login.
		LinkedBlockingQueue<MsgWrapper> atServer = new LinkedBlockingQueue<>();
		ClientConnectionManager server = ClientConnectionManager.create(props);
		server.getInboundQueue().setListener(m -> atServer.add((MsgWrapper) m));
		server.getInboundQueue().startDispatch();
		server.listen(props, null, null);
		ConnectionManager gui = ConnectionManager.create(props);
		gui.connect(props, null, null);
		gui.getOutboundQueue().startDrainThread();
		gui.getInboundQueue().setListener(m -> atGui.add(((MsgWrapper) m).msg));
		gui.getInboundQueue().startDispatch();
		gui.getOutboundQueue().enqueue(new GUILoginMsg("gui", "logn"));
		// The wrapper of the GUI's login carries the server-side stream id; if nothing arrives in
		// ten seconds, poll gives null and setUp fails on sid.
		broadcaster.addStream(atServer.poll(10, TimeUnit.SECONDS).sid);

		File dir = new File("cache-test/db");
		// Removes an earlier run's database, deepest paths first so each directory is empty when
		// deleted, so that connect starts from nothing.
		if (dir.exists()) {
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
		props.setProperty("db.url", "jdbc:derby:cache-test/db");
		props.setProperty("db.user", "sypbatch");
		db = JDBCUtil.connect(props);
	}

	/**
	 * Waits up to ten seconds for the head of the queue: a timeout gives null, which fails at the
	 * caller's first field access, and a message of another class fails the cast instead of being
	 * skipped.
	 */
	static <T> T next(Class<T> type) throws InterruptedException {
		return type.cast(atGui.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void jobDefinitionsAreSavedRenamedWithTheirDependentsAndDeleted() throws Exception {
		JobDefCache cache = new JobDefCache(db, props, "server", broadcaster);
		cache.load();
		long before = System.currentTimeMillis();
		JobDef a = new JobDef("a");
		a.strm_id = StreamTreeRoot.ID;
		a.days[1] = true;
		a.created = new Timestamp(0);
		JobDef b = new JobDef("b");
		b.strm_id = StreamTreeRoot.ID;
		// b depends on a, so renaming a must carry over into b's dependency list.
		b.deps.add(new Dependency("a", "SUCC"));
		cache.saveJobDef(a);
		JobUpdateMsg msg = next(JobUpdateMsg.class);
		assertEquals("lodf", msg.action);
		assertTrue(msg.jd.created.getTime() >= before, "stamped now, or a GUI drops it");
		cache.saveJobDef(b);
		next(JobUpdateMsg.class);

		// A copy of a, so a2 keeps days[1] and every other field; only the name changes.
		JobDef a2 = new JobDef(a);
		a2.name = "a2";
		cache.changeJobDef("a", a2);
		msg = next(JobUpdateMsg.class);
		assertEquals("updf", msg.action);
		assertEquals("a", msg.old_name);

		// the map is static: loading another cache from the database reloads this one too
		new JobDefCache(db, props, "server", broadcaster).load();
		assertNull(cache.getJobDef("a"));
		assertTrue(cache.getJobDef("a2").days[1]);
		// Read back from the database as "a2": changeJobDef also rewrote the dependents it stored.
		assertEquals("a2", ((Dependency) cache.getJobDef("b").deps.get(0)).job);

		cache.deleteJobDef("b");
		assertEquals("dldf", next(JobUpdateMsg.class).action);
		new JobDefCache(db, props, "server", broadcaster).load();
		assertNull(cache.getJobDef("b"));
	}

	@Test
	void jobStatesKeepTheirRunTimesAndDeleteBackToReady() throws Exception {
		JobStateCache cache = new JobStateCache(db, props, "server", broadcaster);
		cache.load();
		// A job with no stored state reads as REDY.
		assertEquals("REDY", cache.getStateCode("j"));
		cache.setState("j", "RUNN");
		JobStateMsg running = next(JobStateMsg.class);
		// On RUNN the start time is the state's own created time and the end is the zero
		// timestamp; FAIL then keeps that start and sets the end to its own created time.
		assertEquals(running.js.created, running.js.last_beg);
		assertEquals(new Timestamp(0), running.js.last_end);
		cache.setState("j", "FAIL");
		JobStateMsg failed = next(JobStateMsg.class);
		assertEquals(running.js.last_beg, failed.js.last_beg);
		assertEquals(failed.js.created, failed.js.last_end);

		// A second cache loaded from the database shows the times were stored, not only broadcast.
		JobStateCache reloaded = new JobStateCache(db, props, "server", broadcaster);
		reloaded.load();
		assertEquals("FAIL", reloaded.getStateCode("j"));
		assertEquals(failed.js.last_beg, reloaded.getState("j").last_beg);
		assertEquals(failed.js.last_end, reloaded.getState("j").last_end);

		// Deleting through one cache and reloading the other shows the row is gone: j reads as
		// REDY again, like a job never set.
		reloaded.setState("j", "DELE");
		assertEquals("dlst", next(JobStateMsg.class).action);
		cache.load();
		assertEquals("REDY", cache.getStateCode("j"));
	}

	@Test
	void holidayCalendarsAreReplacedWholeAndDeleted() throws Exception {
		HolCalCache cache = new HolCalCache(db, props, "server", broadcaster);
		cache.load();
		HolCal cal = new HolCal("xmas");
		cal.days.add(new SimpleDate(2025, 12, 25));
		// Saving again under the same name replaces the day list whole: the reload has only the
		// 2026 day, not both.
		cache.saveCal(cal);
		assertEquals("uphc", next(HolCalMsg.class).action);
		cal = new HolCal("xmas");
		cal.days.add(new SimpleDate(2026, 12, 25));
		cache.saveCal(cal);
		next(HolCalMsg.class);

		HolCalCache reloaded = new HolCalCache(db, props, "server", broadcaster);
		reloaded.load();
		assertEquals(cal.days, reloaded.getCopy("xmas").days);

		reloaded.deleteCal("xmas");
		assertEquals("dlhc", next(HolCalMsg.class).action);
		cache.load();
		assertNull(cache.getCopy("xmas"));
	}

	@Test
	void batchDatesAreAddedRenamedAndDeleted() throws Exception {
		BatchDateCache cache = new BatchDateCache(db, props, "server", broadcaster);
		cache.load();
		// Dates are whole days in milliseconds: 86400000 is one day after the epoch, and the
		// change below moves to two.
		cache.insertDate(new BatchDate("eod", new Date(86400000L), "first"));
		assertEquals("adbd", next(BatchDateMsg.class).action);
		// The change renames eod to eod2; the reload finds exactly one entry, so the old row was
		// replaced, not kept beside the new one.
		cache.changeDate("eod", new BatchDate("eod2", new Date(2 * 86400000L), "second"));
		BatchDateMsg msg = next(BatchDateMsg.class);
		assertEquals("upbd", msg.action);
		assertEquals("eod", msg.orig_name);

		BatchDateCache reloaded = new BatchDateCache(db, props, "server", broadcaster);
		reloaded.load();
		HashMap dates = reloaded.getSnapshot().getData();
		assertEquals(1, dates.size());
		BatchDate bd = (BatchDate) dates.get("eod2");
		assertEquals(2 * 86400000L, bd.date.getTime());
		assertEquals("second", bd.memo);

		reloaded.deleteDate("eod2", bd);
		assertEquals("dlbd", next(BatchDateMsg.class).action);
		cache.load();
		assertTrue(cache.getSnapshot().getData().isEmpty());
	}

	@Test
	void groupsGetDistinctIdsAndAGuiReloadForgetsDeletedOnes() throws Exception {
		StreamCache cache = new StreamCache(db, props, "server", broadcaster);
		cache.load();
		// Ids come from the cache: each insert's broadcast carries the new id, distinct from the
		// others and from the root's.
		cache.insertStream(new Stream("g1", StreamTreeRoot.ID));
		Stream g1 = next(StreamMsg.class).s;
		cache.insertStream(new Stream("g2", g1.id));
		Stream g2 = next(StreamMsg.class).s;
		assertNotEquals(g1.id, g2.id);
		assertNotEquals(StreamTreeRoot.ID, g1.id);
		g2.name = "g2b";
		cache.changeStream(g2);
		assertEquals("upds", next(StreamMsg.class).action);

		// A GUI-side cache, filled from a snapshot taken while g2b still exists.
		StreamCache gui = new StreamCache();
		gui.load(cache.getSnapshot());
		cache.deleteStream(g2);
		assertEquals("dels", next(StreamMsg.class).action);

		StreamCache reloaded = new StreamCache(db, props, "server", broadcaster);
		reloaded.load();
		assertNull(reloaded.getStream("g2b"));
		assertEquals(StreamTreeRoot.ID, reloaded.getStream("ALL").id);
		// Export data names the parent instead of giving its id: g1, under the root, shows ALL.
		assertEquals("ALL", ((StreamWithParentName) reloaded.getExportData().getData().get("g1")).parent);
		reloaded.insertStream(new Stream("g3", g1.id));
		// g2 is deleted, yet g3 gets a higher id, so a freed id is not handed out again after a
		// reload.
		assertTrue(next(StreamMsg.class).s.id > g2.id, "ids are not given twice");

		// Loading a newer snapshot replaces the GUI cache's groups rather than merging: g2b,
		// present before, is gone, and g1 keeps its id.
		gui.load(reloaded.getSnapshot());
		assertNull(gui.getStream("g2b"));
		assertEquals(g1.id, gui.getStream("g1").id);
	}
}
