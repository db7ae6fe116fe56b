package com.valsaza.sypbatch.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.logging.Logger;

/**
 * A job row dragged from the jobs table; it carries the job name.
 */
public class JobTableRow implements Transferable {
	private static Logger logger = Logger.getLogger(JobTableRow.class.getName());

	/** The transfer data is the job name, a String local to this JVM. */
	public static DataFlavor JobTableRowFlavor;
	static {
		try {
			JobTableRowFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String");
		} catch (ClassNotFoundException cnf) {
			logger.warning(cnf.getMessage());
		}
	}

	private String jobName;

	public JobTableRow(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) {
		return jobName;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { JobTableRowFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(JobTableRowFlavor);
	}
}
