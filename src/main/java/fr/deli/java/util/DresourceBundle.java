package fr.deli.java.util;

import java.util.ResourceBundle;

/**
 * Texts of a class, read from the resource bundle named after it.
 */
public class DresourceBundle {

	private final ResourceBundle bundle;

	private DresourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static DresourceBundle getBundle(Class<?> c) {
		// The base name is the full class name; a missing bundle throws MissingResourceException.
		return new DresourceBundle(ResourceBundle.getBundle(c.getName()));
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
