/*
 * Shows sign text in a Swing window. The constructor builds and opens a window holding one
 * read-only text pane, styled from the profile. Each displayTextFrame call replaces the pane's
 * text with the lines, cut to the profile's count and truncated. Calls for the serial link, such
 * as handleData, setOutputStream and the response handler setter, do nothing, and baud rate and
 * power-up time are given as 0.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.Renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Driver for Java Swing simulator.
 */
public class SwingDriver implements DisplayDriver {

    private final JTextPane _textPane;
    
    private final JFrame _frame;
    
    private final DisplayProfile _displayProfile;

    private final Renderer _renderer;

    public SwingDriver(DisplayProfile displayProfile) {

        // Save this, as needed.
        this._displayProfile = displayProfile;
        this._renderer = new Renderer(displayProfile);
        
        JFrame.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        _frame = new JFrame("Sign Simulator");
        // Closing the window ends the whole JVM.
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        _textPane = new JTextPane();
        _textPane.setEditable(false);
        _textPane.setBackground(Color.BLACK);
        Style style = _textPane.addStyle("MyStyle", null);
        StyleConstants.setBold(style, true);
        StyleConstants.setFontFamily(style, "SansSerif");
        StyleConstants.setFontSize(style, 40);
        Color fontColor = Color.BLUE;
        try {
            String colorStr = displayProfile.getForegroundColor();
            // The colour string's first character is dropped and "0x00" put in front, so "#FF8800"
            // becomes "0x00FF8800" and decodes to that RGB. A null or malformed value is caught
            // and printed, and the text stays blue.
            colorStr = "0x00" + colorStr.substring(1);
            fontColor = Color.decode(colorStr);
        } catch(Exception e) {
            e.printStackTrace();
        }
        StyleConstants.setForeground(style, fontColor);
        StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
        // As the logical style, it makes every paragraph bold 40-point SansSerif, centred, in the
        // chosen colour on the black pane.
        _textPane.setLogicalStyle(style);
        _textPane.setPreferredSize(new Dimension(450, 100));
        
        _frame.getContentPane().add(_textPane);

        //Display the window.
        _frame.pack();
        // The window opens as soon as the driver is built.
        _frame.setVisible(true);
    }

    public void handleData(byte[] dataFromDisplay, int length) {
        // do nothing 
    }

    public void setOutputStream(OutputStream out) {
        // do nothing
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
        

        // truncate message here in case we send too many chars to the display.

        int maxLines = _displayProfile.getNumLines();
        // Lines beyond the profile's count are dropped. The rest are truncated and joined with
        // newlines, with none at the end, and setText replaces whatever was shown before.
        int numLines = textLines.length;
        if(numLines > maxLines) {
            numLines = maxLines;
        }
        
        StringBuffer b = new StringBuffer();
        for(int i=0; i<numLines; i++) {
            String line = _renderer.truncateLine(textLines[i]);
            if(i > 0) {
                b.append("\n");
            }
            b.append(line);
        }

        _textPane.setText(b.toString());
    }

    public DisplayProfile getDisplayProfile() {
        return _displayProfile;
    }

    public void setDisplayResponseHandler(DisplayResponseHandler handler) {
    }

    public int getPowerupTime() {
        return 0;
    }

    public long displayVerticalScroll(String[] lines) {
        // No scrolling happens: the lines are shown as a still frame and -1 is returned.
        displayTextFrame(lines);
        return -1;
    }
    public void clearVerticalScroll(String[] lines) {
    }
}
