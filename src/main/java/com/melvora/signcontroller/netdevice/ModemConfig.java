package com.melvora.signcontroller.netdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Object to manage reading modem parameters from the modem-params file.
 * This file (actually a properties file) contains the modem type (or 
 * manufacturer), modem EID, modem firmware version, and last known signal 
 * strength.
 *
 * File locations:
 * <br>/etc/ppp/modem-params (on the SC)
 */
public class ModemConfig implements NetworkDeviceConfig {
	
	private final File _configFile;
	private long _configLastModified;
	private Config _config;
	private IOException _lastFileError;
	
	/** Key for the ModemType. */
	static final String K_MODEM_TYPE = "ModemType";
	/** Key for the ModemEID. */
	static final String K_EID = "EID";
	/** Key for the ModemFirmwareVersion. */
	static final String K_FIRMWARE_VERSION = "FirmwareVersion";
	/** Key for the ModemRSSI. */
	static final String K_RSSI = "RSSI";

	/** Default unknown Firmware version */
	static final String UNKNOWN_VERSION = "0";
	/** Default unknown RSSI value */
	static final int UNKNOWN_RSSI = 0;
	/** Actual unknown RSSI value (out-of-range CSQ pair) */
	static final String UNKNOWN_RSSI_PAIR = "99,0";
	
	/** ModemType name for Enfora. */
	static final String MODEM_TYPE_ENFORA_GPRS = "Enfora";
	/** ModemType name for RavenX. */
	static final String MODEM_TYPE_RAVENX = "RavenX";
	
	/**
	 * Constructs a new config object that reads data from the file with the
	 * given name.
	 * 
	 * @param filename name of the config file
	 */
	public ModemConfig(String filename) {
		_configFile = new File(filename);
		_configLastModified = 0;
		_config = new Config();
		_lastFileError = new IOException("File not read yet");
	}
	
	/**
	 * Returns an Config object containing the current data read from disk
	 * for this ModemConfig file.  If the file changed since the last
	 * read, it will be re-read at this time.  If a file error occurs, the
	 * previously held Config object will be returned, and the error can be
	 * checked later via getLastFileError().  The error is reset to null when
	 * the file is next re-read.
	 * 
	 * @return a valid Config object with the latest data from disk
	 */
	public synchronized Config refreshConfig() {
		try {
			long lastMod = _configFile.lastModified();
			if(lastMod != 0 && lastMod != _configLastModified) {
				_lastFileError = null;
				_configLastModified = lastMod;
				try (FileInputStream fis = new FileInputStream(_configFile)) {
					_config = readConfig(fis);
				}
			}
		} catch(IOException e) {
			_lastFileError = e;
		}
		return _config;
	}
	
	/**
	 * Returns the last file I/O error returned by the Config file reader.
	 * Value is reset to null each time the file is re-read.
	 * 
	 * @return most recent file error, or null for no error
	 */
	public synchronized IOException getLastFileError() {
		return _lastFileError;
	}
	
	/**
	 * Returns the last-modified time of the Config file as seen at the
	 * most recent read attempt.
	 * 
	 * @return the last-modified time in UNIX epoch time format, or 0 if
	 * the file has not been read yet
	 */
	public synchronized long getFileLastModifiedTime() {
		return _configLastModified;
	}
	
	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getDescription()
	 */
	public String getDescription() {
		Config cfg = refreshConfig();
		String modemType = cfg.getModemType();
		if(modemType == null) {
			modemType = MODEM_TYPE_ENFORA_GPRS + " (implied)";
		}
		return "Modem: " + modemType;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#isModemDevice()
	 */
	public boolean isModemDevice() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getEID()
	 */
	public String getEID() {
		Config cfg = refreshConfig();
		return cfg.getEID();
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getModemFirmwareVersion()
	 */
	public String getModemFirmwareVersion() {
		Config cfg = refreshConfig();
		return cfg.getModemFirmwareVersion();
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getLastKnownRSSI()
	 */
	public int getLastKnownRSSI() {
		Config cfg = refreshConfig();
		return cfg.getLastKnownRSSI();
	}

	public String toString() {
		return "desc=" + getDescription() + 
			",EID=" + getEID() +
			",RSSI=" + getLastKnownRSSI() +
			",modemFirmwareVersion=" + getModemFirmwareVersion() +
			",isModem=" + isModemDevice();
	}
	
	/**
	 * Reads input stream from a modem config file until it has loaded all the
	 * name/value pairs.
	 * 
	 * @param inputStream content of modem config file
	 * @return a record object describing the configuration read
	 * @throws IOException if the data can't be read
	 */
	public static Config readConfig(InputStream inputStream) throws IOException {
		Properties properties = new Properties();
		properties.load(inputStream);
		
		String modemType = properties.getProperty(K_MODEM_TYPE);
		String eidStr = properties.getProperty(K_EID);
		String fullRSSIStr = properties.getProperty(K_RSSI, UNKNOWN_RSSI_PAIR);
		String firmwareStr = properties.getProperty(K_FIRMWARE_VERSION, UNKNOWN_VERSION);
		
		int rssi = UNKNOWN_RSSI;
		if(MODEM_TYPE_RAVENX.equals(modemType))
		{
			// RavenX modem parameter:  single RSSI integer value, convert
			// it to a positive value
			try
			{
				rssi = Integer.parseInt(fullRSSIStr);
				if(rssi < 0)
					rssi = -rssi;
			}
			catch(NumberFormatException ex) {}
		}
		else
		{ 
			// CSQ modem parameter (Enfora): a pair of RSSI and BER, comma-separated
			rssi = parseRSSIFromCSQ(fullRSSIStr);
		}
		Config config = new Config(modemType, eidStr, firmwareStr, rssi);
		return config;
	}

	/**
	 * Converts a RSSI value passed in as a string CSQ setting into
	 * an integer value on a dBm-based scale.
	 * @param csqResponse response string from the "+CSQ" modem command,
	 * a comma-separated pair whose first value is the RSSI
	 * @return numeric RSSI value if the response is valid, otherwise 0
	 */
	public static int parseRSSIFromCSQ(String csqResponse)
	{
		if(csqResponse == null) return 0;
		
		int rssi;
		try
		{
			int comma = csqResponse.indexOf(',');
			if(comma == -1) return 0;
			String rssiStr = csqResponse.substring(0, comma);
			rssi = Integer.parseInt(rssiStr);
			if((rssi < 0) || (rssi >= 99)) return 0;
		}
		catch(NumberFormatException ex)
		{
			return 0;
		}
		
		// convert CSQ value to dB scale:
		// 113 dB = 0 ... 51 dB = 31
		rssi = 113 - 2 * rssi;
		return rssi;
	}
	
	private static class Config {
		private final int _lastKnownRSSI;
		private final String _modemFirmwareVersion;
		private final String _modemEID;
		private final String _modemType;

		public Config(String modemType, String modemEid, String modemFirmwareVersion, int lastKnownRssi) {
			_modemType = modemType;
			_modemEID = modemEid;
			_modemFirmwareVersion = modemFirmwareVersion;
			_lastKnownRSSI = lastKnownRssi;
		}
	
		public Config() {
			_modemType = null;
			_modemEID = null;
			_modemFirmwareVersion = null;
			_lastKnownRSSI = 0;
		}
		
		public String getModemType() {
			return _modemType;
		}
		
		public String getModemFirmwareVersion() {
			return _modemFirmwareVersion;
		}
	
		public int getLastKnownRSSI() {
			return _lastKnownRSSI;
		}
		
		public String getEID() {
			return _modemEID;
		}

		public String toString() {
			return "lastKnownRSSI=" + _lastKnownRSSI +
				",modemEID=" + _modemEID +
				",modemFirmwareVersion=" + _modemFirmwareVersion +
				",modemType=" + _modemType;
		}
	}
}
