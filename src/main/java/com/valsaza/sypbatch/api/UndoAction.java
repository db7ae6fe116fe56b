/*
 * Swing action that undoes the last edit held by a shared UndoManager and keeps its own enabled
 * state, and that of its paired RedoAction, in step with what the manager allows. setRedoAction
 * must be called before the first actionPerformed, which calls the paired action without a null
 * check.
 */
package com.valsaza.sypbatch.api;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

@SuppressWarnings("serial")
public class UndoAction extends AbstractAction {

   private static Logger logger = Logger.getLogger(UndoAction.class.getName());
   private UndoManager undo_mgr;
   private RedoAction redo;
   
   public UndoAction(UndoManager undo_mgr) {
      super("Undo");               // make it Edit->Undo menu item
      this.undo_mgr = undo_mgr;
      // Starts disabled until an edit is recorded and updateUndoState runs.
      setEnabled(false);
   }

   public void setRedoAction(RedoAction redo) {
      this.redo = redo;
   }

   public void actionPerformed(final ActionEvent e) {
      try {
         undo_mgr.undo();
      }
      catch (CannotUndoException cue)  {
         logger.warning("Unable to undo: "+cue.getMessage());
      }
      // An undo changes both what can be undone and what can be redone, so both actions refresh.
      updateUndoState();
      redo.updateRedoState();
   }

   protected void updateUndoState() {
      if ( undo_mgr.canUndo() ) {
         setEnabled(true);
      }
      else  {
         setEnabled(false);
         // Restores the plain label once nothing is left to undo.
         putValue(Action.NAME, "Undo");
      }
   }
}
