package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileNoritake384x32;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is to drive a Noritake display of 384x32 pixels.
 */
public class Noritake384x32Driver extends NoritakeBaseDriver {
    static final int BAUDRATE = 19200;
    static final int[] res = {384, 32}; // hard coded for 384x32
    static final int[] charsize = {8, 16};

    public Noritake384x32Driver() {
        super(DisplayProfileNoritake384x32.SINGLETON);
    }

    public int getBaudRate() {
        return BAUDRATE;
    }

    public List formatForNoritake(String[] textLines, short ddsMaxLines, char justification) {
        short cursorposx = 0;
        List commands = new LinkedList();
        byte[] cursorcommand = null;
        //first add a clear screen command
        commands.add(NoritakeDriverUtils.N_STOCK_CLEARDISP);
        for (short linenum = 0; linenum < textLines.length; linenum++) {
            String line = textLines[linenum];
            cursorposx = 0; // xcoord per line
            // determine how many total pixels would be in the text
            int pxwidth = line.length() * charsize[0];
            switch (justification) {
                case NoritakeDriverUtils.JUSTIFY_CENTER:
                    cursorposx = (short) ((res[0] / 2) - (pxwidth / 2));
                    break;
                case NoritakeDriverUtils.JUSTIFY_RIGHT:
                    cursorposx = (short) (res[0] - pxwidth);
                    break;
                default:
                    break;
            }
            byte[] stringcommand = line.getBytes();
            cursorcommand = NoritakeDriverUtils.formCursorCommand(cursorposx, (short) (linenum * 2));
            byte[] fullcommand = NoritakeDriverUtils.concat(cursorcommand, stringcommand);
            commands.add(fullcommand);
        }
        return commands;
    }

    /**
     * add the dual setting and anything else not normally used by the signcontroller
     * like init the display.
     */
    public final void initDisplay() {
        sendCommandToDisplay(NoritakeDriverUtils.N_STOCK_DISPINIT);
        sendCommandToDisplay(NoritakeDriverUtils.N_STOCK_SETCHARSIZE_DUAL);
    }

    public long displayVerticalScroll(String[] lines) {
        return 0;
    }

    public void clearVerticalScroll(String[] lines) {
    }

}
