package com.tornevia.products.byteblower.gui.history.operations;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;

/**
 * An undoable operation on the open project.
 */
public abstract class UndoableByteBlowerOperation extends AbstractOperation {
	private static final Logger log = Logger.getLogger(UndoableByteBlowerOperation.class.getCanonicalName());

	protected UndoableByteBlowerOperation(String label) {
		super(label);
	}

	/**
	 * Executes the operation without putting it in an undo history, so it cannot be undone.
	 */
	public void runWithoutHistory() {
		try {
			execute(null, null);
		} catch (ExecutionException e) {
			log.log(Level.SEVERE, "Operation " + getLabel() + " failed", e);
		}
	}
}
