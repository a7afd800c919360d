package com.melvora.signcontroller.netdevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EthernetNetworkDevice implements NetworkDeviceConfig {

	private final String _eid;
	
	/**
	 * Constructs a new Ethernet Network Device object that provides the given
	 * EID.  
	 * @param eid the EID i.e. the Ethernet MAC address
	 */
	public EthernetNetworkDevice(String eid) {
		_eid = eid;
	}
	
	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getDescription()
	 */
	public String getDescription() {
		return "Ethernet";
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
		// not applicable for Ethernet device
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getModemFirmwareVersion()
	 */
	public String getModemFirmwareVersion() {
		// not applicable for Ethernet device
		return null;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#isModemDevice()
	 */
	public boolean isModemDevice() {
		return false;
	}

	/**
	 * Looks up the Ethernet MAC address for the device.
	 * 
	 * @return MAC address as string separated by colons
	 * @throws IOException if the address is not available
	 */
	public static String getEthernetMac() throws IOException {
		String line;
		String [] shellCommandArray = new String [] {
			"/bin/sh",
			"-c",
			"/sbin/ifconfig eth0 | /bin/grep HWaddr | /usr/bin/awk '{print $5}'"
		};
		Process proc = Runtime.getRuntime().exec(shellCommandArray);
		InputStream in = proc.getInputStream();
		InputStreamReader inreader = new InputStreamReader(in);
		try (BufferedReader reader = new BufferedReader(inreader)) {
			line = reader.readLine();
		}
		if(line == null) {
			throw new IOException("Could not execute ifconfig: null result");
		}
		line = line.trim();
		// length of a colon-separated MAC address (six hex pairs)
		if(line.length() != 17) {
			throw new IOException("Bad format for MAC address: " + line);
		}
		// force caps for consistency
		line = line.toUpperCase();
		return line;
	}

	public String toString() {
		return "desc=" + getDescription() + 
			",EID=" + getEID() +
			",RSSI=" + getLastKnownRSSI() +
			",modemFirmwareVersion=" + getModemFirmwareVersion() +
			",isModem=" + isModemDevice();
	}
	
	public static void main(String[] args) {
		try {
			String mac = getEthernetMac();
			System.out.println(mac);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
