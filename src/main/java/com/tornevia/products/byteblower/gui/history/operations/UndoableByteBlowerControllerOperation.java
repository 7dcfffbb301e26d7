/*
 * Wraps a controller's EMF command as an undoable operation that an operation history, or
 * runWithoutHistory, can run, undo and redo. The label is passed to the base operation, and each
 * call goes straight to the command.
 */
package com.tornevia.products.byteblower.gui.history.operations;

import com.tornevia.products.byteblower.model.ByteBlowerProject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;

/**
 * Runs a controller's command on a project as an operation.
 */
public class UndoableByteBlowerControllerOperation extends UndoableByteBlowerOperation {
	private final Command command;

	public UndoableByteBlowerControllerOperation(ByteBlowerProject project, String label, Command command) {
		super(label);
		this.command = command;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		// A command that cannot run is left untouched and reported as cancelled rather than as
		// failed.
		if (!command.canExecute()) {
			return Status.CANCEL_STATUS;
		}
		command.execute();
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
		command.undo();
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
		command.redo();
		return Status.OK_STATUS;
	}
}
