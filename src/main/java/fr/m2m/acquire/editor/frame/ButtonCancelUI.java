/*
 * Swing button delegate that gives a cancel button a red background and white text, set when the
 * delegate installs its defaults.
 */
package fr.m2m.acquire.editor.frame;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Look of a cancel button: red.
 */
public class ButtonCancelUI extends BasicButtonUI {

	public static ButtonUI createUI(JComponent c) {
		return new ButtonCancelUI();
	}

	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// The colours are set after the base defaults, so they are what the button shows.
		b.setBackground(new Color(190, 50, 50));
		b.setForeground(Color.WHITE);
	}
}
