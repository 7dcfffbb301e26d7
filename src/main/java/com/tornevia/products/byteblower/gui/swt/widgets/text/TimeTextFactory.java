package com.tornevia.products.byteblower.gui.swt.widgets.text;

import com.tornevia.products.byteblower.utils.HighResolutionCalendar;
import com.tornevia.products.byteblower.utils.HighResolutionCalendarParser;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Makes text fields for entering a time such as "64 s". A field refuses characters no time
 * contains and, when given a maximum, any complete time above it; partial input stays possible.
 */
public class TimeTextFactory {
	private static final TimeTextFactory INSTANCE = new TimeTextFactory();

	/** Digits, decimal point, space and the letters of the units s, ms, us, µs, μs and ns. */
	private static final String TIME_CHARACTERS = "[0-9. nmsu\u00b5\u03bc]*";

	private TimeTextFactory() {
	}

	public static TimeTextFactory instance() {
		return INSTANCE;
	}

	public Text create(Composite parent, int style) {
		return create(parent, style, null);
	}

	/**
	 * @param max
	 *            the largest time the field takes, or null for no limit
	 */
	public Text create(Composite parent, int style, HighResolutionCalendar max) {
		Text text = new Text(parent, style);
		text.addVerifyListener((VerifyEvent event) -> {
			String old = text.getText();
			String result = old.substring(0, event.start) + event.text + old.substring(event.end);
			HighResolutionCalendar time = new HighResolutionCalendar();
			event.doit = result.matches(TIME_CHARACTERS) && !(max != null
					&& HighResolutionCalendarParser.setRelativeTime(result, time) && time.after(max));
		});
		return text;
	}
}
