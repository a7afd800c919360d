/*
 * Drives a display over a byte stream. Text frames are cut to the profile's line count, and each
 * line is truncated by a Renderer. A subclass's formatForNoritake turns the lines into commands,
 * and each command is framed and written to the stream given to setOutputStream. Bytes coming back
 * pass through handleData, which buffers them as ASCII text until they start with the response
 * prefix and then passes the parsed result to the response handler.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.Renderer;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class NoritakeBaseDriver implements DisplayDriver {
    private OutputStream _out;
    /**
     * Gap in ms between received chunks; past it, a non-empty partial response is reported as
     * incomplete and thrown away.
     */
    private static final long MAX_RESPONSE_DELAY = 1000; // ms
    private static final int POWERUP_TIME = 500; // ms
    /**
     * Time in ms of the last handleData call that carried data; 0 means nothing has arrived yet,
     * and then the age check is skipped.
     */
    private long _lastResponseTime = 0;

    public static final int N_BAUDRATE = 19200; // default

    /**
     * Holds received text across calls until it starts with the response prefix.
     */
    private StringBuffer _responseBuf = new StringBuffer();

    private DisplayResponseHandler _responseHandler = new NullResponseHandler();

    /** The profile used to display messages on the display. */
    protected final DisplayProfile _profile;
    
    protected final Renderer _renderer;

    /**
     * @param profile
     */
    NoritakeBaseDriver(DisplayProfile profile) {
        this._profile = profile;
        this._renderer = new Renderer(_profile);
    }

    /**
     * Sends binary to the display
     * @param commands the unframed commands to send
     */
    void sendCommandsToDisplay(List commands) {
        // With no stream set, nothing is sent and the handler is not told about any commands.
        if (_out == null) {
            return;
        }
        // The handler gets the count before any bytes are written. Each element must be a byte[]
        // and is framed on its own. A failed write skips only that command, and the rest are still
        // tried.
        _responseHandler.handleSendingCommands(commands.size());

        for (int i = 0; i < commands.size(); i++) {
            byte[] cmd = (byte[]) commands.get(i);
            byte[] framedCmd = NoritakeDriverUtils.framePacket(cmd);

            try {
                _out.write(framedCmd);
            } catch (IOException e) {
                // todo: log this
            }
        }
    }

    void sendCommandToDisplay(byte[] unframedCommand) {
        if (_out == null) {
            return;
        }
        _responseHandler.handleSendingCommands(1);
        byte[] framedCmd = NoritakeDriverUtils.framePacket(unframedCommand);
        try {
            _out.write(framedCmd);
        } catch (IOException e) {
            // todo: log this? throw an exception?
        }
    }

    /**
     * Subclasses turn already truncated lines into unframed commands; ddsMaxLines is the profile's
     * line count, not the number of lines passed in.
     */
    abstract List formatForNoritake(String[] textLines, short ddsMaxLines, char justification);

    /**
     * The effects are not used; the frame is shown with the default justification.
     */
    public void displayTextFrame(String[] textLines, String[] effects) {
        displayTextFrame(textLines, NoritakeDriverUtils.DEFAULT_JUSTIFY);
    }

    public void displayTextFrame(String[] textLines) {
        displayTextFrame(textLines, NoritakeDriverUtils.DEFAULT_JUSTIFY);
    }

    public void displayTextFrame(String[] textLines, char justification) {
        // Example: with a two-line profile and three lines given, only the first two are kept;
        // null lines become empty strings before truncation.
        short maxLines = _profile.getNumLines();
        int numLines = textLines.length;
        if(numLines > maxLines) {
            numLines = maxLines;
        }
        String[] displayTLines = new String[numLines];
        for(int i=0; i<numLines; i++) {
            String text = textLines[i];
            if(text == null) {
                text = "";
            }
            String line = _renderer.truncateLine(text);
            displayTLines[i] = line;
        }

        List commands = formatForNoritake(displayTLines, maxLines, justification);
        sendCommandsToDisplay(commands);
    }

    public void handleData(byte[] dataFromDisplay, int length) throws IOException {

        if (length <= 0) {
            return;
        }

        long now = System.currentTimeMillis();

        long delta = now - _lastResponseTime;
        // Example: chunks at 5000 and 6200 ms give a delta of 1200, which is over the 1000 ms
        // limit. Leftover text from the earlier chunk is then reported and cleared before the new
        // chunk is added.
        if (_lastResponseTime != 0 && delta > MAX_RESPONSE_DELAY) {
            if (_responseBuf.length() != 0) {
                // Discard previous data from display. This could happen if messages from the
                // display get garbled and we don't get the full
                // response back from the display.
                String partial = _responseBuf.toString();
                String msg = "Old incomplete data from display, aged " + delta + "ms, saved buffer: " + partial;
                DisplayResponse response = DisplayResponse.genIncomplete(msg);
                _responseHandler.handleDisplayResponse(response);
                _responseBuf = new StringBuffer();
            }
        }
        _lastResponseTime = now;

        String text = null;
        try {
            text = new String(dataFromDisplay, 0, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            String hex = HexUtils.bytesToHex(dataFromDisplay, length);
            String msg = "Unsupported characters found in data: " + hex + ": " + e;
            DisplayResponse response = DisplayResponse.genUnparsable(msg);
            _responseHandler.handleDisplayResponse(response);
        }
        _responseBuf.append(text);
        text = _responseBuf.toString();
        // A response counts as complete as soon as the gathered text starts with the
        // three-character prefix. The text after the prefix goes to processResult, and the buffer
        // starts again empty. Text without the prefix keeps building up.
        if (text.startsWith("(e@")) {
            String responseText = text.substring(3);
            DisplayResponse response = DisplayDriverUtils.processResult(responseText);
            _responseHandler.handleDisplayResponse(response);
            _responseBuf = new StringBuffer();
        }
    }

    public DisplayProfile getDisplayProfile() {
        return _profile;
    }

    public byte[] getResetDisplayCommand() {
        return NoritakeDriverUtils.N_STOCK_CLEARDISP;
    }

    public void setOutputStream(OutputStream out) {
        this._out = out;
    }

    public void setDisplayResponseHandler(DisplayResponseHandler handler) {
        // the handler is ignored; the null response handler stays in use
    }

    private static final class NullResponseHandler implements DisplayResponseHandler {
        public void handleDisplayResponse(DisplayResponse response) {
        }

        public void handleSendingCommands(int numberOfCommands) {
        }
    }

    public int getPowerupTime() {
        return POWERUP_TIME;
    }

}
