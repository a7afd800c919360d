/*
 * Persists a few sign settings in a properties file: readState loads the file into memory, getters
 * read the in-memory values and fall back to defaults when a key is absent or malformed, and every
 * setter updates one key and rewrites the whole file at once. Getters called before readState, or
 * after it fails, see only defaults.
 */
package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Used to save/restore state to/from a properties file.
 * 
 */
public class StateSaver {
	private Properties _properties;
	private final String _filename;
	private final Log _log;

	/**
	 * Header written at the top of the file by Properties.store.
	 */
	private static final String COMMENTS = "This file is used to store state for the sign application.";
	private static final String TIMEZONE_KEY = "TimeZone";
	private static final String RESTART_REASON_KEY = "RestartReason";
	private static final String SIGN_SERVER_HOST_KEY = "SignServerHost";
	private static final String SIGN_SERVER_PORT_KEY = "SignServerPort";
	private static final String SIGN_DISPLAY_DRIVER_CLASS_KEY = "DisplayDriverClass";
	private static final String CLOCK_MESSAGE_KEY = "ClockMessage";
	private static final String DEF_CLOCK_MSG = "www.transit-info.example";

	/**
	 * Fixes the key order that toString prints.
	 */
	private static final String[] ALL_KEYS = { TIMEZONE_KEY,
			RESTART_REASON_KEY, SIGN_SERVER_HOST_KEY, SIGN_SERVER_PORT_KEY,
			SIGN_DISPLAY_DRIVER_CLASS_KEY, CLOCK_MESSAGE_KEY };

	public StateSaver(String filename, Log log) {
		_properties = new Properties();
		_filename = filename;
		_log = log;
	}

	/**
	 * Loaded keys are merged into the current properties; a missing file raises IOException, and
	 * the stream is closed by try-with-resources.
	 */
	public void readState() throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(_filename))) {
			_properties.load(in);
		}
	}

	/**
	 * An unrecognized stored id makes TimeZone.getTimeZone return GMT, not the default zone.
	 */
	public TimeZone getTimezone() {
		String tz = _properties.getProperty(TIMEZONE_KEY);
		if (tz == null) {
			return TimeZone.getDefault();
		} else {
			return TimeZone.getTimeZone(tz);
		}
	}

	public void setTimezone(TimeZone tz) {
		saveParam(TIMEZONE_KEY, tz.getID());
	}

	/**
	 * A missing key makes parseByte(null) throw, as does a value outside -128 to 127 such as
	 * "200"; both leave the default in place.
	 */
	public byte getRestartReason(byte defaultReason) {
		byte reason = defaultReason;
		try {
			String str = _properties.getProperty(RESTART_REASON_KEY);
			reason = Byte.parseByte(str);
		} catch (Exception e) {
		}
		return reason;
	}

	public void setRestartReason(byte reason) {
		saveParam(RESTART_REASON_KEY, reason + "");
	}

	public String getServerAddress() {
		return _properties.getProperty(SIGN_SERVER_HOST_KEY);
	}

	public void setSignServerHost(String host) {
		saveParam(SIGN_SERVER_HOST_KEY, host);
	}

	/**
	 * Returns 0 when the key is missing or not a valid integer.
	 */
	public int getSignServerPort() {
		int port = 0;
		try {
			String portStr = _properties.getProperty(SIGN_SERVER_PORT_KEY);
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
		}
		return port;
	}

	public void setSignServerPort(int port) {
		saveParam(SIGN_SERVER_PORT_KEY, port + "");
	}

	public String getSignDisplayDriverClass() {
		return _properties.getProperty(SIGN_DISPLAY_DRIVER_CLASS_KEY);
	}

	public void setClockMessage(String message) {
		saveParam(CLOCK_MESSAGE_KEY, message);
	}

	public String getClockMessage() {
		String msg = _properties.getProperty(CLOCK_MESSAGE_KEY);
		if (msg != null) {
			return msg;
		} else {
			return DEF_CLOCK_MSG;
		}
	}

	public void setSignDisplayDriverClass(String driverClass) {
		saveParam(SIGN_DISPLAY_DRIVER_CLASS_KEY, driverClass);
	}

	/**
	 * Synchronized so concurrent setters do not write the file at the same time; on IOException
	 * the new value stays in memory but only an error is logged.
	 */
	private synchronized void saveParam(String key, String value) {
		OutputStream out = null;
		try {
			_properties.setProperty(key, value);
			out = new BufferedOutputStream(new FileOutputStream(_filename));
			_properties.store(out, COMMENTS);
		} catch (IOException e) {
			_log.error("Could not save state, key=" + key + ",value=" + value);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Keys absent from the file print as "null".
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < ALL_KEYS.length; i++) {
			String key = ALL_KEYS[i];
			String val = _properties.getProperty(key);
			if (i > 0) {
				b.append(",");
			}
			b.append(key).append("=").append(val);
		}
		return b.toString();
	}
}
