package com.melvora.signcontroller.netdevice;

/**
 * Interface for the representation of a network device config.
 * Devices include modems and also Ethernet adapters.
 * <p>
 * In the case of modem configs, the modem params are read off the SC
 * from the device settings
 * <br>(e.g. /etc/ppp/modem-params).
 */
public interface NetworkDeviceConfig {
	
	/**
	 * Returns a human-readable description of the device represented by
	 * the config (e.g. "Modem: RavenX", "Ethernet").
	 * @return device description
	 */
	String getDescription();
	
	/**
	 * Returns true if this network device type is a modem device, or false
	 * if it represents an Ethernet device or other non-modem device.
	 * @return true if this device is a modem device
	 */
	boolean isModemDevice();

	/**
	 * Returns the unique network identifier, such as the modem EID.
	 * For Ethernet devices this is the MAC address.
	 * @return EID string (e.g. "123456789876543") or null if there isn't one
	 */
	String getEID();

	/**
	 * Returns the version of modem firmware associated with the config.
	 * For Ethernet networks, this is null since not applicable.
	 * @return modem firmware version e.g. "D01.01.XX.04", or null if none
	 */
	String getModemFirmwareVersion();

	/**
	 * Returns the last known RSSI for the modem as reported if available
	 * (converted to an integer value). Not applicable for Ethernet networks,
	 * so will return a value of 0.
	 * @return signal strength integer
	 */
	int getLastKnownRSSI();
}
