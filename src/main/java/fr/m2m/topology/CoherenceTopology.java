package fr.m2m.topology;

/**
 * Derives the UFL cable links of a topology from the devices' modes and master serials.
 */
public class CoherenceTopology {

	private IDeviceTopology[] tabDevice;

	public void setTopology(IDeviceTopology[] tabDevice) {
		this.tabDevice = tabDevice;
	}

	/**
	 * A slave module following master M gets UFL1 "M-UFL2"; the device followed by a slave module
	 * S gets UFL2 "S-UFL1" (the last such S wins). Every other link is "-".
	 */
	public void updateUFL() {
		// setTopology must come first; with no array set this loop throws NullPointerException.
		for (IDeviceTopology device : tabDevice) {
			boolean slaveModule = device.getSynchroMode() == IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD;
			int master = device.getSerialMaster();
			// A master serial of zero or below means no master, so UFL1 stays "-".
			device.setUFL1Connexion(slaveModule && master > 0 ? master + "-UFL2" : "-");

			String ufl2 = "-";
			// No break: with several slaves of one device the last in array order wins.
			for (IDeviceTopology other : tabDevice) {
				if (other != device && other.getSynchroMode() == IDeviceTopology.SYNCHRO_MODE_SLAVE_MOD
						&& other.getSerialMaster() == device.getSerial()) {
					ufl2 = other.getSerial() + "-UFL1";
				}
			}
			device.setUFL2Connexion(ufl2);
		}
	}
}
