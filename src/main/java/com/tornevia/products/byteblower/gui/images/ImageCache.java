package com.tornevia.products.byteblower.gui.images;

/**
 * Anchor for the images kept beside this class in the resources: pages find them with
 * {@code ImageDescriptor.createFromFile(ImageCache.class, "preferences/loss.gif")}.
 */
public class ImageCache {
	private ImageCache() {
	}
}
