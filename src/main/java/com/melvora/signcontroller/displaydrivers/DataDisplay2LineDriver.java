/*
 * Drives the two-line data display through LargeDisplayDriver with its profile and column layout.
 * setTime sends nothing, displayBottomLineMessage returns 0 without sending, and scrolling
 * defaults to off.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay2Line;

public class DataDisplay2LineDriver extends LargeDisplayDriver {

    private boolean _doScrolling = false;


    public DataDisplay2LineDriver() {
        super(DisplayProfileDataDisplay2Line.SINGLETON);
        // Assigned after super(...) so they take precedence over the base values: columns run 92
        // to 116 in 6-pixel steps, and PRED_PIXELS is 91.
        DDX_FIXED_COLUMN_1 = 92;
        DDX_FIXED_COLUMN_1h = 98;
        DDX_FIXED_COLUMN_AMP = 104;
        DDX_FIXED_COLUMN_2 = 110;
        DDX_FIXED_COLUMN_2h = 116;
        PRED_PIXELS = 91;
    }

    /**
     * Returns the command used to reset the display.
     *
     * @return String reset command
     */
    public String getResetDisplayCommand() {
        return "!sr";
    }


    public void setTime(int hours, int minutes, int seconds) {
    }

    public void setBottomLineScrolling(final boolean doScrolling) {
        _doScrolling = doScrolling;
    }

    public boolean getBottomLineScrolling() {
        return _doScrolling;
    }


    public int displayBottomLineMessage(String message) {
        return 0;
    }

}
