/*
 * Wraps each project setting in an undoable command bound to the project given at construction.
 * Every public method pairs that setting's getter and setter with the new value in a SetCommand,
 * and nothing changes until the command is executed. Boolean and int values are boxed into the
 * command's type. The old value is read at execute time, so several commands for one setting, run
 * and then undone in reverse order, restore each step's earlier state.
 */
package com.tornevia.products.byteblower.model.control;

import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.DataRateUnit;
import com.tornevia.products.byteblower.model.ThroughputType;
import com.tornevia.products.byteblower.utils.HighResolutionCalendar;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;

/**
 * Builds the undoable commands that change a project's settings.
 */
public class ByteBlowerProjectController {
	/**
	 * The one project that every command from this controller reads and writes.
	 */
	private final ByteBlowerProject project;

	public ByteBlowerProjectController(ByteBlowerProject project) {
		this.project = project;
	}

	/**
	 * A command that sets one value, keeping the old one for undo.
	 */
	private static class SetCommand<T> extends AbstractCommand {
		/**
		 * Read once in execute, to remember the value the command replaces.
		 */
		private final Supplier<T> getter;
		private final Consumer<T> setter;
		private final T value;
		/**
		 * Null until execute runs; undo relies on execute having come first.
		 */
		private T oldValue;

		SetCommand(Supplier<T> getter, Consumer<T> setter, T value) {
			this.getter = getter;
			this.setter = setter;
			this.value = value;
		}

		/**
		 * Always ready, so canExecute is true for any value, null included.
		 */
		@Override
		protected boolean prepare() {
			return true;
		}

		@Override
		public void execute() {
			// The current value is captured here rather than in the constructor, so undo restores
			// what the project held when the command ran. Example: setDhcpRetries("3") run while
			// the project holds "5" stores "5" and writes "3"; undo writes "5" back, and redo
			// writes "3" again.
			oldValue = getter.get();
			setter.accept(value);
		}

		@Override
		public void undo() {
			setter.accept(oldValue);
		}

		/**
		 * Reapplies the new value without reading the getter again, so oldValue stays the one from
		 * the first execute for a later undo.
		 */
		@Override
		public void redo() {
			setter.accept(value);
		}
	}

	public Command setDefaultBatchInitializationTime(HighResolutionCalendar value) {
		return new SetCommand<>(project::getDefaultBatchInitializationTime,
				project::setDefaultBatchInitializationTime, value);
	}

	public Command setDhcpTimeout(HighResolutionCalendar value) {
		return new SetCommand<>(project::getDhcpTimeout, project::setDhcpTimeout, value);
	}

	public Command setDhcpRetries(String value) {
		return new SetCommand<>(project::getDhcpRetries, project::setDhcpRetries, value);
	}

	public Command setWarningLossLevel(String value) {
		return new SetCommand<>(project::getWarningLossLevel, project::setWarningLossLevel, value);
	}

	public Command setErrorLossLevel(String value) {
		return new SetCommand<>(project::getErrorLossLevel, project::setErrorLossLevel, value);
	}

	public Command setReportOutputToHtml(boolean value) {
		return new SetCommand<>(project::isReportOutputToHtml,
				project::setReportOutputToHtml, value);
	}

	public Command setReportOutputToExcel(boolean value) {
		return new SetCommand<>(project::isReportOutputToExcel,
				project::setReportOutputToExcel, value);
	}

	public Command setReportOutputToCsv(boolean value) {
		return new SetCommand<>(project::isReportOutputToCsv, project::setReportOutputToCsv, value);
	}

	public Command setReportProjectBackup(boolean value) {
		return new SetCommand<>(project::isReportProjectBackup,
				project::setReportProjectBackup, value);
	}

	public Command setThroughputUnit(DataRateUnit value) {
		return new SetCommand<>(project::getThroughputUnit, project::setThroughputUnit, value);
	}

	/**
	 * The int is boxed to Integer, and no range is checked here, so any count reaches the project.
	 */
	public Command setNumberOfDecimals(int value) {
		return new SetCommand<>(project::getNumberOfDecimals, project::setNumberOfDecimals, value);
	}

	public Command setLatencyUnit(int value) {
		return new SetCommand<>(project::getLatencyUnit, project::setLatencyUnit, value);
	}

	public Command setNumberOfLatencyDecimals(int value) {
		return new SetCommand<>(project::getNumberOfLatencyDecimals,
				project::setNumberOfLatencyDecimals, value);
	}

	/**
	 * The minimum of the latency range is the project's latency range start.
	 */
	public Command setMinLatencyRange(HighResolutionCalendar value) {
		return new SetCommand<>(project::getLatencyRangeStart,
				project::setLatencyRangeStart, value);
	}

	/**
	 * The maximum is the project's latency range end.
	 */
	public Command setMaxLatencyRange(HighResolutionCalendar value) {
		return new SetCommand<>(project::getLatencyRangeEnd, project::setLatencyRangeEnd, value);
	}

	public Command setScenarioIdenticalFramesWarning(boolean value) {
		return new SetCommand<>(project::isScenarioIdenticalFramesWarning,
				project::setScenarioIdenticalFramesWarning, value);
	}

	public Command setScenarioPauseAfterDhcp(boolean value) {
		return new SetCommand<>(project::isScenarioPauseAfterDhcp,
				project::setScenarioPauseAfterDhcp, value);
	}

	public Command setScenarioEnableScoutingFrames(boolean value) {
		return new SetCommand<>(project::isScenarioEnableScoutingFrames,
				project::setScenarioEnableScoutingFrames, value);
	}

	public Command setScenarioIgnoreInitializationErrors(boolean value) {
		return new SetCommand<>(project::isScenarioIgnoreInitializationErrors,
				project::setScenarioIgnoreInitializationErrors, value);
	}

	public Command setScenarioWaitTimeAfterScenario(HighResolutionCalendar value) {
		return new SetCommand<>(project::getScenarioWaitTimeAfterScenario,
				project::setScenarioWaitTimeAfterScenario, value);
	}

	public Command setThroughputType(ThroughputType value) {
		return new SetCommand<>(project::getThroughputType, project::setThroughputType, value);
	}
}
