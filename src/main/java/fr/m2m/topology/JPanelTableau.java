/*
 * Shows the synchronisation topology of a set of devices as an editable Swing grid. Each row holds
 * the device's type, serial, name, calibration date, mode, associated serial, trigger, two UFL
 * connection labels and an LED toggle. setTopology must run first: it stores the devices, lets the
 * coherence helper compute UFL data and builds the grid, the buttons and the warning area. Every
 * combo shares one listener that recomputes all rows through updateDeviceComponent, and the
 * updateInProgress flag silences that listener while combos are filled programmatically. Apply
 * writes the rows into the devices and, when mode, master serial or trigger changed, saves every
 * device, warns and exits; Cancel reloads the rows from the devices.
 */
package fr.m2m.topology;

import fr.deli.application.main.ApplicationServeur;
import fr.deli.java.util.DresourceBundle;
import fr.m2m.acquire.editor.frame.ButtonCancelUI;
import fr.m2m.acquire.editor.frame.ButtonConfirmUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class JPanelTableau extends JPanel {

	/**
	 * Devices in row order: tabDevice[i] is shown by deviceComponents[i] in grid row i+1, and row
	 * 0 holds the titles.
	 */
	private IDeviceTopology[] tabDevice;

	DresourceBundle res = DresourceBundle.getBundle(JPanelTableau.class);

	/**
	 * Receives the topology in setTopology, where updateUFL is called once; it is not consulted
	 * again here.
	 */
	CoherenceTopology coherence = new CoherenceTopology();

	/**
	 * One entry per device, created in updateLayout; each entry's index equals its position, which
	 * updateDeviceComponent uses to skip its own row.
	 */
	DeviceComponent[] deviceComponents;

	/**
	 * Added to every mode, associated and trigger combo of every row, so any selection change,
	 * including one made by setValue or setSelectedItem, recomputes all rows.
	 */
	TopoActionListener listenerGeneral = new TopoActionListener();

	private String textWarning;

	/**
	 * Created by createPanelButton during setTopology and hidden until setTextWarning shows it, so
	 * setTextWarning needs setTopology to have run.
	 */
	private JPanel panelLabel;

	private final JPanel panelTab = new JPanel();

	/**
	 * While true, updateDeviceComponent returns at once and coherenceNom skips pushing the name to
	 * the chosen serial. It is set while rows are built and while an associated combo is refilled,
	 * because both fire the shared listener.
	 */
	private boolean updateInProgress = false;

	private ActionListener applyListener;

	private ActionListener cancelListener;

	/**
	 * tabDevice must not be null; its length fixes the number of rows.
	 */
	public void setTopology(IDeviceTopology[] tabDevice) {
		this.tabDevice = tabDevice;
		coherence.setTopology(tabDevice);
		coherence.updateUFL();
		deviceComponents = new DeviceComponent[tabDevice.length];
		updateLayout();
	}

	/**
	 * Combo setters fire the shared listener while rows are still being created, so the flag stays
	 * set until every row exists; otherwise an update would read rows that are still null. The
	 * second pass then derives triggers, UFL labels and serial lists once all rows can see each
	 * other.
	 */
	public void updateLayout() {
		updateInProgress = true;

		setLayout(new BorderLayout());
		panelTab.setLayout(new GridBagLayout());
		add(panelTab,BorderLayout.CENTER);

		addTitle();

		for(int i=0; i<tabDevice.length; i++) {
			deviceComponents[i] = new DeviceComponent();
			deviceComponents[i].index=i;
			addDevice(tabDevice[i], deviceComponents[i],i);
		}

		updateInProgress = false;


		// Each row's update reads every other row, so it can only run after the build loop has
		// finished.
		for(int i=0; i<deviceComponents.length; i++) {
			updateDeviceComponent(deviceComponents[i]);
		}

		// With exactly two devices, a slave-module row still on "-" is linked to the other row if
		// that one is a master. Index 1 is the master's entry, the only one added after "-" when
		// the other row is a master.
		if(tabDevice.length==2) {
			for(int i=0; i<deviceComponents.length; i++) {
				if(deviceComponents[i].synchroMode.getSelectedIndex()==IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD && deviceComponents[i].associated.getValue()<0) {
					for(int j=0; j<deviceComponents.length; j++) {
						if(deviceComponents[i]!=deviceComponents[j] && deviceComponents[j].synchroMode.getSelectedIndex()==IDeviceTopology.SYNCHRO_MODE_MASTER) {
							deviceComponents[i].associated.setValue(1);
						}
					}
				}
			}
		}

		// Also creates panelLabel, the warning area.
		JPanel panB = createPanelButton();
		add(panB,BorderLayout.SOUTH);
	}

	/**
	 * Places the ten cells of one device in grid row index+1, in the same column order as
	 * addTitle. Only the name, mode, associated, trigger and UFL widgets are kept in deviceComp;
	 * type, serial, date and LED cells are not referenced again.
	 */
	private void addDevice(IDeviceTopology device, DeviceComponent deviceComp,  int index) {
		JPanelInfo panInfo;

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy= index+1;
		gbc.ipadx = 10;
		gbc.insets = new Insets(5,5,5,5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;

		panInfo =  new JPanelInfo(FlowLayout.LEFT);
		panInfo.setText(device.getType());
		panelTab.add(panInfo,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		panInfo =  new JPanelInfo(FlowLayout.CENTER);
		panInfo.setText(Integer.toString(device.getSerial()));
		panelTab.add(panInfo,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.deviceName = new JPanelText();
		deviceComp.deviceName.setText(device.getName());
		// A JTextField fires its action on Enter, so pressing Enter in a name copies that name to
		// the rows linked to this one.
		deviceComp.deviceName.textField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				coherenceNom(index);
			}
		});


		// From here on every remaining cell of the row fills its grid cell in both directions.
		gbc.fill = GridBagConstraints.BOTH;
		panelTab.add(deviceComp.deviceName,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		panInfo =  new JPanelInfo(FlowLayout.CENTER);
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String date= df.format(device.getCalibDate());
		panInfo.setText(date);
		panelTab.add(panInfo,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.synchroMode = new JPanelComboMode();
		// The mode value is used directly as the combo index; JComboBox.setSelectedIndex throws
		// IllegalArgumentException for an index outside the four entries.
		deviceComp.synchroMode.setValue(device.getSynchroMode());
		panelTab.add(deviceComp.synchroMode,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.associated = new JPanelComboAssociated();
		// Starts on "-", the only item; updateDeviceComponent fills in the serials later, and the
		// device's stored master serial is not loaded here.
		deviceComp.associated.setValue(0);
		panelTab.add(deviceComp.associated,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.trigger = new JPanelComboTrigger();
		// The trigger value is the index into the trigger combo's three entries.
		deviceComp.trigger.setValue(device.getTrigger());
		panelTab.add(deviceComp.trigger,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.infoUFL1 =  new JPanelInfo(FlowLayout.CENTER);
		deviceComp.infoUFL1.setText(device.getUFL1Connexion());
		panelTab.add(deviceComp.infoUFL1,gbc);

		gbc.gridx++;
		gbc.anchor = GridBagConstraints.CENTER;
		deviceComp.infoUFL2 =  new JPanelInfo(FlowLayout.CENTER);
		deviceComp.infoUFL2.setText(device.getUFL2Connexion());
		panelTab.add(deviceComp.infoUFL2,gbc);


		gbc.gridx++;
		// The LED panel's constructor calls update, which sends setLEDState(false) to the device,
		// so building a row switches that device's LED off.
		JPanelIdentify panelId = new JPanelIdentify(device);
		panelTab.add(panelId,gbc);

	}

	/**
	 * Fills row 0 with bold headers; the padding spaces widen the name, UFL and identify columns.
	 */
	private void addTitle() {
		JPanelTitle panTitre;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.ipadx = 5;
		gbc.insets = new Insets(5,5,5,5);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = 0;
		gbc.gridy=0;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Module_type"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Module_sn"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText("          "+res.getString("Name")+"          ");
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Calib_end"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Mode"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Associated"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText(res.getString("Trigger"));
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText("     "+res.getString("UFL_1")+"     ");
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText("     "+res.getString("UFL_2")+"     ");
		panelTab.add(panTitre,gbc);

		gbc.gridx++;
		panTitre = new JPanelTitle();
		panTitre.setText("  "+res.getString("Identify")+"  ");
		panelTab.add(panTitre,gbc);
	}

	/**
	 * The widgets of one row that later code reads or changes.
	 */
	public static class DeviceComponent {

		int index;
		
		
		JPanelText deviceName;
		
		
		JPanelComboMode synchroMode;

		JPanelComboTrigger trigger;

		JPanelInfo infoUFL1;
		
		
		JPanelInfo infoUFL2;
		
		JPanelComboAssociated associated;
	}

	/**
	 * Recomputes every row, since a change in one row can alter another row's UFL2 label, its list
	 * of serials and its linked names.
	 */
	private class TopoActionListener implements ActionListener {
		
		
		@Override
		public void actionPerformed(ActionEvent e) {
			for(int i=0; i<deviceComponents.length; i++) {
				updateDeviceComponent(deviceComponents[i]);
			}
		}

	}

	/**
	 * Derives a row's trigger lock, UFL1 and UFL2 labels and associated choices from the current
	 * selections of all rows. Slave modules and slave systems are both forced to the trigger
	 * input; other modes get an enabled trigger combo.
	 */
	private void updateDeviceComponent(DeviceComponent dc) {

		if (updateInProgress) {
			return;
		}

		// The mode combo's index is the device's synchro mode.
		boolean isSlaveModule = dc.synchroMode.getSelectedIndex() == IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD;
		boolean isSlaveSyst = dc.synchroMode.getSelectedIndex() == IDeviceTopology.SYNCHRO_MODE_SLAVE_SYST;

		// A slave module is forced to the trigger input and the combo is disabled; UFL1 shows the
		// chosen serial, e.g. associated 110 gives "110-UFL2".
		if(isSlaveModule) {
			dc.trigger.setValue(IDeviceTopology.TRIGG_IN);
			dc.trigger.combo.setEnabled(false);

			int val = dc.associated.getValue();
			if(val>0) {
				dc.infoUFL1.setText(""+val+"-UFL2");
			} else {
				dc.infoUFL1.setText("-");
			} 
		} else {
			dc.infoUFL1.setText("-");
			if(isSlaveSyst) {
				dc.trigger.setValue(IDeviceTopology.TRIGG_IN);
				dc.trigger.combo.setEnabled(false); 
			} else {
				dc.trigger.combo.setEnabled(true);
			}
		} 

		// Collects the serials this row may link to: for a slave module, every other master or
		// slave module; for a slave system, every other row that is not a slave module; for any
		// other mode, none.
		ArrayList<Integer> listSerial = new ArrayList<Integer>();
		boolean found = false;
		for(int i=0; i<deviceComponents.length; i++) {
			if(i!=dc.index) {

				int val = deviceComponents[i].associated.getValue();
				// UFL2 names a slave module that chose this row's serial; with rows 109 and 110
				// where 110 is a slave module associated to 109, row 109 shows "110-UFL1". If
				// several match, the last one found wins.
				if(val==tabDevice[dc.index].getSerial() && deviceComponents[i].synchroMode.getSelectedIndex()==IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD) {
					dc.infoUFL2.setText(""+tabDevice[i].getSerial()+"-UFL1");
					found = true;
				}
				if(isSlaveModule) {
					if(deviceComponents[i].synchroMode.getSelectedIndex()==IDeviceTopology.SYNCHRO_MODE_MASTER || deviceComponents[i].synchroMode.getSelectedIndex()==IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD) {
						listSerial.add(tabDevice[i].getSerial());
					}
				} else if(isSlaveSyst) {
					if(deviceComponents[i].synchroMode.getSelectedIndex() != IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD) {
						listSerial.add(tabDevice[i].getSerial());
					}
				}
			}
		}
		if(!found) dc.infoUFL2.setText("-");
		// Stays null when there are no candidates, which makes updateSelection leave only "-".
		String[] tabS = null;
		if(listSerial.size()>0) {
			tabS = new String[listSerial.size()];
			for(int i=0; i<tabS.length; i++) {
				tabS[i] = ""+listSerial.get(i);
			}
		}
		// Refilling the combo fires the shared listener, so the flag is set to stop that from
		// recursing into this method; coherenceNom then runs only its push to rows that chose this
		// serial.
		updateInProgress = true;
		dc.associated.updateSelection(tabS);
		coherenceNom(dc.index);
		updateInProgress = false;
	}

	/**
	 * Copies the name of a master or slave-module row to the row whose serial it chose and to
	 * every row that chose its serial. Each changed row is processed again, so the name spreads
	 * along chains, and the recursion ends because a row is only changed when its name differs.
	 * Example: row 110 is a slave module on 109; Enter in 110's name sets 109's name, and 109's
	 * pass finds 110 already equal.
	 */
	protected void coherenceNom(int indexChange) {

		// Only master and slave-module rows push their name.
		if (deviceComponents[indexChange].synchroMode.getSelectedIndex() == IDeviceTopology.SYNCHRO_MODE_MASTER || deviceComponents[indexChange].synchroMode.getSelectedIndex() == IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD) {
			if (deviceComponents[indexChange].associated.getValue() > 0 && !updateInProgress) {
				int serial = deviceComponents[indexChange].associated.getValue();
				for (int i = 0; i < deviceComponents.length; i++) {
					if (tabDevice[i].getSerial() == serial) {
						if (!deviceComponents[i].deviceName.getText().equals(deviceComponents[indexChange].deviceName.getText())) {
							deviceComponents[i].deviceName.setText(deviceComponents[indexChange].deviceName.getText());

							coherenceNom(i);
						}
					}
				}
			}

			// Rows whose associated selection equals this device's serial.
			int serial = tabDevice[indexChange].getSerial();
			for (int i = 0; i < deviceComponents.length; i++) {
				if (deviceComponents[i].associated.getValue() == serial) {
					if (!deviceComponents[i].deviceName.getText().equals(deviceComponents[indexChange].deviceName.getText())) {
						deviceComponents[i].deviceName.setText(deviceComponents[indexChange].deviceName.getText());

						coherenceNom(i);
					}
				}
			}
		}
	}

	/**
	 * Mode entries in order Stand_alone, Master, Slave_mod, Slave_syst; the selected index is what
	 * apply stores as the device's synchro mode.
	 */
	private class JPanelComboMode extends JPanel {

		private final JComboBox<String> combo;

		public JPanelComboMode() {
			setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
			setLayout(new BorderLayout(0, 0));

			combo = new JComboBox<String>(new String[] {res.getString("Stand_alone"),res.getString("Master"),res.getString("Slave_mod"),res.getString("Slave_syst")});
			combo.addActionListener(listenerGeneral);

			add(combo);

		}


		public void setValue(int value) {
			combo.setSelectedIndex(value);
		}


		public int getSelectedIndex() {
			return combo.getSelectedIndex();
		}
	}

	/**
	 * Index 0 is always the "-" placeholder; any further items are serials written as text.
	 */
	private class JPanelComboAssociated extends JPanel {

		private final JComboBox<String> combo;

		public JPanelComboAssociated() {
			setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
			setLayout(new BorderLayout(0, 0));
			combo = new JComboBox<String>(new String[] {"-"});
			combo.addActionListener(listenerGeneral);
			add(combo);
		}

		public void setValue(int value) {
			combo.setSelectedIndex(value);
		}

		/**
		 * Selects the entry whose text is the serial, or "-" when the list has none.
		 */
		public void setSerial(int serial) {
			// Going to index 0 first means a serial absent from the list leaves "-" selected; each
			// of the two calls can fire the shared listener.
			combo.setSelectedIndex(0);
			combo.setSelectedItem(""+serial);
		}

		/**
		 * Drops every item after the placeholder and re-adds tabSel; a null tabSel leaves only
		 * "-". The old choice is kept only when its text is still in the new list, otherwise the
		 * combo falls back to index 0, which getValue reads as -1.
		 */
		public void updateSelection(String[] tabSel) {
			String valS = combo.getItemAt(getSelectedIndex());
			// Index 0 is kept, so the combo never becomes empty.
			while(combo.getItemCount()>1) {
				combo.removeItemAt(1);	
			}
			if (tabSel != null) {
				for (int i = 0; i < tabSel.length; i++) {
					combo.addItem(tabSel[i]);
					if (valS.equals(tabSel[i])) {
						combo.setSelectedItem(tabSel[i]);
					}
				}
			}
		}

		public int getSelectedIndex() {
			return combo.getSelectedIndex();
		}

		/**
		 * Parses the selected text: "110" gives 110, while "-" or no selection gives -1, since
		 * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text.
		 */
		public int getValue() {
			String valS = combo.getItemAt(getSelectedIndex());
			int val = -1;
			try {
				val = Integer.parseInt(valS);
			} catch (NumberFormatException e) {

			}
			return val;
		}
	}

	/**
	 * Three trigger entries whose index is the device's trigger value; getValue and
	 * getSelectedIndex both return that index.
	 */
	private class JPanelComboTrigger extends JPanel {

		private final JComboBox<String> combo;

		public JPanelComboTrigger() {
			setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
			setLayout(new BorderLayout(0, 0));

			combo = new JComboBox<String>(new String[] {res.getString("-"),res.getString("Coder"),res.getString("Trig_in")});
			combo.addActionListener(listenerGeneral);

			add(combo);

		}

		public void setValue(int value) {
			combo.setSelectedIndex(value);
		}

		public int getValue() {
			return combo.getSelectedIndex();
		}

		public int getSelectedIndex() {
			return combo.getSelectedIndex();
		}
	}

	/**
	 * Read-only label inside a grey border, used for fixed cells and the UFL labels.
	 */
	private class JPanelInfo extends JPanel {
		private final JLabel label;

		public JPanelInfo(int flowLayoutAlign) {
			setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
			setLayout(new FlowLayout(flowLayoutAlign));
			label = new JLabel();
			add(label);

		}

		public void setText (String text) {
			label.setText(text);
		}
	}

	/**
	 * Editable name cell: a centred text field without its own border, inside a grey border.
	 */
	private class JPanelText extends JPanel {
		private final JTextField textField;

		public JPanelText() {
			setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
			setLayout(new BorderLayout(0, 0));
			textField = new JTextField();
			textField.setBorder(null);
			textField.setHorizontalAlignment(JTextField.CENTER);
			add(textField);
		}

		public void setText (String text) {
			textField.setText(text);
		}

		public String getText() {
			return textField.getText();
		}

	}

	/**
	 * Bold header cell with a black border.
	 */
	private class JPanelTitle extends JPanel {
		private final JLabel label;

		public JPanelTitle() {
			setBorder(BorderFactory.createLineBorder(Color.BLACK,2));
			setLayout(new FlowLayout(FlowLayout.CENTER));
			label = new JLabel();
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			add(label);

		}

		public void setText ( String text) {
			label.setText(text);
		}
	}

	/**
	 * Click toggle for one device's LED; each press flips the state and forwards it to the device.
	 */
	private class JPanelIdentify extends JPanel {

		private final JLabel label;

		private boolean status = false;

		private final IDeviceTopology device;

		Color baseColor;

		public JPanelIdentify(IDeviceTopology device) {

			setLayout(new FlowLayout(FlowLayout.CENTER));
			label = new JLabel("LED OFF");
			this.device = device;
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			// Captured before any change, so switching off restores the default background.
			baseColor = getBackground();
			update();
			add(label);

			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					switchStatus();
				}

			});
		}

		public void setStatus( boolean status) {
			this.status = status;
			update();
		}

		/**
		 * Redraws a lowered dark panel when on and a raised default one when off, and always
		 * forwards the state to the device, even when it did not change.
		 */
		public void update() {
			if(status) {
				setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				label.setText("LED ON");
				setBackground(Color.DARK_GRAY);
				label.setForeground(Color.WHITE);
			} else {
				setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				label.setText("LED OFF");
				setBackground(baseColor);
				label.setForeground(Color.BLACK);
			}
			device.setLEDState(status);

		}

		public void switchStatus() {
			status = !status;
			update();
		}
	}

	/**
	 * Demo with two stub devices, 109 as master and 110 as slave module. The two-device rule in
	 * updateLayout selects "109" for row 110, so row 110 shows "109-UFL2" and row 109 shows
	 * "110-UFL1".
	 */
	public static void main(String[] args) {
		JPanelTableau pan = new JPanelTableau();
		DeviceTopologyTest dtt = new DeviceTopologyTest(109,IDeviceTopology.SYNCHRO_MODE_MASTER);
		DeviceTopologyTest dtt2 = new DeviceTopologyTest(110,IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD);
		pan.setTopology(new DeviceTopologyTest[] {dtt,dtt2 });
		JFrame frame = new JFrame();
		frame.getContentPane().add(pan);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * In-memory device for the demo: only the synchro mode is stored, the other setters discard
	 * their value, and getSerialMaster returns -1. Apply in the demo therefore asks for a reboot
	 * only when a mode was changed.
	 */
	private static class DeviceTopologyTest implements IDeviceTopology {

		int serial;

		int synchroMode;

		public DeviceTopologyTest(int serial, int synchro) {
			this.serial = serial;
			this.synchroMode = synchro;
		}

		@Override
		public String getType() {
			return "PANTHER 128//";
		}

		@Override
		public int getSerial() {
			return serial;
		}

		@Override
		public String getName() {
			return "Panther test";
		}

		@Override
		public void setName(String name) {

		}

		@Override
		public Date getCalibDate() {
			// The calibration date is the current time at each call.
			return Calendar.getInstance().getTime();
		}

		@Override
		public int getSynchroMode() {
			return synchroMode;
		}

		@Override
		public void setSynchroMode(int mode) {
			this.synchroMode = mode;
		}

		@Override
		public int getSerialMaster() {
			return -1;
		}

		@Override
		public void setSerialMaster(int serial) {

		}

		@Override
		public int getTrigger() {

			return TRIGG_UNDEF;
		}

		@Override
		public void setTrigger(int trigg) {

		}

		@Override
		public void setUFL1Connexion(String ufl) {

		}

		@Override
		public String getUFL1Connexion() {

			return "-";
		}

		@Override
		public void setUFL2Connexion(String ufl) {

		}

		@Override
		public String getUFL2Connexion() {

			return "-";
		}

		@Override
		public void save() {

		}

		@Override
		public void setLEDState(boolean on) {
		}

		@Override
		public String getMacAdress() {
			return "12:34:56:78:9A:BC";
		}

		@Override
		public String getModuleIPAdress() {
			return "203.0.113.25";
		}

		@Override
		public String getLocalIPAdress() {
			return "203.0.113.1";
		}

		@Override
		public int getUDPPort() {
			return 15560;
		}	

	}

	/**
	 * Builds the bottom bar: the hidden warning area on the left, Apply and Cancel on the right.
	 */
	private JPanel createPanelButton() {
		JPanel pan = new JPanel(new BorderLayout());

		panelLabel = new JPanel();
		panelLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		panelLabel.setPreferredSize(new Dimension( 400, 40));
		panelLabel.setVisible(false);

		JPanel panelLabelCont = new JPanel();
		panelLabelCont.setLayout(new FlowLayout(FlowLayout.CENTER));
		panelLabelCont.setBorder(BorderFactory.createEmptyBorder(5,30,5,5));
		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(20));
		box.add(panelLabel);
		panelLabelCont.add(box);


		pan.add(panelLabelCont, BorderLayout.WEST);

		JPanel panButton = new JPanel(new FlowLayout(FlowLayout.CENTER,20,5));
		panButton.setBorder(BorderFactory.createEmptyBorder(5,20,5,20));

		JButton buttonApply = new JButton("Apply");
		buttonApply.setUI(ButtonConfirmUI.createUI(buttonApply));
		buttonApply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Order matters: values are written to the devices first, then the external
				// listener runs, and only then, if anything that needs a reboot changed, every
				// device is saved. Without such a change nothing is saved here.
				boolean reboot = apply();
				if(applyListener != null) {
					applyListener.actionPerformed(e);
				}
				if (reboot) {
					for(int i= 0; i<tabDevice.length; i++) {
						tabDevice[i].save();
					}
					JOptionPane.showMessageDialog(ApplicationServeur.getMainComponent(), res.getString("Reboot"),res.getString("Topology"), JOptionPane.WARNING_MESSAGE);
					// The dialog is modal, so the application ends only after the user closes it.
					System.exit(0);
				}

			}
		});
		panButton.add(buttonApply);

		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.setUI(ButtonCancelUI.createUI(buttonCancel));
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows are restored before the external listener is notified.
				cancel();
				if(cancelListener != null) {
					cancelListener.actionPerformed(e);
				}
			}
		});

		panButton.add(buttonCancel);


		pan.add(panButton,BorderLayout.EAST);
		return pan;
	}

	/**
	 * Copies each row into its device and compares the device's getter before and after each
	 * setter, so a device that ignores a setter reports no change. Names are written too, but a
	 * name change alone never asks for a reboot; moving one mode from Master to Slave_mod does.
	 */
	private boolean apply() {
		boolean reboot = false;
		for (int i = 0; i < tabDevice.length; i++) {
			tabDevice[i].setName(deviceComponents[i].deviceName.getText());
			int oldS = tabDevice[i].getSynchroMode();
			tabDevice[i].setSynchroMode(deviceComponents[i].synchroMode.getSelectedIndex());
			int newS = tabDevice[i].getSynchroMode();
			if (oldS != newS) {
				reboot = true;
			}
			oldS = tabDevice[i].getSerialMaster();
			// A row left on "-" stores -1.
			tabDevice[i].setSerialMaster(deviceComponents[i].associated.getValue());
			newS = tabDevice[i].getSerialMaster();
			if (oldS != newS) {
				reboot = true;
			}
			oldS = tabDevice[i].getTrigger();
			tabDevice[i].setTrigger(deviceComponents[i].trigger.getSelectedIndex());
			newS = tabDevice[i].getTrigger();
			if (oldS != newS) {
				reboot = true;
			}
		}
		return reboot;
	}

	private void cancel() {
		// Modes first, so that each associated list holds its master's serial when it is selected.
		for(int i= 0; i<tabDevice.length; i++) {
			// Each setValue fires the shared listener, rebuilding the serial lists from the
			// restored modes.
			deviceComponents[i].synchroMode.setValue(tabDevice[i].getSynchroMode());
		}
		for(int i= 0; i<tabDevice.length; i++) {
			updateFromTopo(tabDevice[i], deviceComponents[i]);
		}	
	}

	/**
	 * Puts the device values back into the row; the associated combo selects the master serial by
	 * its text.
	 */
	private void updateFromTopo(IDeviceTopology device, DeviceComponent deviceComp) {

		deviceComp.deviceName.setText(device.getName());
		deviceComp.synchroMode.setValue(device.getSynchroMode());
		// Selects the master serial by its text; -1 or a serial missing from the list leaves "-".
		deviceComp.associated.setSerial(device.getSerialMaster());
		deviceComp.trigger.setValue(device.getTrigger());
		// UFL labels come from the device, but any later combo event replaces them with the values
		// updateDeviceComponent derives.
		deviceComp.infoUFL1.setText(device.getUFL1Connexion());
		deviceComp.infoUFL2.setText(device.getUFL2Connexion());
	}

	/**
	 * Replaces the warning shown before.
	 */
	public void setTextWarning(String text) {
		// The new label is shown in bold 18-point red.
		this.textWarning = text;
		panelLabel.setVisible(true);
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 18.0F));
		label.setForeground(Color.red);
		panelLabel.removeAll();
		panelLabel.add(label);
		panelLabel.revalidate();
		panelLabel.repaint();
	}

	/**
	 * Runs after the values are written to the devices and before any save or exit.
	 */
	public void setApplyListener(ActionListener al) {
		applyListener = al;
	}

	/**
	 * Runs after the rows have been reloaded from the devices.
	 */
	public void setCancelListener(ActionListener al){
		cancelListener = al;
	}

}
