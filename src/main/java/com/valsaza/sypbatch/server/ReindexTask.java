/*
 * Lists the ordinary tables of the user's schema and asks Derby to refresh each table's index
 * statistics, reusing one prepared CALL.
 */
package com.valsaza.sypbatch.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Brings the index statistics of the server's tables up to date, once, in the background.
 */
final class ReindexTask implements Runnable {
	private static Logger LOG = Logger.getLogger(ReindexTask.class.getName());

	private JDBCUtil.DBConnection dbConnection;

	ReindexTask(JDBCUtil.DBConnection dbConnection) {
		this.dbConnection = dbConnection;
	}

	@Override
	public void run() {
		try {
			Connection conn = dbConnection.getConnection();
			// Tables live in the schema named after db.user, and Derby stores unquoted names in
			// upper case.
			String schema = conn.getMetaData().getUserName().toUpperCase();
			ArrayList tables = new ArrayList();
			ResultSet rs = conn.getMetaData().getTables(null, schema, null, new String[] { "TABLE" });
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
			rs.close();
			// A NULL index name makes Derby update the statistics of every index on the table.
			CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_UPDATE_STATISTICS(?, ?, NULL)");
			for (int i = 0; i < tables.size(); i++) {
				cs.setString(1, schema);
				cs.setString(2, (String) tables.get(i));
				cs.execute();
			}
			cs.close();
			LOG.info("Reindexed " + tables.size() + " tables.");
		} catch (Exception e) {
			// Any error ends the pass and is only logged, so the tables after the failing one keep
			// their old statistics.
			LOG.warning("Reindex failed: " + e);
		}
	}
}
