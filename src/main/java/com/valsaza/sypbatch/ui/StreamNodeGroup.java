package com.valsaza.sypbatch.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Stream node group needed to allow drag/n-drop operations on node groups.
 * <p>
 * All drag/n-drop related stream-nodes are placed within an instance of this
 * object, which is later dropped at the target stream location, and
 * transactions made for each.
 */

public class StreamNodeGroup implements Transferable {
	private static Logger logger = Logger.getLogger(StreamNodeGroup.class.getName());

	/** Support this one object type for transfer operations. */
	public static DataFlavor StreamNodeGroupFlavor;
	static {
		try {
			// A JVM-local object reference flavor: a drag within the same JVM hands over this
			// object itself. If the class is not found, the flavor stays null and is only logged.
			StreamNodeGroupFlavor = new DataFlavor(
					"application/x-java-jvm-local-objectref;class=com.valsaza.sypbatch.ui.StreamNodeGroup");
		} catch (ClassNotFoundException cnf) {
			logger.warning(cnf.getMessage());
		}
	}

	// Instance data.
	private Vector nodes;

	// Constructor (package-access only).
	StreamNodeGroup() {
		nodes = new Vector();
	}

	// Add node (package access only).
	final void addNode(StreamNode nd) {
		nodes.addElement(nd);
	}

	public StreamNode getNode(int pos) {
		return (StreamNode) nodes.elementAt(pos);
	}

	public int getSize() {
		return nodes.size();
	}

	@Override
	public Object getTransferData(DataFlavor flavor) {
		// The flavor is not checked; the group always returns itself.
		return this;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { StreamNodeGroupFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(StreamNodeGroupFlavor);
	}
}
