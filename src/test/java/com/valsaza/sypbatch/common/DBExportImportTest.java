/*
 * Round-trips sample job, calendar and group data through exportToXML and importFromXML and
 * compares every public field the file keeps, checks that filterJobs keeps only the named jobs,
 * and repeats the round trip in a child JVM whose default charset is US-ASCII, so that non-ASCII
 * text must survive whatever the platform charset.
 */
package com.valsaza.sypbatch.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valsaza.sypbatch.common.msg.HCCData;
import com.valsaza.sypbatch.common.msg.JDCData;
import com.valsaza.sypbatch.common.msg.SCData;

/** Runs in target/test-run, where exportToXML writes and importFromXML finds schema/. */
class DBExportImportTest {

	// whole seconds: the file keeps no milliseconds
	static final Timestamp T = new Timestamp(1700000000000L);
	/**
	 * One non-ASCII character, so the round trips show whether it comes back unchanged.
	 */
	static final String DESC = "d\u00e9";

	@BeforeAll
	static void schema() throws Exception {
		// Copies the schema from the project directory, given by the basedir property, into
		// schema/ here, replacing an earlier copy.
		Files.createDirectories(Path.of("schema"));
		Files.copy(Path.of(System.getProperty("basedir"), "schema", "job2do_data.xsd"), Path.of("schema", "job2do_data.xsd"),
				StandardCopyOption.REPLACE_EXISTING);
	}

	static JobDefWithStreamName job(String name, String desc, String group, Dependency... deps) {
		return new JobDefWithStreamName(new JobDef(name, 1, desc, "m1", "run " + name, new boolean[] {true, false, true, false, false, false, true},
				"08:30", 10, 20, false, "cal", "ops@example.org", "", "", new ArrayList<>(List.of(deps)), new Timestamp(T.getTime())), group);
	}

	/**
	 * j1 lies in g2 and depends on j2; g2's parent is g1 both by id, 7, and by name, while g1 has
	 * parent id 0 and no parent name.
	 */
	static DBExportImport sample() {
		HashMap<String, Object> jobs = new HashMap<>();
		jobs.put("j1", job("j1", DESC, "g2", new Dependency("j2", "DONE")));
		jobs.put("j2", job("j2", "", "g1"));
		HashMap<String, Object> cals = new HashMap<>();
		cals.put("cal", new HolCal("cal", new ArrayList<>(List.of(new SimpleDate(2024, 12, 25))), new Timestamp(T.getTime())));
		HashMap<String, Object> groups = new HashMap<>();
		groups.put("g1", new StreamWithParentName(new Stream(7, "g1", 0, new Timestamp(T.getTime()))));
		groups.put("g2", new StreamWithParentName(new Stream(8, "g2", 7, new Timestamp(T.getTime())), "g1"));
		return new DBExportImport(new JDCData(11L, jobs), new HCCData(12L, cals), new SCData(13L, groups));
	}

	/** Every public field the file keeps (not the ids) comes back equal, in the same class. */
	static void assertSameData(Map<?, ?> expected, Map<?, ?> actual) throws Exception {
		assertEquals(expected.keySet(), actual.keySet());
		for (Object key : expected.keySet()) {
			Object e = expected.get(key), a = actual.get(key);
			assertEquals(e.getClass(), a.getClass());
			// Reflection takes every public instance field, so no field is left out by hand;
			// deepEquals also compares the days array element by element.
			for (Field f : e.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Set.of("strm_id", "id", "parent_id").contains(f.getName())) {
					assertTrue(Objects.deepEquals(f.get(e), f.get(a)), key + "." + f.getName() + ": " + f.get(a));
				}
			}
		}
	}

	@Test
	void exportThenImportGivesBackTheSameData() throws Exception {
		DBExportImport out = sample();
		DBExportImport in = DBExportImport.importFromXML(out.exportToXML("roundtrip"));

		assertEquals(11L, in.getJobData().getTime());
		assertSameData(out.getJobData().getData(), in.getJobData().getData());
		assertEquals(DESC, ((JobDef) in.getJobData().getData().get("j1")).desc);
		assertSameData(out.getHolCalData().getData(), in.getHolCalData().getData());
		assertSameData(out.getStreamData().getData(), in.getStreamData().getData());
	}

	@Test
	void filterKeepsExactlyTheNamedJobs() {
		DBExportImport data = sample();
		// "nosuch" names no job and is ignored: only j1 is kept and counted.
		data.filterJobs(new ArrayList<>(List.of("j1", "nosuch")));

		assertEquals(1, data.getJobCount());
		assertEquals(Set.of("j1"), data.getJobData().getData().keySet());
	}

	/** The file is UTF-8 whatever the platform charset: the round trip again, in a US-ASCII JVM. */
	@Test
	void roundTripKeepsNonAsciiUnderAnAsciiDefault() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs this class's main in a new JVM with the same class path and file.encoding set to
		// US-ASCII; only its exit code comes back.
		Process p = new ProcessBuilder(java, "-Dfile.encoding=US-ASCII", "-cp", System.getProperty("java.class.path"),
				DBExportImportTest.class.getName()).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	/**
	 * Entry point of that child JVM: exits 0 only if j1's description returns equal to DESC.
	 */
	public static void main(String[] args) throws Exception {
		DBExportImport in = DBExportImport.importFromXML(sample().exportToXML("ascii"));
		System.exit(DESC.equals(((JobDef) in.getJobData().getData().get("j1")).desc) ? 0 : 1);
	}
}
