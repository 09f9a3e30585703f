package fr.deli.application.main;

import java.awt.Component;
import java.awt.Frame;

/**
 * Access to the application's main window.
 */
public class ApplicationServeur {

	/**
	 * The first showing frame, or null when none is showing.
	 */
	public static Component getMainComponent() {
		// getFrames also returns hidden and disposed frames, so only a showing one qualifies.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				return f;
			}
		}
		return null;
	}
}
