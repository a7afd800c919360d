package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfile;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in place of a regular display driver, throws
 * away all requests.
 *
 */
public class HeadlessDisplayDriver implements DisplayDriver {

    public void displayTextFrame(String[] textLines) {
        // do nothing
    }

    public void displayTextFrame(String[] textLines, String[] effects) {
        // do nothing
    }

    public void handleData(byte[] serialBuffer, int numBytesRead)
            throws IOException {
        // do nothing      
    }

    public int getBaudRate() {
        return 0;
    }

    public long displayVerticalScroll(String[] lines) {
        return 0;
    }

    public void clearVerticalScroll(String[] lines) {
        // do nothing
    }

    public DisplayProfile getDisplayProfile() {
        return null;
    }

    public int getPowerupTime() {
        return 0;
    }

    public void initDisplay() {
        // do nothing
    }

    public void setDisplayResponseHandler(
            DisplayResponseHandler rspHandler) {
        // do nothing
    }

    public void setOutputStream(OutputStream out) {
        // do nothing        
    }

    
    
}
