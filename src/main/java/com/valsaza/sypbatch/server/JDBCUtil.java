package com.valsaza.sypbatch.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The server's embedded Derby database: connecting, shutting down and calling its stored
 * procedures. Tables and procedures live in the schema named by db.user.
 */
public class JDBCUtil {
	private static Logger logger = Logger.getLogger(JDBCUtil.class.getName());

	/**
	 * Connects with db.url as db.user. A new database (one without the schema's tables) gets
	 * the tables and procedures of schema.sql first.
	 */
	public static DBConnection connect(Properties props) throws SQLException, IOException {
		String user = props.getProperty("db.user");
		Properties info = new Properties();
		info.setProperty("user", user);
		info.setProperty("password", "");
		info.setProperty("create", "true");
		Connection conn = DriverManager.getConnection(props.getProperty("db.url"), info);

		ResultSet tables = conn.getMetaData().getTables(null, user.toUpperCase(), "JOB_DEF", null);
		boolean existed = tables.next();
		tables.close();
		if (!existed) {
			logger.info("Creating the database schema.");
			createSchema(conn);
		}
		return new DBConnection(conn, existed);
	}

	// Runs schema.sql, whose statements each end with a semicolon at the end of a line.
	private static void createSchema(Connection conn) throws SQLException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				JDBCUtil.class.getResourceAsStream("schema.sql"), "UTF-8"));
		Statement stmt = conn.createStatement();
		StringBuilder sql = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().startsWith("--")) {
				continue;
			}
			sql.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				String text = sql.toString().trim();
				stmt.execute(text.substring(0, text.length() - 1));
				sql.setLength(0);
			}
		}
		stmt.close();
		reader.close();
	}

	/**
	 * Shuts the database of db.url down. Derby reports a successful shutdown with SQLState
	 * 08006 (one database) or XJ015 (the whole system).
	 */
	public static void shutdown(Properties props) throws SQLException {
		try {
			DriverManager.getConnection(props.getProperty("db.url") + ";shutdown=true");
		} catch (SQLException e) {
			if (!"08006".equals(e.getSQLState()) && !"XJ015".equals(e.getSQLState())) {
				throw e;
			}
			logger.info(e.getMessage());
		}
	}

	/**
	 * The connection the caches and the stored procedure calls share.
	 */
	public static class DBConnection {
		private Connection conn;
		private boolean existed;

		DBConnection(Connection conn, boolean existed) {
			this.conn = conn;
			this.existed = existed;
		}

		public final Connection getConnection() {
			return conn;
		}

		/**
		 * True when the database existed before this start, i.e. it was not created now.
		 */
		public final boolean needsReindex() {
			return existed;
		}

		public final void close() throws SQLException {
			conn.close();
		}
	}

	/**
	 * A prepared CALL of a stored procedure whose parameters are bound by name, in the order
	 * given when it was prepared.
	 */
	public static class StoredProc {
		private CallableStatement call;
		private ArrayList paramNames;
		private boolean returnsRows;
		private ResultSet rows = null;

		private StoredProc(CallableStatement call, ArrayList paramNames, boolean returnsRows) {
			this.call = call;
			this.paramNames = paramNames;
			this.returnsRows = returnsRows;
		}

		/**
		 * @param name schema and procedure, e.g. "sypbatch.select_runs"
		 * @param paramNames parameter names in order, or null for none
		 */
		public static StoredProc prepare(DBConnection conn, String name, ArrayList paramNames,
				boolean returnsRows) throws SQLException {
			if (paramNames == null) {
				paramNames = new ArrayList();
			}
			StringBuilder sql = new StringBuilder("CALL " + name + "(");
			for (int i = 0; i < paramNames.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")");
			return new StoredProc(conn.getConnection().prepareCall(sql.toString()), paramNames, returnsRows);
		}

		/**
		 * Closes the rows of the last call and clears the bound values.
		 */
		public final synchronized void clear() throws SQLException {
			if (rows != null) {
				rows.close();
				rows = null;
			}
			call.clearParameters();
		}

		public final synchronized void execute(HashMap values) throws SQLException {
			for (int i = 0; i < paramNames.size(); i++) {
				call.setObject(i + 1, values.get(paramNames.get(i)));
			}
			call.execute();
			rows = returnsRows ? call.getResultSet() : null;
		}

		/**
		 * @return The rows of the last call, or null when the procedure returns none.
		 */
		public final synchronized ResultSet getResultSet() {
			return rows;
		}
	}
}
