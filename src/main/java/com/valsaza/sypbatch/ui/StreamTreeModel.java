package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.cache.StreamCache;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.event.JobStreamRef;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model over streams, with nodes kept by id in nodesById and a fixed root under
 * StreamTreeRoot.ID named ALL.
 */
public class StreamTreeModel implements Observer, TreeModel
{
    private static Logger log = Logger.getLogger(StreamTreeModel.class.getName());

    private Vector listeners = new Vector();

    private HashMap nodesById = new HashMap();
    private StreamCache streamSource = null;


    public StreamTreeModel() {
        rebuild();
    }

    public StreamTreeModel(StreamCache s) {
        streamSource = s;
        rebuild();
    }

    /**
     * Set the stream source
     */
    public final synchronized void setSource(StreamCache s) {
        // setSource and update are both synchronized on this model, so a rebuild never interleaves
        // with an incoming change.
        streamSource = s;
        rebuild();
    }

    /**
     * Wipe the root and refresh children from stream source
     */
    private void rebuild() {
        nodesById.clear();
        // The root is recreated on every rebuild, so getRoot returns a new object afterwards.
        nodesById.put(StreamTreeRoot.ID, new StreamNode(StreamTreeRoot.ID, "ALL", new Timestamp(System.currentTimeMillis())));
        if (streamSource != null) {
            // Streams are added in the cache's iteration order; a stream whose parent has not been
            // added yet is attached to the root instead.
            for (Stream s : (Collection<Stream>) streamSource.getStreams()) {
                addNode(s.id, s.name, s.parent_id, s.updated);
            }
        }
    }

    private void addNode( Integer id, String name, Integer parent_id, Timestamp ts )
    {
        // Ids already present are ignored, so a duplicate add leaves the existing node unchanged.
        if (nodesById.get(id) == null) {
            StreamNode new_s = new StreamNode(id, name, ts);
            StreamNode parent = (StreamNode) nodesById.get(parent_id);
            // Unknown or null parent ids fall back to the root.
            if (parent == null) {
                parent = (StreamNode) nodesById.get(StreamTreeRoot.ID);
            }
            parent.addChild(new_s);
            nodesById.put(id, new_s);

            // Fire structure changed event for the parent:
            fireNodeChanged(parent);
        }
    }


    /**
     * Includes the root's ALL name along with every stream name, in natural string order.
     */
    public final ArrayList getSortedNames() {
        ArrayList names = new ArrayList();
        Iterator i = nodesById.values().iterator();
        while (i.hasNext()) {
            names.add( ((StreamNode)i.next()).getName() );
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Order follows HashMap iteration and is unspecified; getSortedNames gives a stable order.
     */
    public final String[] getNames() {
        String[] names = new String[nodesById.size()];
        Iterator i = nodesById.values().iterator();
        int idx = 0;
        while (i.hasNext()) {
            names[idx++] = ((StreamNode) i.next()).getName();
        }
        return names;
    }

    /**
     * Notifies listeners that the structure below the given node changed.
     */
    private void fireNodeChanged(StreamNode changedNode)
    {
        // Collects the node and its ancestors up to the root, then reverses them so path[0] is the
        // root. Example: C under B under the root gives [C,B,root], reversed to [root,B,C].
        ArrayList nodes = new ArrayList();
        StreamNode n = changedNode;
        while (n != null) {
            nodes.add(n);
            n = n.getParent();
        }
        Object[] path = new Object[ nodes.size() ];
        int i = 0;
        int j = nodes.size() -1;
        while (i < nodes.size() && j >= 0) {
            path[i] = nodes.get(j);
            i++; j--;
        }

        Iterator iter = listeners.iterator();
        while ( iter.hasNext() ) {
            TreeModelListener l = (TreeModelListener) iter.next();
            // Fire change event
            l.treeStructureChanged( new TreeModelEvent(this, path) );
        }
    }


    /**
     * Handles add, update and remove notifications for streams.
     */
    @Override
    public synchronized void update(Observable o, Object arg)
    {
        // action is 0 add, 1 update, 2 remove. Any other value changes nothing but
        // still fires the final event if the node exists.
        if (arg instanceof JobStreamRef) {
            int action = ((JobStreamRef)arg).action;
            if (action == 0) {  // add
                addNode( ((JobStreamRef)arg).stream.id,
                         ((JobStreamRef)arg).stream.name,
                         ((JobStreamRef)arg).stream.parent_id,
                         ((JobStreamRef)arg).stream.updated );
            }
            else if (action == 1) { // update
                Integer id = ((JobStreamRef)arg).stream.id;
                String name = ((JobStreamRef)arg).stream.name;
                Integer new_parent_id = ((JobStreamRef)arg).stream.parent_id;
                Timestamp ts = ((JobStreamRef)arg).stream.updated;

                StreamNode child_s = (StreamNode) nodesById.get(id);

                // Updates for unknown ids are ignored.
                if (child_s != null) {
                    // A rename and a move are never applied together: a changed name only renames,
                    // and the parent is checked only when the name is unchanged.
                    if (!child_s.getName().equals(name)) {
                        // do a rename
                        child_s.setName(name);
                        child_s.setUpdated(ts);
                        fireNodeChanged(child_s);
                    }
                    else { // must be a move

                        StreamNode new_parent_s = (StreamNode) nodesById.get(new_parent_id);
                        // If the new parent is unknown, the node stays where it is.
                        if (new_parent_s != null) {
                            // remove from old parent
                            StreamNode old_parent_s = child_s.getParent();
                            child_s.removeFromParent();
                            fireNodeChanged(old_parent_s);
                            // add to new parent
                            new_parent_s.addChild(child_s);
                            fireNodeChanged(new_parent_s);
                            child_s.setUpdated(ts);
                        }
                    }
                }
            }
            else if (action == 2) { // remove
                Integer id = ((JobStreamRef)arg).stream.id;
                StreamNode removed = (StreamNode) nodesById.get(id);
                if (removed != null) {
                    StreamNode parent = removed.getParent();
                    nodesById.remove(removed.getId());
                    removed.removeFromParent();
                    fireNodeChanged(parent);
                }
            }

            // Path to root from the affected node, if it is still in the tree
            StreamNode affected = (StreamNode) nodesById.get(((JobStreamRef)arg).stream.id);
            // After a remove this lookup fails, so only the parent event above is sent; adds and
            // updates get a second event for the node itself.
            if (affected != null) {
                Object[] path = affected.getPathToRoot();
                Iterator i = listeners.iterator();
                while ( i.hasNext() ) {
                    TreeModelListener l = (TreeModelListener) i.next();
                    // Fire change event
                    l.treeStructureChanged( new TreeModelEvent(this, path) );
                }
            }
        }
    }

    /** Adds a listener for the TreeModelEvent. */
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.addElement(l);
    }

    /**
     * Returns the child of parent at index index in the parent's child
     * array, or null if index is past the last child.
     */
    @Override
    public Object getChild(Object parent, int index) {
        StreamNode n = null;
        ArrayList kids = ((StreamNode)parent).getKids();
        if (index < kids.size()) {
            n = ((StreamNode) kids.get(index));
        }
        return n;
    }

    /**
     * Returns the number of children of parent.
     */
    @Override
    public int getChildCount(Object parent) {
        return ((StreamNode)parent).getKids().size();
    }

    /**
     * Returns the index of child in parent, or -1 if it is not found.
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        int result = -1;
        int i = 0;
        ArrayList kids = ((StreamNode)parent).getKids();
        while (i < kids.size() && result == -1) {
            // The match relies on StreamNode.equals.
            if (kids.get(i).equals(child)) { result = i; }
            else { i++; }
        }
        return result;
    }

    /**
     * Returns the root of the tree.
     */
    @Override
    public Object getRoot() {
        // Always present, because every constructor runs rebuild, which puts the root.
        return nodesById.get(StreamTreeRoot.ID);
    }

    /**
     * Returns true if node has no children.
     */
    @Override
    public boolean isLeaf(Object node) {
        boolean result = false;
        if (((StreamNode)node).getKids().size() <= 0) { result = true; }
        return result;
    }

    /** Removes a listener previously added with addTreeModelListener. */
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.removeElement(l);
    }

    /** Only logs the call. */
    @Override
    public void valueForPathChanged (TreePath path, Object newValue) {
        log.info("*** valueForPathChanged : "  + path + " --> " + newValue);
    }

}
