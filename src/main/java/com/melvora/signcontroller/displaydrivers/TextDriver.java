/*
 * Prints sign text to an output stream in place of a physical display. setOutputStream wraps the
 * stream in a PrintStream. Each displayTextFrame keeps at most the profile's number of lines,
 * truncates each one with the Renderer and prints them as one block joined by newlines. Until a
 * stream is set, frames are dropped without output; incoming data and response handlers are
 * ignored.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.Renderer;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Driver for System.out simulator.
 */
public class TextDriver implements DisplayDriver {

    /**
     * Volatile so that a stream set on one thread is seen by the thread printing frames.
     */
    private volatile PrintStream _out;
    
    private final DisplayProfile _profile;

    private final Renderer _renderer;

    public TextDriver(DisplayProfile profile) {

        this._profile = profile;
        this._renderer = new Renderer(_profile);
    }

    public void handleData(byte[] dataFromDisplay, int length) {
        // do nothing 
    }

    public void setOutputStream(OutputStream out) {
        // Each call wraps the given stream in a new PrintStream, replacing the one before.
        this._out = new PrintStream(out);
    }

    public void initDisplay() {
        
    }

    public int getBaudRate() {
        return 0;
    }
    
    public void displayTextFrame(String[] textLines, String[] effects) {
        displayTextFrame(textLines);
    }

    public void displayTextFrame(String[] textLines) {
        
        PrintStream out = _out;

        if(out == null) {
            return;
        }

        // truncate message here in case we send too many chars to the display.

        int maxLines = _profile.getNumLines();
        int numLines = textLines.length;
        if(numLines > maxLines) {
            numLines = maxLines;
        }
        
        StringBuffer b= new StringBuffer();
        for(int i=0; i<numLines; i++) {
            String line = _renderer.truncateLine(textLines[i]);
            if(i > 0) {
                b.append("\n");
            }
            b.append(line);
        }

        // println ends the block with a line separator, so frames follow one another line by line.
        _out.println(b.toString());

    }

    public DisplayProfile getDisplayProfile() {
        return _profile;
    }

    public void setDisplayResponseHandler(DisplayResponseHandler handler) {
    }

    public int getPowerupTime() {
        return 0;
    }

    public long displayVerticalScroll(String[] lines) {
        // Scrolling is not simulated: the lines are printed once and -1 is returned.
        displayTextFrame(lines);
        return -1;
    }
    public void clearVerticalScroll(String[] lines) {
    }
}
