/*
 * Drives the five-line data display through LargeDisplayDriver with its profile, a fixed column
 * layout, a "!st" clock-set command and a bottom-line scrolling flag that starts on. Vertical
 * scrolling returns 0, and brightness bins are ignored.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay5Line;

public class DataDisplay5LineDriver extends LargeDisplayDriver {
    private boolean _doScrolling = true;

    public DataDisplay5LineDriver() {
        super(DisplayProfileDataDisplay5Line.SINGLETON);
        // Assigned after super(...) so these override the base values: the columns are 92, 98,
        // 104, 110 and 116, with PRED_PIXELS one less than the first.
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


    public void setBottomLineScrolling(final boolean doScrolling) {
        _doScrolling = doScrolling;
    }


    /**
     * Range-checks each field before formatting. Hours of 24 or minutes of 60 fall back to "00"
     * rather than wrapping, so setTime(24, 60, 5) sends "!st" + "00" + "00" + the formatted 5.
     */
    public void setTime(int hours, int minutes, int seconds) {
        StringBuffer sb = new StringBuffer("!st");
        String tmpDigits = "00";
        tmpDigits = ((hours >= 0) && (hours < 24)) ? DisplayDriverUtils.toTwoDigitString(hours) : "00";
        sb.append(tmpDigits);
        tmpDigits = ((minutes >= 0) && (minutes < 60)) ? DisplayDriverUtils.toTwoDigitString(minutes) : "00";
        sb.append(tmpDigits);
        tmpDigits = ((seconds >= 0) && (seconds < 60)) ? DisplayDriverUtils.toTwoDigitString(seconds) : "00";
        sb.append(tmpDigits);
        String command = sb.toString();
        sendCommandToDisplay(command);
    }


    public long displayVerticalScroll(final String[] lines) {
        return 0;
    }

    public boolean getBottomLineScrolling() {
        return _doScrolling;
    }

    public void setBrightnessBins(int[] bbin) {

    }


}
