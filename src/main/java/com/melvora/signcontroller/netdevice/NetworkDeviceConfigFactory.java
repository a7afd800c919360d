package com.melvora.signcontroller.netdevice;

import com.melvora.logging.Log;
import com.melvora.logging.WriterLog;

import java.io.File;
import java.io.IOException;

/**
 * Checks for the appearance of one of the known network devices and returns
 * an object representing that device.
 * <p>
 * Known network devices:
 * <ul>
 * <li> /etc/ppp/modem-params - modem
 * <li> /usr/local/etc/interfleet.conf - Atmel network
 * <li> eth0 - Ethernet
 * </ul>
 * 
 */
public class NetworkDeviceConfigFactory
{
	
	/**
	 * Checks all possible config files for the type of network device in use 
	 * at this station, and returns an object to manage that config file. Throws
	 * an exception if no network devices are present.
	 * 
	 * @param eidOverride currently unused
	 * @param log for progress messages
	 * @return a network device config object (guaranteed not to be null)
     * @throws IOException if no known modem/network device is found
	 */
	static public NetworkDeviceConfig findNetworkDeviceConfig(
		String eidOverride, Log log) throws IOException
	{
		String filename = null;
		File f = null;
		
		// modem
		filename = "/etc/ppp/modem-params";
		f = new File(filename);
		log.info("Checking for modem config file: " + filename);
		if(f.exists())
		{
			ModemConfig config = new ModemConfig(filename);
			config.refreshConfig();
			return config;
		}
        
        // Atmel network
		filename = "/usr/local/etc/interfleet.conf";
		f = new File(filename);
		log.info("Checking for Atmel network config file: " + filename);
		if(f.exists())
		{
			AtmelNetworkConfig config = new AtmelNetworkConfig(filename);
			config.refreshConfig();
			return config;
		}
        
        log.warn("Enfora modem config file not found");

		// Ethernet
		log.info("Checking for Ethernet config...");
		try {
			String mac = EthernetNetworkDevice.getEthernetMac();
			return new EthernetNetworkDevice(mac);
		} 
		catch (IOException e) {
			log.warn("Could not determine MAC address: " + e.getMessage());
			throw new IOException("Could not determine network device type");
		}
	}
	
	public static void main(String[] args) throws Exception {
		Log log = new WriterLog();
		NetworkDeviceConfig c = findNetworkDeviceConfig(null, log);
		System.out.println(c);
	}
	
}
