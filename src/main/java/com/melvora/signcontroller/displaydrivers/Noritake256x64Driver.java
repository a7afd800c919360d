package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileNoritake256x64;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is to drive a Noritake display of 256x64 pixels.
 */
public class Noritake256x64Driver extends NoritakeBaseDriver {
    static final int BAUDRATE = 19200;
    static final int[] res = {256, 64}; // hard coded for 256x64
    static final int[] charsize = {16, 32};

    public Noritake256x64Driver() {
        super(DisplayProfileNoritake256x64.SINGLETON);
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
            // y is in rows of 8 pixels: a 32 pixel line is 4 rows
            cursorcommand = NoritakeDriverUtils.formCursorCommand(cursorposx, (short) (linenum * 4));
            byte[] fullcommand = NoritakeDriverUtils.concat(cursorcommand, stringcommand);
            commands.add(fullcommand);
        }
        return commands;
    }

    /**
     * add the quad setting and anything else not normally used by the signcontroller
     * like init the display.
     */
    public final void initDisplay() {
        sendCommandToDisplay(NoritakeDriverUtils.N_STOCK_DISPINIT);
        sendCommandToDisplay(NoritakeDriverUtils.N_STOCK_SETCHARSIZE_QUAD);
    }

    public long displayVerticalScroll(String[] lines) {
        return 0;
    }

    public void clearVerticalScroll(String[] lines) {
    }

}
