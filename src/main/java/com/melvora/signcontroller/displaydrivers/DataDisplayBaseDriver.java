package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.SafePrintStream;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.Renderer;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Driver used to drive Data Display sign.
 */
public abstract class DataDisplayBaseDriver implements DisplayDriver {

	protected final DisplayProfile _profile;
	protected final Renderer _renderer;
	private long _lastResponseTime = 0;     // System.currentTimeMillis of last time we got data from display.
	private boolean _foundFrameStart = false;
	private StringBuffer _responseBuf = new StringBuffer();
	private DisplayResponseHandler _responseHandler = new NullResponseHandler();
	private SafePrintStream _out;
	private ArrayList _queuedCommands = new ArrayList();
	
	/** percent brightness, or null if unspecified. */ 
	private Integer _brightnessPercent;
	
	/** percent brightness for each bin, or null if unspecified. */
	private int[] _brightnessBins;
	
	public static final int[] POWER_SAVE_MODE_BRIGHTNESS_BINS = new int[] { 10, 13, 13, 15, 18 };

	/** Hard limit on max number of brightness bins configured for a sign. */ 
	public static final int MAX_NUM_BRIGHTNESS_BINS = 5;
	
	// Brightness setting limits
	public static final int MIN_BRIGHTNESS_VALUE = 0;
	public static final int MAX_BRIGHTNESS_VALUE = 96;
	
	private static final long MAX_RESPONSE_DELAY = 1000;
	public static final int DATADISPLAY_BAUDRATE = 9600; 
	private static final int POWERUP_TIME = 7000;

	DataDisplayBaseDriver(DisplayProfile profile) {
		this._profile = profile;
		this._renderer = new Renderer(_profile);
		
		// Initialize the brightness settings to "unspecified"
		_brightnessBins = null;
		_brightnessPercent = null;
	}

	public final int getBaudRate() {
		return DATADISPLAY_BAUDRATE;
	}

	public synchronized void sendCommandsToDisplay(List commands, boolean checksum) {

		if (_out == null)
		{
			return;
		}
		
		int numCommands = commands.size();
		
		_responseHandler.handleSendingCommands(numCommands);

		// wait between commands to give time for display to print
		int intervalmillis = 200; 

		for (int i = 0; i < commands.size(); i++)
		{
			String cmd = (String) commands.get(i);
			String framedCmd = DisplayDriverUtils.framePacket(cmd, checksum);
			_out.print(framedCmd);
			try {Thread.sleep(intervalmillis);} catch (InterruptedException e) {Thread.currentThread().interrupt(); return;}
		}
	}

	/** Send commands to the Data Display.  This simply creates the commands and sends them. */
	public synchronized void sendCommandsToDisplay(List commands) {
		sendCommandsToDisplay(commands, true);
	}

	/** Send a command to the Data Display.  This simply creates the command and sends it. */
	public synchronized void sendCommandToDisplay(String unframedCommand) {
		if (_out == null) {
			return;
		}

		_responseHandler.handleSendingCommands(1);

		String framedCmd = DisplayDriverUtils.framePacket(unframedCommand);
		_out.print(framedCmd);
	}


	public void displayTextFrame(String[] textLines)
	{
		displayTextFrame(textLines, null);
	}
	
	/**
	 * Display a list of text lines Any line longer than the max line length
	 * gets truncated.
	 * @param effects 
	 */
	public void displayTextFrame(String[] textLines, String[] effects)
	{
		short maxLines = _profile.getNumPredLines();

		// some messages have fewer messages than lines
		// the formatter can handle this
		int numLines = textLines.length;
		if (numLines > maxLines) {
			numLines = maxLines;
		}

		// sometimes we get fewer lines than the sign has, so we create new data
		String[] displayTLines = new String[numLines];

		for (int i = 0; i < numLines; i++) 
		{
			String text = textLines[i];
			if (text == null) {
				text = "";
			}
			String line = _renderer.truncateLine(text);
			displayTLines[i] = line;
		}

		List commands = DisplayDriverUtils.formatForDDS(displayTLines, maxLines, DisplayDriverUtils.DDX_JUSTIFY_CENTER, DisplayDriverUtils.DDX_FONT_PROPORTIONAL, effects);
		this.sendCommandsToDisplay(commands);
                flushQueue();
	}

	public long displayVerticalScroll(String[] lines) {
                flushQueue();
		if (lines.length <= getDisplayProfile().getNumPredLines()) {
			displayTextFrame(lines);
			return -1;
		}
					
		for (int i=0; i<lines.length; i++) {
			lines[i] = _renderer.truncateLine(lines[i]);
		}
					
		char justification = SignStateConfig.getInstance().getMessageJustification();
		short predLines = getDisplayProfile().getNumPredLines();
		List commands = DisplayDriverUtils.formatVerticalScrollDDS(lines, predLines, justification);
		sendCommandsToDisplay(commands, false);
					
		int numInvisibleLines = lines.length - predLines;
		return (DisplayDriverUtils.getHeadPause()*2 - 1 
		  + DisplayDriverUtils.getLinePause()*numInvisibleLines)
		  * 1000; // sign pause is in seconds
	}

	/**
	 * Handle some data coming from the display back to us.  This
	 * is used when we did a query.
	 */
	public void handleData(byte[] dataFromDisplay, int length) throws IOException {
		if (length <= 0)
		{
			return;
		}

		// Restart reads if the buffer hasn't been cleared in
		// awhile -- this happens if we get a garbled partial message
		// back.
		long now = System.currentTimeMillis();
		long delta = now - _lastResponseTime;
		if (_lastResponseTime != 0) {
			if (delta > MAX_RESPONSE_DELAY) {
				// RE-INIT response buffer here -- we're getting into a state where it's wrong.
				if (_responseBuf.length() != 0) {
					String partial = _responseBuf.toString();
					String msg = "Old incomplete data from display, aged " + delta 
						+"ms, saved buffer: " + partial;
					DisplayResponse response = DisplayResponse.genIncomplete(msg);
					_responseHandler.handleDisplayResponse(response);

					_foundFrameStart = false;
					_responseBuf = new StringBuffer();
				}
			}
		}
		_lastResponseTime = now;

		String text = null;
		try
		{
			text = new String(dataFromDisplay, 0, length, "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			String hex = HexUtils.bytesToHex(dataFromDisplay, length);
			String msg = "Unsupported characters found in data: " + hex + ": " + e;
			DisplayResponse response = DisplayResponse.genUnparsable(msg);
			_responseHandler.handleDisplayResponse(response);
		}

		// Collect the text of each frame delimited by '[' and ']'.
		for (int i=0; i<text.length(); i++)
		{
			char ch = text.charAt(i);
			if (!_foundFrameStart)
			{
				if (ch == '[')
				{
					_foundFrameStart = true;
				}
			}
			else
			{
				if (ch == ']')
				{
					// process result
					String responseText = _responseBuf.toString();
					DisplayResponse response = DisplayDriverUtils.processResult(responseText);
					_responseHandler.handleDisplayResponse(response);

					_foundFrameStart = false;
					_responseBuf = new StringBuffer();

				}
				else
				{
					_responseBuf.append(ch);
				}
			}

		}

	}

	public DisplayProfile getDisplayProfile() {
		return _profile;
	}
	
	public final void initDisplay() {
		String cmd = getResetDisplayCommand();
		sendCommandToDisplay(cmd);
		
		if (_brightnessPercent != null) {
		
			// Single brightness setting for all bins.
			int value = _brightnessPercent.intValue();
			if (value < MIN_BRIGHTNESS_VALUE) value = MIN_BRIGHTNESS_VALUE;
			if (value > MAX_BRIGHTNESS_VALUE) value = MAX_BRIGHTNESS_VALUE;
			sendBrightnessCommand(value);
		} 
		else if (_brightnessBins != null)
		{
			// Brightness settings per bin.
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<_brightnessBins.length; i++)
			{
				// If more than the max number of bin settings exist, just ignore them. 
				if (i >= MAX_NUM_BRIGHTNESS_BINS) break;
				
				int value = _brightnessBins[i];
				if (value < MIN_BRIGHTNESS_VALUE) value = MIN_BRIGHTNESS_VALUE;
				if (value > MAX_BRIGHTNESS_VALUE) value = MAX_BRIGHTNESS_VALUE;
				sb.append(setBinCmd(i, value));
			}
			
			sendCommandToDisplay(sb.toString());
			
		}
	}

	/**
	 * Command to set brightness on a bin in the sign.
	 * Format for this command:
	 * 	!ub#:##
	 *	    #            :bin number
	 *	     :           :colon required
	 *	      ##         :percentage, at least two digits
	 * eg:  "!ub1:30" to set brightness on bin 1 to 30%.
	 * 
	 * @param bin bin number
	 * @param percentage brightness percentage
	 * @return the unframed command
	 */
	public final String setBinCmd(int bin, int percentage) {
		String cmd = "!ub" + bin + ":";
		if (percentage < 10) {
			cmd += "0";
		}
		cmd += Integer.toString(percentage);
		return cmd;
	}

	/**
	 * Command to set brightness on sign.  The percentage is sent as
	 * three ASCII digits.
	 * @param percentage brightness percentage
	 */
	public final void sendBrightnessCommand(int percentage) {
		String s = Integer.toString(percentage);

		// exactly 3 chars
		while (s.length() < 3) {
			s = "0"+s;
		}

		String cmd = "!sb"+s;
		sendCommandToDisplay(cmd);
	}

	public abstract String getResetDisplayCommand();
	


	public void setOutputStream(OutputStream out) {
		_out = new SafePrintStream(out);
	}

	public void setDisplayResponseHandler(DisplayResponseHandler handler) {
		_responseHandler = handler;
	}

	private final static class NullResponseHandler implements DisplayResponseHandler {
		public void handleDisplayResponse(DisplayResponse response) {
		}
		public void handleSendingCommands(int numCommands) {
		}
	}

	public int getPowerupTime()
	{
		return POWERUP_TIME;
	}

	public void clearVerticalScroll(String[] lines)
	{
		List commands = DisplayDriverUtils.clearVerticalScrollDDS(lines, getDisplayProfile().getNumPredLines());
		queueCommands(commands);
	}

        private void queueCommands(List commands)
        {
		_queuedCommands.addAll(commands);
        }
		
	public boolean flushQueue()
	{
          if (_queuedCommands == null || _queuedCommands.size() == 0) 
          {
            return false;
          }
		
          sendCommandsToDisplay(_queuedCommands);
          _queuedCommands = new ArrayList();
          return true;
	}

	/**
	 * Set a single brightness percentage for the whole sign, applied in initDisplay().
	 * @param percent brightness percentage, or null if unspecified
	 */
	public void setBrightnessPercent(Integer percent)
	{
	  _brightnessPercent = percent;
	}

	public void setBrightnessBins(int[] bins)
	{
	  _brightnessBins = bins;
	}
}
