package com.valsaza.sypbatch.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The bodies of the stored procedures declared in schema.sql. Derby runs them on the caller's
 * connection, so unqualified names are in the caller's schema.
 */
public class DBProcedures {

	private static Connection current() throws SQLException {
		return DriverManager.getConnection("jdbc:default:connection");
	}

	/**
	 * One row per finished run of the job, latest first: job_start, job_finish, duration in
	 * seconds, result and state.
	 */
	public static void selectRuns(String name, ResultSet[] rows) throws SQLException {
		PreparedStatement ps = current().prepareStatement(
				"SELECT job_start, updated AS job_finish, {fn TIMESTAMPDIFF(SQL_TSI_SECOND, job_start, updated)} AS duration,"
				+ " result, state FROM run_log WHERE name = ? ORDER BY updated DESC");
		ps.setString(1, name);
		rows[0] = ps.executeQuery();
	}

	/**
	 * Records a finished run under (name, state, updated); its start is the job state's last_beg.
	 */
	public static void setLog(String name, String state, Timestamp updated, int result,
			String stderr, String stdout, String oserr) throws SQLException {
		PreparedStatement ps = current().prepareStatement(
				"INSERT INTO run_log (name, state, updated, result, job_start, stderr, stdout, oserr)"
				+ " VALUES (?, ?, ?, ?, (SELECT last_beg FROM job_state WHERE name = ?), ?, ?, ?)");
		ps.setString(1, name);
		ps.setString(2, state);
		ps.setTimestamp(3, updated);
		ps.setInt(4, result);
		ps.setString(5, name);
		ps.setString(6, stderr);
		ps.setString(7, stdout);
		ps.setString(8, oserr);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * The column log holds the run's stderr, stdout or oserr, as type asks.
	 */
	public static void getLog(String name, String state, Timestamp updated, String type,
			ResultSet[] rows) throws SQLException {
		PreparedStatement ps = current().prepareStatement(
				"SELECT CASE CAST(? AS VARCHAR(8)) WHEN 'stderr' THEN stderr WHEN 'stdout' THEN stdout ELSE oserr END AS log"
				+ " FROM run_log WHERE name = ? AND state = ? AND updated = ?");
		ps.setString(1, type);
		ps.setString(2, name);
		ps.setString(3, state);
		ps.setTimestamp(4, updated);
		rows[0] = ps.executeQuery();
	}

	/**
	 * One row, column max_id: the highest group id given so far.
	 */
	public static void getMaxStreamId(ResultSet[] rows) throws SQLException {
		rows[0] = current().prepareStatement("SELECT id AS max_id FROM stream_counter").executeQuery();
	}

	public static void updateStreamCounter(int id) throws SQLException {
		PreparedStatement ps = current().prepareStatement("UPDATE stream_counter SET id = ?");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();
	}
}
