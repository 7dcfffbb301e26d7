package com.tornevia.products.byteblower.gui.swt.widgets.text;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Makes text fields that take only whole numbers, none above a maximum. An empty field is allowed
 * while typing.
 */
public class IntegerTextFactory {
	private static final IntegerTextFactory INSTANCE = new IntegerTextFactory();

	private IntegerTextFactory() {
	}

	public static IntegerTextFactory instance() {
		return INSTANCE;
	}

	/**
	 * @param max
	 *            the largest number the field takes, in decimal
	 */
	public Text create(Composite parent, String max) {
		BigInteger maximum = new BigInteger(max);
		Text text = new Text(parent, SWT.BORDER);
		text.addVerifyListener((VerifyEvent event) -> {
			String old = text.getText();
			String result = old.substring(0, event.start) + event.text + old.substring(event.end);
			event.doit = result.matches("[0-9]*")
					&& (result.isEmpty() || new BigInteger(result).compareTo(maximum) <= 0);
		});
		return text;
	}
}
