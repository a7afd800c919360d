package com.melvora.signcontroller.displaydrivers;

/**
 * Specifies the responses from a DisplayDriver's dealings
 * with a DisplayThread.
 *
 */
public interface DisplayResponseHandler {
  
  /**
   * Called by the DisplayThread when it is about to send commands
   * to the DisplayDriver to be written out to the <code>OutputStream</code>.
   */
  public void handleSendingCommands(int commandsSize);
  
  /**
   * Called by the DisplayDriver with the response it received from the display.
   */
  public void handleDisplayResponse(DisplayResponse rsp);
}
