package com.melvora.signcontroller.netdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Object to manage reading the EID (phone number) from the interfleet.conf
 * file. The phone number is read from the "PHONENO" key.
 *
 * File locations:
 * <br>/usr/local/etc/interfleet.conf (on the SC)
 */
public class AtmelNetworkConfig implements NetworkDeviceConfig {
	private final File _configFile;
	private long _configLastModified;
	private Config _config;
	private IOException _lastFileError;

	private static final String DESCRIPTION = "Atmel Network";
	
	/** Atmel phone no key */
	public static final String PHONE_NUM_KEY = "PHONENO";

	/**
	 * Constructs a new Atmel Network Config object that reads data from the
	 * file with the given name.
	 * 
	 * @param filename name of the config file
	 */
	public AtmelNetworkConfig(String filename) {
		_configFile = new File(filename);
		_configLastModified = 0;
		_config = new Config();
		_lastFileError = new IOException("File not read yet");
	}
	
	/**
	 * Returns an Config object containing the current data read from disk
	 * for this Atmel Network config file.  If the file changed since the last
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
		return DESCRIPTION;
	}
	
	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#isModemDevice()
	 */
	public boolean isModemDevice() {
		return false;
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
		return null;
	}

	/* (non-Javadoc)
	 * @see com.melvora.signcontroller.netdevice.NetworkDeviceConfig#getLastKnownRSSI()
	 */
	public int getLastKnownRSSI() {
		return 0;
	}

	public String toString() {
		return "desc=" + getDescription() + 
			",EID=" + getEID() +
			",RSSI=" + getLastKnownRSSI() +
			",modemFirmwareVersion=" + getModemFirmwareVersion() +
			",isModem=" + isModemDevice();
	}
	
	/**
	 * Reads input stream from an Atmel network config file until it has
	 * loaded all the name/value pairs.
	 * 
	 * @param inputStream content of the config file
	 * @return a record object describing the configuration read
	 * @throws IOException if the data can't be read
	 */
	public static Config readConfig(InputStream inputStream) throws IOException {
		Properties properties = new Properties();
		properties.load(inputStream);
		
		String phoneNum = properties.getProperty(PHONE_NUM_KEY);
		Config config = new Config(phoneNum);
		
		return config;
	}
	
	private static class Config {
		private final String _eid;
		
		public Config(String eid) {
			_eid = eid;
		}
		
		public Config() {
			_eid = null;
		}
		
		public String getEID() {
			return _eid;
		}
	}
}
