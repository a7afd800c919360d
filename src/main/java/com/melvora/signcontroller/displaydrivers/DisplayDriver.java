package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.DataListener;
import com.melvora.signcontroller.display.DisplayProfile;

import java.io.OutputStream;

/**
 * Interface for driving different display types.
 */
public interface DisplayDriver extends DataListener {
	public void setOutputStream(OutputStream out);
	public void setDisplayResponseHandler(DisplayResponseHandler handler);

	public DisplayProfile getDisplayProfile();

	/** Issue standard commands to set up the display how we want. */
	public void initDisplay();

	public void displayTextFrame(String[] textLines);
	public void displayTextFrame(String[] textLines, String[] effects);

	/** Get the command interpreter baud rate, in bits per second. */
	public int getBaudRate();

	/** Get the number of milliseconds the display takes to power up and respond to commands */
	public int getPowerupTime();

	/**
	 * Displays a vertical scroll 
	 * @param lines
	 * @return the number of milliseconds to display the scroll before continuing
	 */
	public long displayVerticalScroll(String[] lines);
		
	public void clearVerticalScroll(String[] lines);

}
