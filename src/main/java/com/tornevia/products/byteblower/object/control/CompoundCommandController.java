/*
 * Collects commands, appended in order, into one CompoundCommand, which execute runs or unwrap
 * hands over as a single command.
 */
package com.tornevia.products.byteblower.object.control;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;

/**
 * Gathers commands into one compound command, run at once or handed on.
 */
public class CompoundCommandController {
	private final CompoundCommand compoundCommand = new CompoundCommand();

	public static CompoundCommandController createInstance() {
		return new CompoundCommandController();
	}

	public void appendCommand(Command command) {
		compoundCommand.append(command);
	}

	/**
	 * An empty compound cannot execute, so with nothing appended this does nothing.
	 */
	public void execute() {
		if (compoundCommand.canExecute()) {
			compoundCommand.execute();
		}
	}

	public Command unwrap() {
		return compoundCommand;
	}
}
