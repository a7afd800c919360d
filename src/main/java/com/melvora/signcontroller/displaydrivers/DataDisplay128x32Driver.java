/*
 * Drives the 128x32 data display through LargeDisplayDriver using its profile and a fixed column
 * layout. setTime and displayBottomLineMessage send nothing, and bottom-line scrolling defaults to
 * off.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay128x32;

import java.util.List;

public class DataDisplay128x32Driver extends LargeDisplayDriver {
    private boolean _doScrolling = false;

    public DataDisplay128x32Driver() {
        super(DisplayProfileDataDisplay128x32.SINGLETON);
        // Set after super(...) so they replace the base values: columns run 100 to 124 in 6-pixel
        // steps, and PRED_PIXELS is one pixel before column 1.
        DDX_FIXED_COLUMN_1 = 100;
        DDX_FIXED_COLUMN_1h = 106;
        DDX_FIXED_COLUMN_AMP = 112;
        DDX_FIXED_COLUMN_2 = 118;
        DDX_FIXED_COLUMN_2h = 124;
        PRED_PIXELS = 99;
    }

    /**
     * Returns the command used to reset the display.
     *
     * @return String reset command
     */
    public String getResetDisplayCommand() {
        return "!sr";
    }

    public int displayBottomLineMessage(String message) {
        return 0;
    }


    public void setBottomLineScrolling(final boolean doScrolling) {
        _doScrolling = doScrolling;
    }


    public void setTime(int hours, int minutes, int seconds) {
    }

    /**
     * Passes the list straight to the base class without change.
     */
    public void sendCommandsToDisplay(final List commands) {
        super.sendCommandsToDisplay(commands);
    }


    public boolean getBottomLineScrolling() {
        return _doScrolling;
    }

}
