package com.valsaza.sypbatch.ui;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

/**
 * Stream node represents the nodes within the stream tree-view. Each has a
 * corresponding Stream object.
 */
public class StreamNode extends Observable implements Serializable {
	private static final long serialVersionUID = 1111L;

	// Instance data.
	private Integer id;
	private String name;
	private Timestamp updated;
	/**
	 * Kept sorted by name through addChild.
	 */
	private ArrayList<StreamNode> kids = new ArrayList<StreamNode>();
	private StreamNode parent;

	/**
	 * Constructor.
	 */
	StreamNode(Integer id, String name, Timestamp updated) {
		super();

		// Initialize.
		this.id = id;
		this.name = name;
		this.updated = updated;
		this.parent = null;

	}

	/**
	 * Add a child node at alphabetic location according to its name.
	 */
	public final void addChild(StreamNode child) {
		// The child goes before the first peer whose name compares greater, so equal names land
		// after existing ones. compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		int ii = 0;
		boolean inserted = false;

		// Keep track of the parent.
		child.parent = this;

		// Gather up the children.
		while (inserted == false && ii < kids.size()) {
			StreamNode peer = kids.get(ii);
			if (child.name.compareTo(peer.name) < 0) {
				kids.add(ii, child);
				inserted = true;
			} else {
				ii++;
			}
		}
		// If nothing was inserted, the loop ran to the end and ii equals the size, so the child is
		// appended. After an insert the list grew and ii is smaller.
		if (ii == kids.size()) {
			kids.add(child);
		}
	}

	/**
	 * Remove this node from its parent.
	 */
	public final void removeFromParent() {
		if (this.parent != null) {
			StreamNode old_parent = parent;
			// Remove the child from the parent.
			parent = null;
			// equals is not overridden here, so this removes this exact instance.
			old_parent.kids.remove(this);
		}
	}

	/**
	 * Check if the indicated node is anywhere below this node.
	 */
	public final boolean containsNode(StreamNode nd) {
		// Searches children first, then each subtree depth-first. The node itself is not counted
		// as contained.
		boolean contains = kids.contains(nd);
		if (contains == false) {
			Iterator<StreamNode> kid_it = kids.iterator();
			while (contains == false && kid_it.hasNext()) {
				StreamNode kid_node = kid_it.next();
				contains = kid_node.containsNode(nd);
			}
		}
		return contains;
	}

	/**
	 * Get the names of this node and of all nodes below it.
	 */
	public final ArrayList<String> getSubtreeNames() {
		// Pre-order: this node's name first, then each child's subtree in sorted child order.
		ArrayList<String> names = new ArrayList<String>();
		names.add(name);
		if (kids != null && kids.size() > 0) {
			for (int ii = 0; ii < kids.size(); ii++) {
				names.addAll(kids.get(ii).getSubtreeNames());
			}
		}
		return names;
	}

	/**
	 * Get path components from the root of hierarchy down to this node.
	 */
	public final Object[] getPathToRoot() {
		// Nodes are gathered from this one up to the root, then reversed so index 0 is the root.
		// For root > A > B, called on B, this gives [root, A, B].
		ArrayList<StreamNode> nds = new ArrayList<StreamNode>();
		StreamNode current = this;
		while (current != null) {
			nds.add(current);
			current = current.parent;
		}
		Object[] path = new Object[nds.size()];
		for (int ii = 0, jj = nds.size() - 1; (ii < nds.size()) && (jj >= 0); ii++, jj--) {
			path[ii] = nds.get(jj);
		}
		return path;
	}

	/** Override toString to display name. */
	@Override
	public String toString() {
		return name;
	}

	// ++++++++++++++++++++++++++++ Get / Set ++++++++++++++++++++++++++++++++
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Integer getId() {
		return id;
	}

	public final ArrayList<StreamNode> getKids() {
		return kids;
	}

	public final StreamNode getParent() {
		return parent;
	}

	public final void setUpdated(Timestamp updated) {
		this.updated = updated;
	}

}
