package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.Stream;

import java.awt.datatransfer.Transferable;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Stream-transfer handler is invoked whenever a drag-drop operation is being
 * conducted; either job def to stream-node or stream-node to another
 * stream-node.
 * <p>
 * Update the streams / job-definitions accordingly.
 */

public class StreamTransferHandler extends TransferHandler {
	private static Logger logger = Logger.getLogger(StreamTransferHandler.class.getName());

	// Instance data.
	private TreePath last_path;
	private SypbatchUI sypbatchui = null;

	public StreamTransferHandler(SypbatchUI sypbatchui_in) {
		super();
		sypbatchui = sypbatchui_in;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Only moves are offered, never copies.
		return MOVE;
	}

	@Override
	public Transferable createTransferable(JComponent c) {
		JTree tree = (JTree) c;
		TreePath[] nodes = tree.getSelectionPaths();
		if (nodes.length > 0) {
			StreamNodeGroup ret = new StreamNodeGroup();
			for (int ii = 0; ii < nodes.length; ii++) {
				ret.addNode((StreamNode) nodes[ii].getLastPathComponent());
			}
			return ret;
		}
		return null;
	}

	// After stream nodes were moved, expand the path they were dropped on.
	@Override
	public void exportDone(JComponent c, Transferable t, int action) {
		// last_path is set only by a stream-group import and is cleared after use, so a later drag
		// cannot expand a stale path.
		if ((action == MOVE) && (t instanceof StreamNodeGroup) && (last_path != null)) {
			((StreamTree) c).setExpandedState(last_path, true);
			last_path = null;
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Return value.
		boolean can_import = false;

		// Operation must be a drop in progress while the data-flavor is fine.
		if (support.isDrop()) {
			// Check to see if a stream-node is being dragged.
			if (support.isDataFlavorSupported(StreamNodeGroup.StreamNodeGroupFlavor)) {
				try {
					JTree.DropLocation drop_loc;
					TreePath path;

					// Collect the location where it was dropped, and the path thereafter.
					drop_loc = (JTree.DropLocation) support.getDropLocation();
					path = drop_loc.getPath();

					// Cannot drop a group onto itself, nor one of its kids.
					Transferable tran = support.getTransferable();
					StreamNodeGroup group = (StreamNodeGroup) tran
							.getTransferData(StreamNodeGroup.StreamNodeGroupFlavor);
					StreamNode nd = (StreamNode) path.getLastPathComponent();
					boolean dropped_onto_self = false;
					int ii = 0;
					// Refused if any dragged node is the target or an ancestor of it. For example,
					// dragging A onto A > B is refused, since that would put A below itself.
					while (dropped_onto_self == false && ii < group.getSize()) {
						StreamNode dragged = group.getNode(ii++);
						dropped_onto_self = dragged.equals(nd) || dragged.containsNode(nd);
					}

					// Determine whether it can be dropped.
					can_import = dropped_onto_self == false;
				} catch (Exception e) {
					logger.warning(e.getMessage());
				}
			}

			// Check to see if a job is being dragged.
			else if (support.isDataFlavorSupported(JobTableRow.JobTableRowFlavor)) {
				// Job rows may be dropped on any node.
				can_import = true;
			}
		}

		return can_import;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// First check whether can-do.
		if (canImport(support) == false) {
			return false;
		}

		try {
			JTree.DropLocation drop_loc = (JTree.DropLocation) support.getDropLocation();
			TreePath path = drop_loc.getPath();
			StreamNode nd = (StreamNode) path.getLastPathComponent();

			// Stream-node group is being dragged.
			if (support.getTransferable().isDataFlavorSupported(StreamNodeGroup.StreamNodeGroupFlavor)) {
				// Collect the dragged group.
				Transferable trans = support.getTransferable();
				StreamNodeGroup group = (StreamNodeGroup) trans
						.getTransferData(StreamNodeGroup.StreamNodeGroupFlavor);

				// For every stream in the group...
				for (int ii = 0; ii < group.getSize(); ii++) {
					StreamNode snd_old = group.getNode(ii);
					// Streams are looked up by node name. A node whose stream, or the target's
					// stream, is not found is skipped without notice.
					Stream str_old = SypbatchUI.getStream(snd_old.getName());
					Stream str_new;
					if (str_old != null && (str_new = SypbatchUI.getStream(nd.getName())) != null) {
						// Reparenting is sent to the server as the target stream's id; the tree
						// nodes are not moved here.
						str_old.parent_id = str_new.id;
						SypbatchUI.serverConnection.updateStream(str_old);
					}
				}
				last_path = path;
			}

			// Check to see if a job is being dragged.
			else if (support.getTransferable().isDataFlavorSupported(JobTableRow.JobTableRowFlavor)) {
				Transferable trans = support.getTransferable();
				String jd_qn = (String) trans.getTransferData(JobTableRow.JobTableRowFlavor);
				JobDef old_def = sypbatchui.findJobDef(jd_qn);
				// A copy carries the new stream id to the server; the job-def returned by
				// findJobDef is not changed here.
				JobDef new_def = new JobDef(old_def);
				new_def.strm_id = SypbatchUI.getStream(nd.getName()).id;
				SypbatchUI.serverConnection.updateJobDef(new_def);
			}
		} catch (Exception e) {
			logger.warning(e.getMessage());
			return false;
		}

		// Returns true once the update was sent.
		return true;
	}

}
