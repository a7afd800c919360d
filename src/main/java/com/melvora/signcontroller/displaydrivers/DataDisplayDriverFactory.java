/*
 * Works out which display driver fits the attached data display by sending an inquiry packet and
 * matching the reply. Two threads share this object. Incoming serial bytes arrive through
 * handleData, which pulls out the text between '[' and ']' and hands each frame to whoever waits
 * in sendQuery, using the DataHandoff monitor. queryDisplay sends the inquiry, waits a bounded
 * time, and maps the reply's prefix, and for some sizes a configured style, to a driver instance.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.logging.Log;
import com.melvora.signcontroller.DataListener;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Factory for obtaining DataDisplayDriver objects.  This is mostly about
 * introspecting the Data Display in order to figure out which command set to use.
 */
public class DataDisplayDriverFactory implements DataListener {
	
	// state for parsing of returned frames
	private boolean _foundStart = false;
	/**
	 * Holds the characters of the frame now being collected. Because this and _foundStart persist
	 * across calls, a frame split over several handleData calls is still put back together.
	 */
	private StringBuffer _buf = new StringBuffer();  
	/**
	 * Lock and mailbox shared by the reading thread and the querying thread. Its result field is
	 * only read or written while holding its monitor.
	 */
	private final DataHandoff _dataHandoff = new DataHandoff();
	
	private final Log _log;
	
	public DataDisplayDriverFactory(Log log) {
		_log = log;
		
	}
	
	/**
	 * Handles one chunk of received bytes. For example, "xx[ABC]" skips "xx", collects "ABC" and
	 * hands off "ABC" once ']' arrives.
	 */
	public void handleData(byte[] data, int length) throws IOException
	{
		// Zero or negative lengths are ignored, so the String constructor never sees a negative
		// count.
		if (length <= 0)
		{
			return;
		}
		String text = null;
		try
		{
			text = new String(data, 0, length, "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			// Only the first length bytes are rendered in hex, matching the bytes that were
			// decoded.
			String hex = HexUtils.bytesToHex(data, length);
			String msg = "Unsupported characters found in data: " + hex + ": " + e;
			throw new IOException(msg);
		}

		// Collect the text of each frame delimited by '[' and ']'.
		for (int i=0; i<text.length(); i++)
		{
			char ch = text.charAt(i);
			// Anything before an opening '[' is dropped. Once a frame has started, a second '[' is
			// kept as ordinary text.
			if (!_foundStart)
			{
				if (ch == '[')
				{
					_foundStart = true;
				}
			}
			else
			{
				if (ch == ']')
				{
					_foundStart = false;
					// The notify wakes a waiting sendQuery. If none is waiting, the value just
					// stays in result, and the next sendQuery clears it before sending.
					synchronized (_dataHandoff) {
						// Hand off results to other thread. 	
						_dataHandoff.result = _buf.toString();
						_dataHandoff.notify();
					}
					// A fresh buffer is used so the string already handed off is not touched by
					// the next frame.
					_buf = new StringBuffer();
					
				}
				else
				{
					_buf.append(ch);
				}
			}
		}
	}

	/**
	 * Returns null when no reply arrives within the timeout. In that case the optional maintenance
	 * handler runs first. Any non-null reply with no matching prefix still yields the 96x16
	 * driver.
	 */
	public DisplayDriver queryDisplay(OutputStream out, int timeoutInMillis, MaintenanceHandler maintenanceHandler) {
		PrintStream pstream = new PrintStream(out);

		// Query the display's dimensions.
		String packet = DisplayDriverUtils.framePacket(DisplayDriverUtils.DDX_INQUIRY_DISPLAY);

		// Blocks the calling thread for at most timeoutInMillis while the listener thread fills in
		// the reply.
		String result = sendQuery(pstream, packet, timeoutInMillis);

		if (result != null) {
			if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_96X16)) {
                _log.debug("Loading 96x16 2-line driver.");
                return new DataDisplay96x16Driver();
			} else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_96X32)) {
                // A null style, or any value other than "32_force_scroll" in any case, selects the
                // non-scrolling driver.
                String style = SignStateConfig.getInstance().get4LineStyle();
                if ((style != null) && style.equalsIgnoreCase("32_force_scroll")) {
                    _log.debug("Loading scrolling 96x32 4-line driver...");
                    return new DataDisplay96x32ScrollingDriver();
                } else {
                    _log.debug("Loading 96x32 4-line driver.");
                    return new DataDisplay96x32Driver();
                }
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_128X16)) {
                String style = SignStateConfig.getInstance().get2LineStyle();
                // Only the value "wide", in any case, selects the wide 128x16 driver. A null style
                // gives the normal one.
                if ((style != null) && style.equalsIgnoreCase("wide")) {
                    _log.debug("Loading wide 128x16 2-line driver.");
                    return new DataDisplay128x16WideDriver();
                } else {
                    _log.debug("Loading normal 128x16 2-line driver.");
                    return new DataDisplay128x16Driver();
                }
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_128X32)) {
                String style = SignStateConfig.getInstance().get4LineStyle();
                if ((style != null) && style.equalsIgnoreCase("32_force_scroll")) {
                    _log.debug("Loading scrolling 128x32 4-line driver...");
                    return new DataDisplay128x32ScrollingDriver();
                } else {
                    _log.debug("Loading normal 128x32 4-line driver...");
                    return new DataDisplay128x32Driver();
                }
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_120X14)) {
                _log.debug("Loading 120x14 2-line driver.");
                return new DataDisplay2LineDriver();
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_120X28)) {
                _log.debug("Loading 120x28 4-line driver.");
                return new DataDisplay4LineDriver();
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_120X35)) {
                _log.debug("Loading 120x35 5-line driver.");
                return new DataDisplay5LineDriver();
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_120X70)) {
                _log.debug("Loading 120x70 10-line driver.");
                return new DataDisplay10LineDriver();
            } else if (result.startsWith(DisplayDriverUtils.DDX_RESPONSE_DISPLAY_256X16)) {
                _log.debug("Loading 256x16 2-line driver.");
                return new DataDisplay256x16Driver();
            } else {
            	_log.warn("DEFAULTING TO 96x16 2-line driver.");
                return new DataDisplay96x16Driver();
            }
		}
		
		if (maintenanceHandler != null)
		{
			maintenanceHandler.doMaintenance();
		}
		return null;
	
	}
	
	/**
	 * Returns the first frame handed off after the query is sent, or null if none arrives in time.
	 */
	private String sendQuery(PrintStream pstream, String packet, int timeoutInMillis) {
		String result = null;
		
		// Issue query and wait for response gets handed back through DataHandoff.
		synchronized (_dataHandoff) { 
			// Clear handoff first.
			_dataHandoff.result = null;
			// The packet is sent while the monitor is held. The reader thread therefore cannot
			// store its reply until wait releases the lock, so a fast reply is not missed between
			// send and wait.
			pstream.print(packet);     // Send query.
			try {
				// Per Object.wait, a timeout of 0 waits with no limit, and a negative value throws
				// IllegalArgumentException.
				_dataHandoff.wait(timeoutInMillis);		// Wait for response.
			} catch (InterruptedException e) {
				// Restores the interrupt flag, then falls through and returns whatever result
				// holds, which may be null.
				Thread.currentThread().interrupt();
			}
			result = _dataHandoff.result;
	
		}
		return result;
	}
	
	private static class DataHandoff {
		String result = null;
	}
}
