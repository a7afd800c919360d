package com.melvora.signcontroller.netdevice;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.mvc.StateModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A separate thread that watches the system log for modem parameters
 * and writes them to the modem-params file.
 * Stops as soon as the modem parameters have been obtained (once).
 */
public class NetworkDeviceWatcher {
	private static final String NAME = "NetworkDeviceWatcher";

	private final Log _log;
	private final NetworkDeviceConfig _netDeviceConfig;
	private Thread _t = null;
	
	// data flags
	private static volatile boolean s_hasEID = false;
	private static volatile boolean s_hasFirmwareVersion = false;
	private static volatile boolean s_hasRSSI = false;
	
	public NetworkDeviceWatcher(Log log, StateModel stateModel) {
		_log = new LogWrapper(log, NAME + ": ");
		_netDeviceConfig = stateModel.getNetworkDeviceConfig();
	}
	
	public static boolean hasEID() {
		return s_hasEID;
	}
	
	public static boolean hasFirmwareVersion() {
		return s_hasFirmwareVersion;
	}
	
	public static boolean hasRSSI() {
		return s_hasRSSI;
	}
	
	public synchronized void init() {
		if(_t != null)
			return;

		if(!_netDeviceConfig.isModemDevice()) {
			// NetDeviceWatcher is not needed for non-modem devices
			_log.info("Not a modem device. [Done]");
			return;
		}
		
		_t = new Thread(NAME) {
			public void run() {
				try {
					mainLoop();
				}
				catch(Throwable t) {
					// catch *any* exception or error that makes this thread die
					_log.error("Unexpected problem in mainLoop(): " + t.getMessage());
				}
			}
		};
		_t.start();
	}

	/**
	 * Attempts to obtain modem parameters. Keep doing this every five seconds
	 * until /var/log/messages contains all of them and they are written, or
	 * the config reports an EID.
	 */
	private void mainLoop() {
		while (!obtainModemParams(true)) {
			try {
				Thread.sleep(5000);
			} 
			catch (InterruptedException x) {}

			// stop once the config has an EID
			if(_netDeviceConfig.getEID() != null) {
				// one last attempt without the progress message
				obtainModemParams(false);
				break;
			}
		}
		_log.info("Got modem params. [Done]");
	}

	/**
	 * Attempts to obtain modem parameters once.
	 * @param isVerbose if true, logs a progress message before checking
	 * @return true if all parameters were found and written
	 */
	private boolean obtainModemParams(boolean isVerbose) { 
		String eid = null;
		String fwv = null;
		String rssi = null;
		String s = null;
		
		if(isVerbose)
			_log.info("Checking modem params...");
		try (BufferedReader br = new BufferedReader(new FileReader("/var/log/messages"))) {
			boolean eidIsOnNextLine = false;
			boolean fwvIsOnNextLine = false;

			while((s = br.readLine()) != null && s.length() > 0) {

				StringTokenizer tok1 = new StringTokenizer(s, "]");
				if (tok1.countTokens() < 2) continue;
				tok1.nextElement();
				String s1 = (String) tok1.nextElement();
				StringTokenizer tok2 = new StringTokenizer(s1, "^");
				if (tok2.countTokens() < 1) continue;
				String s2 = (String) tok2.nextElement();
				
				if (eidIsOnNextLine) {
					eidIsOnNextLine = false;
					eid = s2.substring(2);
					_log.info("EID = " + eid);
				} 
				else if (fwvIsOnNextLine) {
					fwvIsOnNextLine = false;
					fwv = s2.substring(2);
					_log.info("FirmwareVersion = " + fwv);
				} 
				else if (s2.startsWith(": AT+CGSN")) {
					eidIsOnNextLine = true;
					continue;
				} 
				else if (s2.startsWith(": AT$PKG")) {
					fwvIsOnNextLine = true;
					continue;
				} 
				else if (s2.startsWith(": +CSQ: ")) {
					int end = s2.length();
					if(s2.charAt(end - 1) == ' ')
						end--;
					rssi = s2.substring(8, end);
					_log.info("RSSI = " + rssi);
				}
				eidIsOnNextLine = false;
				fwvIsOnNextLine = false;
			}
		} 
		catch (IOException x) {
			_log.error("Could not read /var/log/messages: " + x.getMessage());
		}
		
		if (eid != null) {
			s_hasEID = true;
		}		
		if (fwv != null) {
			s_hasFirmwareVersion = true;
		}
		if (rssi != null) {
			s_hasRSSI = true;
		}
		
		// success return only if values are found
		if (eid == null || fwv == null || rssi == null) {
			return false;
		}

		try (BufferedWriter out = new BufferedWriter(new FileWriter("/etc/ppp/modem-params", false))) {
 			out.write("RSSI=" + rssi + "\n");
 			out.write("EID=" + eid + "\n");
 			out.write("FirmwareVersion=" + fwv + "\n");
 			out.close();
		} 
		catch (IOException x) {
			_log.error("Could not write /etc/ppp/modem-params: " + x.getMessage());
			return false;
		}
		return true;
	}
}
