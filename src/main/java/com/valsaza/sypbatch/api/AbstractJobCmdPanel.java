package com.valsaza.sypbatch.api;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Base class of the job command editors: the plain text panel and the GUI plug-ins. Plug-ins are
 * created by name with their no-argument constructor.
 */
@SuppressWarnings("serial")
public abstract class AbstractJobCmdPanel extends JPanel implements KeyListener, DocumentListener {

   /**
    * The text set by initText; the command counts as changed while getText differs from it.
    */
   protected String orig_cmd_txt = "";

   public AbstractJobCmdPanel() {
      super();
   }

   public abstract String getText();

   /**
    * Sets the command text and keeps it as the unchanged original.
    */
   public abstract void initText(String txt);

   public abstract void insertText(String txt);

   public abstract void validateCommand() throws SypbatchException;

   /**
    * @return the client plug-in class that runs the command, or null for a plain command line
    */
   public abstract String getClientPluginClass();

   /**
    * @return the New Plug-In Job menu title; null or empty shows the class name
    */
   public abstract String getMenuTitle();

   public abstract boolean supportsPreview();

   public abstract void addUndoableEditListener(UndoEditListener ulistener);

   public void addTextChangedListener(final TextChangedListener listener) {
      listenerList.add(TextChangedListener.class, listener);
   }

   /**
    * Tells the listeners whether the text now differs from the original.
    */
   protected void fireTextChangedEvent() {
      TextChangedEvent ev = new TextChangedEvent(this, !getText().equals(orig_cmd_txt));
      TextChangedListener[] listeners = listenerList.getListeners(TextChangedListener.class);
      for (int i = 0; i < listeners.length; i++) {
         listeners[i].textChanged(ev);
      }
   }

   /**
    * User edits are announced once the key is released, when the text holds the edit.
    */
   public void keyReleased(final KeyEvent e) {
      fireTextChangedEvent();
   }

   public void keyPressed(final KeyEvent e) {}

   public void keyTyped(final KeyEvent e) {}

   public void insertUpdate(final DocumentEvent e) {}

   public void removeUpdate(final DocumentEvent e) {}

   public void changedUpdate(final DocumentEvent e) {}

   /**
    * Put on the panel's inner text component: passes its right-button presses and releases on to
    * the panel's own mouse listeners (e.g. the command preview balloon), so left clicks keep
    * editing the text.
    */
   public static class PluginMouseAdapter extends MouseAdapter {

      private AbstractJobCmdPanel panel;

      public PluginMouseAdapter(final AbstractJobCmdPanel panel) {
         this.panel = panel;
      }

      public void mousePressed(final MouseEvent e) {
         if (SwingUtilities.isRightMouseButton(e)) {
            MouseListener[] listeners = panel.getMouseListeners();
            for (int i = 0; i < listeners.length; i++) {
               listeners[i].mousePressed(SwingUtilities.convertMouseEvent(e.getComponent(), e, panel));
            }
         }
      }

      public void mouseReleased(final MouseEvent e) {
         if (SwingUtilities.isRightMouseButton(e)) {
            MouseListener[] listeners = panel.getMouseListeners();
            for (int i = 0; i < listeners.length; i++) {
               listeners[i].mouseReleased(SwingUtilities.convertMouseEvent(e.getComponent(), e, panel));
            }
         }
      }
   }
}
