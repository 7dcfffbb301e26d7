package com.tornevia.products.byteblower.gui.colors;

import org.eclipse.swt.graphics.Color;

/**
 * Colors shared by the views, such as the Report page's loss levels.
 */
public class TorneviaColors {
	public static final Color magenta = new Color(255, 0, 255);
	public static final Color orange = new Color(255, 165, 0);
	public static final Color red = new Color(255, 0, 0);

	private TorneviaColors() {
	}
}
