/*
 * Provides a NetworkDeviceConfig with fixed values, where only the EID comes from the constructor
 * and every other getter returns a constant; toString joins all five values into one
 * comma-separated line.
 */
package com.melvora.signcontroller.netdevice;

public class DummyNetworkDevice implements NetworkDeviceConfig {

	private final String _eid;
	
	public DummyNetworkDevice(String eid) {
		// Stored as given, so a null EID is kept and returned by getEID.
		_eid = eid;
	}
	
	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getDescription()
	 */
	public String getDescription() {
		return "Test Net Device";
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getEID()
	 */
	public String getEID() {
		return _eid;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getLastKnownRSSI()
	 */
	public int getLastKnownRSSI() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getModemFirmwareVersion()
	 */
	public String getModemFirmwareVersion() {
		// No firmware version is reported, so toString prints modemFirmwareVersion=null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#isModemDevice()
	 */
	public boolean isModemDevice() {
		return false;
	}

	public String toString() {
		// For EID "A1" this yields desc=Test Net
		// Device,EID=A1,RSSI=0,modemFirmwareVersion=null,isModem=false.
		return "desc=" + getDescription() + 
			",EID=" + getEID() +
			",RSSI=" + getLastKnownRSSI() +
			",modemFirmwareVersion=" + getModemFirmwareVersion() +
			",isModem=" + isModemDevice();
	}

}
