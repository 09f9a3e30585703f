/*
 * Tests of JPanelTableau, driven through its Swing component tree, and of CoherenceTopology.
 * Devices are Dev stubs that record what the code under test sets on them. The helpers find
 * combos, labels, fields and buttons by their position in a depth-first walk, so the tests depend
 * on the panel's component order. Each test opens a panel with setTopology, then changes
 * components directly and checks both the widgets and the stubs.
 */
package fr.m2m.topology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class JPanelTableauTest {

	/** A device that keeps what is set on it. */
	static class Dev implements IDeviceTopology {
		/**
		 * A master of -1 means no master; coherenceDerivesUFL expects mode 2 to count as a slave
		 * module.
		 */
		int serial, mode, master, trigger;
		String name = "dev", ufl1 = "", ufl2 = "";
		/**
		 * Each setLEDState call is appended, so a test can check the order of the states.
		 */
		List<Boolean> leds = new ArrayList<>();
		/**
		 * Set by save(), so a test can check that Apply does not save.
		 */
		boolean saved;

		Dev(int serial, int mode, int master, int trigger) {
			this.serial = serial;
			this.mode = mode;
			this.master = master;
			this.trigger = trigger;
		}

		public String getType() { return "T"; }
		public int getSerial() { return serial; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getCalibDate() { return new Date(0); }
		public int getSynchroMode() { return mode; }
		public void setSynchroMode(int mode) { this.mode = mode; }
		public int getSerialMaster() { return master; }
		public void setSerialMaster(int master) { this.master = master; }
		public int getTrigger() { return trigger; }
		public void setTrigger(int trigger) { this.trigger = trigger; }
		public void setUFL1Connexion(String c) { ufl1 = c; }
		public String getUFL1Connexion() { return ufl1; }
		public void setUFL2Connexion(String c) { ufl2 = c; }
		public String getUFL2Connexion() { return ufl2; }
		public void save() { saved = true; }
		public void setLEDState(boolean state) { leds.add(state); }
		public String getMacAdress() { return null; }
		public String getModuleIPAdress() { return null; }
		public String getLocalIPAdress() { return null; }
		public int getUDPPort() { return 0; }
	}

	/**
	 * Pre-order walk: a parent is added before its children, and a matching container is also
	 * searched. The indices used by the helpers below come from this order.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) out.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, out);
		}
		return out;
	}

	static JPanelTableau open(Dev... devs) {
		JPanelTableau pan = new JPanelTableau();
		pan.setTopology(devs);
		return pan;
	}

	/** Combo of a row: 0 mode, 1 associated, 2 trigger. */
	@SuppressWarnings("unchecked")
	static JComboBox<String> combo(JPanelTableau pan, int row, int col) {
		// Assumes each row adds exactly three combos in column order. Example: row 2, column 1
		// gives index 7.
		return find(pan, JComboBox.class, new ArrayList<>()).get(row * 3 + col);
	}

	static String[] items(JComboBox<String> c) {
		String[] s = new String[c.getItemCount()];
		for (int i = 0; i < s.length; i++) s[i] = c.getItemAt(i);
		return s;
	}

	/** Label of a row: 3 UFL1, 4 UFL2, after the ten titles. */
	static String label(JPanelTableau pan, int row, int col) {
		// Ten title labels come first, then six labels per row. Example: row 1, column 3 gives
		// index 19.
		return find(pan, JLabel.class, new ArrayList<>()).get(10 + row * 6 + col).getText();
	}

	static JTextField name(JPanelTableau pan, int row) {
		return find(pan, JTextField.class, new ArrayList<>()).get(row);
	}

	static void click(JPanelTableau pan, String text) {
		for (JButton b : find(pan, JButton.class, new ArrayList<>())) {
			// doClick runs the action listeners at once, for every button with this text.
			if (b.getText().equals(text)) b.doClick();
		}
	}

	@Test
	public void openShowsLinksOfSlaveAndMaster() {
		// Master 109 has mode 1; slave 110 has mode 2, follows 109 and has trigger 2.
		JPanelTableau pan = open(new Dev(109, 1, -1, 0), new Dev(110, 2, 109, 2));
		assertEquals("109", combo(pan, 1, 1).getSelectedItem());
		assertEquals(2, combo(pan, 1, 2).getSelectedIndex());
		assertEquals("109-UFL2", label(pan, 1, 3));
		assertEquals("110-UFL1", label(pan, 0, 4));
	}

	@Test
	public void twoDevicesSlaveFirstLinkedToMaster() {
		// The slave comes first and its master is -1, yet the test expects 209 as its associated
		// device.
		JPanelTableau pan = open(new Dev(210, 2, -1, 2), new Dev(209, 1, -1, 0));
		assertEquals("209", combo(pan, 0, 1).getSelectedItem());
		assertEquals("209-UFL2", label(pan, 0, 3));
	}

	@Test
	public void triggerLockedOnSlaveRowsOnly() {
		// Trigger combos are expected to be locked for the mode 2 and mode 3 rows, and open for
		// the mode 1 row.
		JPanelTableau pan = open(new Dev(109, 1, -1, 0), new Dev(110, 2, 109, 2), new Dev(111, 3, 109, 2));
		assertTrue(combo(pan, 0, 2).isEnabled());
		assertFalse(combo(pan, 1, 2).isEnabled());
		assertFalse(combo(pan, 2, 2).isEnabled());
	}

	@Test
	public void modeChoosesOfferedSerials() {
		// Row 2 is device 111. Index 2 is expected to offer 109 (mode 1) and 110 (mode 2), and
		// index 3 to offer 109 and 112 (mode 3). Indices 0 and 1 are expected to offer only "-".
		JPanelTableau pan = open(new Dev(109, 1, -1, 0), new Dev(110, 2, 109, 2), new Dev(111, 0, -1, 0), new Dev(112, 3, -1, 2));
		JComboBox<String> mode = combo(pan, 2, 0);
		mode.setSelectedIndex(2);
		assertArrayEquals(new String[] {"-", "109", "110"}, items(combo(pan, 2, 1)));
		mode.setSelectedIndex(3);
		assertArrayEquals(new String[] {"-", "109", "112"}, items(combo(pan, 2, 1)));
		mode.setSelectedIndex(0);
		assertArrayEquals(new String[] {"-"}, items(combo(pan, 2, 1)));
		mode.setSelectedIndex(1);
		assertArrayEquals(new String[] {"-"}, items(combo(pan, 2, 1)));
	}

	@Test
	public void nameCopiedToLinkedRow() {
		JPanelTableau pan = open(new Dev(109, 1, -1, 0), new Dev(110, 2, 109, 2));
		name(pan, 0).setText("Bench A");
		// postActionEvent fires the field's action listeners as Enter would.
		name(pan, 0).postActionEvent();
		assertEquals("Bench A", name(pan, 1).getText());
	}

	@Test
	public void identifySwitchesLed() {
		Dev d = new Dev(109, 0, -1, 0);
		JPanelTableau pan = open(d);
		// Index 15 is row 0, column 5; its parent holds the mouse listeners.
		Component led = find(pan, JLabel.class, new ArrayList<>()).get(15).getParent();
		for (int i = 0; i < 2; i++) {
			for (MouseListener l : led.getMouseListeners()) {
				// Calls the listeners directly at x=1, y=1 with one click; no event queue is used.
				l.mousePressed(new MouseEvent(led, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			}
		}
		// Two presses are expected to give three recorded states.
		assertEquals(Arrays.asList(false, true, false), d.leds);
	}

	@Test
	public void applyWritesNamesWithoutReboot() {
		Dev master = new Dev(109, 1, -1, 0), slave = new Dev(110, 2, 109, 2);
		JPanelTableau pan = open(master, slave);
		// A one-element array acts as a flag that the lambda can set, because a captured local
		// must be effectively final.
		boolean[] called = {false};
		pan.setApplyListener(e -> called[0] = true);
		name(pan, 1).setText("Bench B");
		// Only the edited slave name is expected to be written, the listener to be called, and
		// save() never to be called.
		click(pan, "Apply");
		assertEquals("Bench B", slave.name);
		assertEquals("dev", master.name);
		assertTrue(called[0]);
		assertFalse(master.saved || slave.saved);
	}

	@Test
	public void cancelPutsBackDeviceValues() {
		// Row 0 is slave 110, row 1 is master 109, and row 2 is 111, a slave with no master.
		JPanelTableau pan = open(new Dev(110, 2, 109, 2), new Dev(109, 1, -1, 0), new Dev(111, 2, -1, 2));
		boolean[] called = {false};
		pan.setCancelListener(e -> called[0] = true);
		name(pan, 0).setText("changed");
		combo(pan, 1, 0).setSelectedIndex(0);
		combo(pan, 1, 2).setSelectedIndex(1);
		// Taking master 109 out of mode 1 is expected to clear the associated device of row 0.
		assertEquals("-", combo(pan, 0, 1).getSelectedItem());
		click(pan, "Cancel");
		assertEquals("dev", name(pan, 0).getText());
		assertEquals(1, combo(pan, 1, 0).getSelectedIndex());
		assertEquals("109", combo(pan, 0, 1).getSelectedItem());
		assertEquals(0, combo(pan, 1, 2).getSelectedIndex());
		assertEquals("-", combo(pan, 2, 1).getSelectedItem());
		assertTrue(called[0]);
	}

	@Test
	public void warningReplacedByNext() {
		JPanelTableau pan = open(new Dev(109, 0, -1, 0));
		pan.setTextWarning("first");
		pan.setTextWarning("second");
		List<String> texts = new ArrayList<>();
		for (JLabel l : find(pan, JLabel.class, new ArrayList<>())) texts.add(l.getText());
		assertTrue(texts.contains("second"));
		assertFalse(texts.contains("first"));
	}

	@Test
	public void coherenceDerivesUFL() {
		// The orphan's master is -1, which fails the master > 0 test, so both of its links stay
		// "-"; alone has mode 0.
		Dev master = new Dev(109, 1, -1, 0), slave = new Dev(110, 2, 109, 2);
		Dev orphan = new Dev(111, 2, -1, 2), alone = new Dev(112, 0, -1, 0);
		CoherenceTopology c = new CoherenceTopology();
		c.setTopology(new IDeviceTopology[] {master, slave, orphan, alone});
		c.updateUFL();
		assertEquals("-|110-UFL1", master.ufl1 + "|" + master.ufl2);
		assertEquals("109-UFL2|-", slave.ufl1 + "|" + slave.ufl2);
		assertEquals("-|-", orphan.ufl1 + "|" + orphan.ufl2);
		assertEquals("-|-", alone.ufl1 + "|" + alone.ufl2);
	}
}
