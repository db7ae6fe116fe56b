package com.valsaza.sypbatch.server;

import java.sql.SQLException;
import java.util.logging.Logger;

import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.cache.JobStateCache;

/**
 * The job state machine: checks each action against the job's state and stores the state it
 * leads to.
 */
public class CommandHandler {
	private static Logger LOG = Logger.getLogger(CommandHandler.class.getName());

	/**
	 * action, the state it leads to, the states it is allowed in. The manual actions follow the
	 * GUI's actions per state; strt, pend, the acks and the results come from the scheduler and
	 * the job clients.
	 */
	private static final String[][] TRANSITIONS = {
		{"strt", "WSTR", " REDY PEND SUCC FAIL "},
		{"akst", "RUNN", " WSTR "},
		{"zero", "SUCC", " RUNN "},
		{"nonzero", "FAIL", " RUNN "},
		{"kill", "WKIL", " RUNN "},
		{"akkl", "DEAD", " WKIL "},
		{"pend", "PEND", " REDY SUCC FAIL "},
		{"succ", "SUCC", " FAIL DEAD "},
		{"fail", "FAIL", " SUCC DEAD "},
		{"susp", "SUSP", " REDY PEND SUCC FAIL "},
		{"unsu", "REDY", " SUSP "},
		{"deac", "DEAC", " REDY PEND SUCC FAIL DEAD "},
		{"reac", "REDY", " DEAC "},
		{"rset", "REDY", " PEND DEAD WSTR WKIL "},
		{"dele", "DELE", " REDY PEND SUCC FAIL DEAD DEAC SUSP "}
	};

	private String name;
	private JobStateCache jobStateCache;

	public CommandHandler(String name, JobStateCache jobStateCache) {
		this.name = name;
		this.jobStateCache = jobStateCache;
	}

	/**
	 * Moves the job to the state the action leads to, or refuses when its state does not allow
	 * the action. A loaded job that is new starts REDY; an update changes no state.
	 */
	public final synchronized void handle(String job, String action) throws SypbatchException, SQLException {
		if (action.equals("load")) {
			if (Server.jobDefCache.getJobDef(job) == null)
				jobStateCache.setState(job, "REDY");
			return;
		}
		if (action.equals("updf"))
			return;
		if (action.equals("dele")) {
			delete(job);
			return;
		}
		String state = jobStateCache.getState(job).state;
		for (int i = 0; i < TRANSITIONS.length; i++) {
			if (TRANSITIONS[i][0].equals(action)) {
				if (TRANSITIONS[i][2].indexOf(" " + state + " ") < 0)
					throw new SypbatchException(name + ": cannot " + action + " job '" + job + "' in state " + state + ".");
				LOG.info("Job '" + job + "': " + action + ", " + state + " -> " + TRANSITIONS[i][1]);
				jobStateCache.setState(job, TRANSITIONS[i][1]);
				return;
			}
		}
		throw new SypbatchException(name + ": unknown action '" + action + "' for job '" + job + "'.");
	}

	/**
	 * Deletes the job's definition and state, when its state allows it.
	 */
	public final synchronized void delete(String job) throws SypbatchException, SQLException {
		String state = jobStateCache.getState(job).state;
		if (TRANSITIONS[TRANSITIONS.length - 1][2].indexOf(" " + state + " ") < 0)
			throw new SypbatchException(name + ": cannot delete job '" + job + "' in state " + state + ".");
		Server.jobDefCache.deleteJobDef(job);
		jobStateCache.setState(job, "DELE");
	}
}
