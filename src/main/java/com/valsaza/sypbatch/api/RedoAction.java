/*
 * Swing action that redoes the next edit held by a shared UndoManager and keeps its own enabled
 * state, and that of its paired UndoAction, in step with what the manager allows. setUndoAction
 * must be called before the first actionPerformed, which calls the paired action without a null
 * check.
 */
package com.valsaza.sypbatch.api;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

@SuppressWarnings("serial")
public class RedoAction extends AbstractAction  {
   
   private static Logger logger = Logger.getLogger(RedoAction.class.getName());
   private UndoManager undo_mgr;
   private UndoAction undo;
   
   public RedoAction(UndoManager undo_mgr) {
      super("Redo");               // make it Edit->Redo menu item
      this.undo_mgr = undo_mgr;
      // Starts disabled until an edit is recorded and updateRedoState runs.
      setEnabled(false);
   }

   public void setUndoAction(UndoAction undo) {
      this.undo = undo;
   }

   public void actionPerformed(final ActionEvent e) {
      try {
         undo_mgr.redo();
      }
      catch (CannotRedoException cre)  {
         logger.warning("Unable to redo: "+cre.getMessage());
      }
      // A redo changes both what can be redone and what can be undone, so both actions refresh.
      updateRedoState();
      undo.updateUndoState();
   }

   protected void updateRedoState() {
      if ( undo_mgr.canRedo() ) {
         setEnabled(true);
      }
      else  {
         setEnabled(false);
         // Restores the plain label once nothing is left to redo.
         putValue(Action.NAME, "Redo");
      }
   }
}
