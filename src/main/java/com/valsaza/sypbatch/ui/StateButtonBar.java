package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.cache.JobStateCache;
import com.valsaza.sypbatch.common.JobState;
import com.valsaza.sypbatch.common.MyColor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * State buttonbar displays the various job states and whether to filter them.
 * <p>
 * Implements the "Observer" interface to detect when stream-nodes or jobdefs
 * have changed and re-count their states.
 */
public class StateButtonBar extends JPanel implements Observer {
	/**
	 * Padding of 4 at top and bottom, 1 at the left and 3 at the right.
	 */
	static final Border emptyBorder = BorderFactory.createEmptyBorder(4, 1, 4, 3);

	JobDefCache jdc = null;
	JobStateCache jsc = null;

	/**
	 * The order of this array is the order of the buttons and of the prev_selected indexes set in
	 * the constructor. Reordering it means reordering those assignments too.
	 */
	private StateButtonCounter[] counters = { new StateButtonCounter(this, "RUNN", MyColor.RUNN_CLR, (byte) 0),
			new StateButtonCounter(this, "SUSP", MyColor.SUSP_CLR, (byte) 0),
			new StateButtonCounter(this, "DEAC", MyColor.DEAC_CLR, (byte) 0),
			new StateButtonCounter(this, "SUCC", MyColor.SUCC_CLR, (byte) 0),
			new StateButtonCounter(this, "FAIL", MyColor.FAIL_CLR, (byte) 0),
			new StateButtonCounter(this, "PEND", MyColor.PEND_CLR, (byte) 0),
			new StateButtonCounter(this, "DEAD", MyColor.DEAD_CLR, (byte) 0),
			new StateButtonCounter(this, "REDY", MyColor.REDY_CLR, (byte) 0),
			new StateButtonCounter(this, "WSTR", MyColor.WSTR_CLR, (byte) 0),
			new StateButtonCounter(this, "WKIL", MyColor.WKIL_CLR, (byte) 0) };

	private boolean[] prev_selected;
	StateButtonCounter all_ctr = new StateButtonCounter(this, "ALL", null);

	StateButtonBar(JobDefCache jdc, JobStateCache jsc) {
		this.jdc = jdc;
		this.jsc = jsc;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);

		// Initialize the counters.
		for (int ii = 0; ii < counters.length; ii++) {
			counters[ii].addTo(this);
			add(Box.createHorizontalStrut(10));
		}

		// ALL starts highlighted, so every state is shown until the user picks specific buttons.
		all_ctr.resetFont();
		all_ctr.addTo(this);
		all_ctr.highlight();

		// Saved selection restored when selection is unsuspended, index-aligned with counters.
		// RUNN, SUSP, FAIL, PEND, DEAD, WSTR and WKIL start on; DEAC, SUCC and REDY start off.
		prev_selected = new boolean[counters.length];
		prev_selected[0] = true;
		prev_selected[1] = true;
		prev_selected[2] = false;
		prev_selected[3] = false;
		prev_selected[4] = true;
		prev_selected[5] = true;
		prev_selected[6] = true;
		prev_selected[7] = false;
		prev_selected[8] = true;
		prev_selected[9] = true;

		recount();

	}

	/**
	 * Explicitly cause each counter to recount & display.
	 */
	public final synchronized void refresh() {
		recount();
	}

	/**
	 * Implement Observer (recount when observatees change).
	 */
	@Override
	public synchronized void update(Observable o, Object arg) {
		recount();
	}

	/*
	 * Re-count the job-states. update() and refresh() hold this bar's lock, so two recounts do not
	 * interleave their resets and increments; the constructor's runs before the bar is observed.
	 */
	private void recount() {
		Iterator<JobState> job_states;
		int all_cn = 0;

		// Reset each type to 0.
		for (int ii = 0; ii < counters.length; ii++) {
			counters[ii].reset();
		}

		// Get the job-states, count any in a cache so long as they map to a
		// job-def in the jdc.
		job_states = jsc.getStates().iterator();
		while (job_states.hasNext()) {
			JobState js = job_states.next();
			// Job states whose name has no job-def in jdc are left out of every count,
			// including ALL.
			if (jdc.getJobDef(js.name) != null) {
				// Every counter is offered every state, so one job state makes ten increment
				// calls.
				for (int jj = 0; jj < counters.length; jj++) {
					counters[jj].increment(js.state);
				}
			}
		}

		// Count the total on ALL button.
		for (int ii = 0; ii < counters.length; ii++) {
			all_cn += counters[ii].getCount();
		}
		all_ctr.setCount(all_cn);
	}

	/**
	 * Get names of buttons selected for display filtering.
	 * <p>
	 * Called to determine which jobs should be in the tree vs
	 * filtered-out
	 */
	public final ArrayList<String> getSelectedNames() {
		ArrayList<String> names = new ArrayList<String>();

		// By rule, "ALL" precludes the others
		if (all_ctr.selected) {
			names.add("ALL");
		} else {
			for (int ii = 0; ii < counters.length; ii++) {
				if (counters[ii].selected) {
					names.add(counters[ii].text);
				}
			}
		}

		return names;
	}

	/*
	 * Unhighlight them all and if "unsuspending" them, re-highlight them as
	 * they were.
	 */
	public final void setSelectionSuspended(boolean susp) {
		if (susp) {
			for (int jj = 0; jj < counters.length; jj++) {
				// The selection is saved only on suspend.
				prev_selected[jj] = counters[jj].selected; // save the state
				counters[jj].unhighlight();
			}
		} else {
			// Unsuspending only highlights. Counters not saved as selected keep whatever state
			// they have now.
			for (int jj = 0; jj < counters.length; jj++) {
				if (prev_selected[jj]) {
					counters[jj].highlight();
				}
			}
		}
	}

	/**
	 * Synchronizes the state of the ALL counter with the state-specific
	 * counters: when shift is set, ALL is turned off; otherwise, if none of the
	 * other counters is selected, ALL is turned on as a default.
	 */
	public final void syncAllCounter(boolean shift) {
		boolean others_on = false;

		if (shift) {
			all_ctr.unhighlight();
		} else {
			for (int ii = 0; ii < counters.length; ii++) {
				// others_on ends true if at least one counter is selected. ALL is turned on only
				// when none is.
				others_on |= counters[ii].selected;
			}
			if (others_on == false) {
				all_ctr.highlight();
			}
		}

	}

	/**
	 * Set the enabled state of all the counters too.
	 */
	@Override
	public void setEnabled(boolean enbl) {
		super.setEnabled(enbl);
		for (int ii = 0; ii < counters.length; ii++) {
			counters[ii].setEnabledState(enbl);
		}
		all_ctr.setEnabledState(enbl);
	}

	/**
	 * Add listener who wants to know changes in the filter buttons.
	 */
	public final void addFilterListener(FilterListener listener) {
		listenerList.add(FilterListener.class, listener);
	}

	/**
	 * Notify the filter listeners of the given bar that the filter changed.
	 */
	static void fireFilterChanged(StateButtonBar bar) {
		// listenerList stores class/listener pairs, so the loop steps by two and the listener sits
		// at ii + 1.
		Object[] listeners = bar.listenerList.getListenerList();
		for (int ii = 0; ii < listeners.length; ii += 2) {
			if (listeners[ii] == FilterListener.class) {
				((FilterListener) listeners[ii + 1]).filtered(new FilterEvent(bar));
			}
		}
	}

}
