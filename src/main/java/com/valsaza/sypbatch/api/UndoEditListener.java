/*
 * Records each undoable edit in the shared UndoManager, then refreshes the undo and redo actions
 * and re-lays out the given menu so the changed items show.
 */
package com.valsaza.sypbatch.api;

import javax.swing.JMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class UndoEditListener implements UndoableEditListener  {

   private UndoAction undoAction;
   private RedoAction redoAction;
	private UndoManager undoManager;
	private JMenu menu;

   public UndoEditListener(UndoAction undoAction, RedoAction redoAction, UndoManager undoManager, JMenu menu) {
      this.undoAction    = undoAction;
      this.redoAction    = redoAction;
		this.undoManager   = undoManager;
		this.menu          = menu;
   }

   public void undoableEditHappened(final UndoableEditEvent ev) {
      // Remember the edit and update the menus
      undoManager.addEdit(ev.getEdit());
      undoAction.updateUndoState();
      redoAction.updateRedoState();
		this.menu.doLayout();
		this.menu.validate();
   }

}
