/*
 * Declares what a caller can read and change on one device: identity, calibration date,
 * synchronization mode, trigger source, connector settings and network addresses, with int
 * constants for the mode and trigger codes.
 */
package fr.m2m.topology;

import java.util.Date;

public interface IDeviceTopology {

	/**
	 * Synchronization mode codes, read by getSynchroMode and written by setSynchroMode.
	 */
	public static final int SYNCHRO_MODE_STAND_ALONE = 0;
	public static final int SYNCHRO_MODE_MASTER = 1;
	public static final int SYNCHRO_MODE_SLAVE_MOD = 2;
	public static final int SYNCHRO_MODE_SLAVE_SYST = 3;

	/**
	 * Trigger source codes, read by getTrigger and written by setTrigger.
	 */
	public static final int TRIGG_UNDEF = 0;
	public static final int TRIGG_CODER = 1;
	public static final int TRIGG_IN = 2;

	
	public String getType();
	public int getSerial();
	public String getName();
	
	public void setName(String name);
	
	public Date getCalibDate();
	
	public int getSynchroMode();
	public void setSynchroMode(int mode);
	/**
	 * Returns a serial number in the same int form as getSerial.
	 */
	public int getSerialMaster();
	public void setSerialMaster(int master);
	public int getTrigger();
	public void setTrigger(int trigger);
	
	public void setUFL1Connexion(String connection);
	public String getUFL1Connexion();
	public void setUFL2Connexion(String connection);
	public String getUFL2Connexion();
	
	
	public void save();
	public void setLEDState(boolean state);

	public String getMacAdress();
	public String getModuleIPAdress();
	public String getLocalIPAdress();
	public int getUDPPort();
}
