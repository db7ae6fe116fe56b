/*
 * Writes a finished run as the server does, restarts the Derby database, then checks that the run
 * shows in the history query with its times, duration, result and state, and that each of its logs
 * is found under the run's own time.
 */
package com.valsaza.sypbatch.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.valsaza.sypbatch.cache.JobStateCache;
import com.valsaza.sypbatch.common.JobState;

import rensalor.Broadcaster;

class JDBCUtilTest {

	@Test
	void aRunLogStoredBeforeARestartIsFoundInTheHistoryAndByItsKey() throws Exception {
		File dir = new File("jdbc-test/db");
		// With the old database gone, connect creates it, which needsReindex reports as false.
		if (dir.exists()) {
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
		Properties props = new Properties();
		props.setProperty("db.url", "jdbc:derby:jdbc-test/db");
		props.setProperty("db.user", "sypbatch");
		JDBCUtil.DBConnection db = JDBCUtil.connect(props);
		assertFalse(db.needsReindex(), "created now");

		// as Server records a finished run: the state first, then set_log under its created time
		JobStateCache states = new JobStateCache(db, props, "server", new Broadcaster());
		states.load();
		// The sleep puts FAIL more than a second after RUNN, so the run's stored duration reads
		// back as 1.
		states.setState("j", "RUNN");
		Thread.sleep(1100);
		states.setState("j", "FAIL");
		JobState js = states.getState("j");
		// Keyed by the procedures' parameter names; updated_ is the FAIL state's created time,
		// which the logs are stored under.
		HashMap values = new HashMap();
		values.put("name_", "j");
		values.put("state_", js.state);
		values.put("updated_", js.created);
		values.put("result_", Integer.valueOf(3));
		values.put("stderr_", "err");
		values.put("stdout_", "out");
		values.put("oserr_", "os");
		JDBCUtil.StoredProc.prepare(db, "sypbatch.set_log", new ArrayList(Arrays.asList(
				"name_", "state_", "updated_", "result_", "stderr_", "stdout_", "oserr_")), false).execute(values);
		// Closing, shutting down and connecting again stands for a server restart; the database
		// now exists, so needsReindex is true.
		db.close();
		JDBCUtil.shutdown(props);

		db = JDBCUtil.connect(props);
		assertTrue(db.needsReindex(), "existed before");
		JDBCUtil.StoredProc runs = JDBCUtil.StoredProc.prepare(db, "sypbatch.select_runs",
				new ArrayList(Arrays.asList("name_")), true);
		runs.clear();
		runs.execute(values);
		ResultSet rs = runs.getResultSet();
		assertTrue(rs.next());
		assertEquals(js.last_beg, rs.getTimestamp("job_start"));
		assertEquals(js.last_end, rs.getTimestamp("job_finish"));
		assertEquals(1L, rs.getLong("duration"));
		assertEquals(3, rs.getInt("result"));
		assertEquals("FAIL", rs.getString("state"));
		assertFalse(rs.next());

		JDBCUtil.StoredProc log = JDBCUtil.StoredProc.prepare(db, "sypbatch.get_log",
				new ArrayList(Arrays.asList("name_", "state_", "updated_", "type_")), true);
		// Each log type finds its own text under the same name, state and time.
		String[][] expected = { { "stderr", "err" }, { "stdout", "out" }, { "oserr", "os" } };
		for (String[] typeAndLog : expected) {
			values.put("type_", typeAndLog[0]);
			log.clear();
			log.execute(values);
			rs = log.getResultSet();
			assertTrue(rs.next());
			assertEquals(typeAndLog[1], rs.getString("log"));
		}
		values.put("updated_", js.last_beg);
		log.clear();
		log.execute(values);
		assertFalse(log.getResultSet().next(), "only the run's own time finds it");
		db.close();
		JDBCUtil.shutdown(props);
	}
}
