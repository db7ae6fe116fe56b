/*
 * Offers rename and delete for a group in the tree. mouseReleased records the group under a right
 * click in streamName and shows the popup; actionPerformed then acts on that recorded group,
 * asking the user first and sending the change through the server connection.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.Stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Right-click menu of the group tree: rename or delete the group under the pointer. The root
 * group is left alone.
 */
final class StreamTreePopupListener extends MouseAdapter implements ActionListener
{
    private JFrame frame;
    private StreamTree tree;
    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem renameItem = new JMenuItem("Rename Group...");
    private JMenuItem deleteItem = new JMenuItem("Delete Group");
    private String streamName;

    StreamTreePopupListener(JFrame frame, StreamTree tree) {
        this.frame = frame;
        this.tree = tree;
        renameItem.addActionListener(this);
        deleteItem.addActionListener(this);
        popup.add(renameItem);
        popup.add(deleteItem);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A path count of 1 is the root alone, so the root gets no menu; the tree must also be
        // enabled and the pointer over a node.
        if (SwingUtilities.isRightMouseButton(e) && tree.isEnabled() && path != null
                && path.getPathCount() > 1) {
            streamName = ((StreamNode) path.getLastPathComponent()).getName();
            popup.show(tree, e.getX(), e.getY());
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            // Built from the group looked up by the name recorded at the last right click.
            Stream stream = new Stream(SypbatchUI.getStream(streamName));
            if (e.getSource() == renameItem) {
                DialogResult result = new DialogResult();
                new StreamDlog(frame, "Rename Group", streamName,
                        ((StreamTreeModel) tree.getModel()).getNames(), result);
                // Only OK sends the rename; the new name comes from the dialog result.
                if (result.result == JOptionPane.OK_OPTION) {
                    stream.name = result.getName();
                    SypbatchUI.getServerConnection().updateStream(stream);
                }
            } else if (SypbatchUI.hasChildStreams(streamName) || SypbatchUI.isStreamConnected(streamName)) {
                // Reached only for Delete: a group with child groups or connected jobs is kept and
                // a warning shown.
                JOptionPane.showMessageDialog(frame,
                        "Group '" + streamName + "' still holds groups or jobs. Move them out first.",
                        "Group Not Empty", JOptionPane.WARNING_MESSAGE);
            } else if (JOptionPane.showConfirmDialog(frame, "Are you sure you want to delete the group named '"
                    + streamName + "'?") == JOptionPane.YES_OPTION) {
                // Only a Yes answer deletes; No, Cancel or closing the dialog keep the group.
                SypbatchUI.getServerConnection().deleteStream(stream);
            }
        } catch (Exception ex) {
            // Any exception from the lookup or the send is shown to the user in an error dialog.
            JOptionPane.showMessageDialog(frame, ex.toString(), "Group Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
