package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfile;

import java.util.List;

/**
 * Data Display driver for signs that show several prediction lines at once,
 * with the minutes at fixed pixel columns, and possibly a bottom message line.
 */
public abstract class LargeDisplayDriver extends DataDisplayBaseDriver {

    private static final int TRAVEL_MILLIS_PER_PIXEL = 25;

    // pixel columns of the tens and units of the first time, the separator,
    // and the tens and units of the second time
    protected short DDX_FIXED_COLUMN_1;
    protected short DDX_FIXED_COLUMN_1h;
    protected short DDX_FIXED_COLUMN_AMP;
    protected short DDX_FIXED_COLUMN_2;
    protected short DDX_FIXED_COLUMN_2h;
    // pixels available to the title
    protected int PRED_PIXELS;
    // pixel column of the route name after the route number, if any
    protected short DDX_FIXED_TITLE_JUSTIFY;
    protected static String justify;

    LargeDisplayDriver(DisplayProfile profile) {
        super(profile);
    }

    public abstract void setTime(int hours, int minutes, int seconds);

    public abstract void setBottomLineScrolling(boolean doScrolling);

    public abstract boolean getBottomLineScrolling();

    /**
     * Shows a message on the bottom line, travelling across it when the
     * bottom line scrolls.
     * @return the extra milliseconds the message needs to travel across
     */
    public int displayBottomLineMessage(String message) {
        boolean scrolling = getBottomLineScrolling();
        String text = scrolling ? message : _renderer.truncateLine(message);
        StringBuffer cmd = new StringBuffer();
        cmd.append(DisplayDriverUtils.formatLineNum(DisplayDriverUtils.DDX_DISPLAY_LINE, _profile.getNumLines()));
        cmd.append(scrolling ? DisplayDriverUtils.DDX_EFFECT_TRAVEL : DisplayDriverUtils.DDX_EFFECT_JUMP);
        cmd.append(DisplayDriverUtils.DDX_JUSTIFY_LEFT);
        cmd.append(DisplayDriverUtils.DDX_TEXT_START);
        cmd.append(DisplayDriverUtils.DDX_FONT_PROPORTIONAL);
        cmd.append(DisplayDriverUtils.escapeText(text));
        cmd.append(DisplayDriverUtils.DDX_TEXT_END);
        sendCommandToDisplay(cmd.toString());
        if (!scrolling) {
            return 0;
        }
        int pixels = _profile.getDisplayWidthPixels();
        for (int i = 0; i < text.length(); i++) {
            pixels += _profile.getCharWidthPixels(text.charAt(i));
        }
        return pixels * TRAVEL_MILLIS_PER_PIXEL;
    }

    /**
     * Shows one prediction line per PredictionLine: the title within PRED_PIXELS,
     * then the minutes at the fixed columns, or the termination text when
     * terminations[i] is 1. Lines without a PredictionLine are cleared.
     */
    public void displayPredictionFrame(PredictionLine[] lines, int[] terminations,
            boolean showRouteTitleWhenNoPreds, String routeNumSeparator, String termText,
            String predSeparator, boolean leftJustify, boolean leadZero, String zeroPredText) {
        String[] text = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            PredictionLine line = lines[i];
            if (line == null) {
                continue;
            }
            String title = _renderer.truncateLine(line.getTitle(), PRED_PIXELS);
            int sep = title.indexOf(routeNumSeparator);
            if (justify != null && sep > 0) {
                title = title.substring(0, sep) + justify + title.substring(sep + routeNumSeparator.length());
            }
            StringBuffer sb = new StringBuffer(title);
            if (terminations[i] == 1) {
                sb.append(DisplayDriverUtils.shortToColumnHex(DDX_FIXED_COLUMN_1));
                sb.append(termText == null ? "" : termText);
            } else if (!(line.isStale() && showRouteTitleWhenNoPreds)) {
                short t1 = line.getTimeInMinutes1();
                short t2 = line.getTimeInMinutes2();
                sb.append(formatMinutes(t1, DDX_FIXED_COLUMN_1, DDX_FIXED_COLUMN_1h, leftJustify, leadZero, zeroPredText));
                if (t1 >= 0 && t2 >= 0) {
                    sb.append(DisplayDriverUtils.shortToColumnHex(DDX_FIXED_COLUMN_AMP));
                    sb.append(predSeparator);
                }
                sb.append(formatMinutes(t2, DDX_FIXED_COLUMN_2, DDX_FIXED_COLUMN_2h, leftJustify, leadZero, zeroPredText));
            }
            text[i] = sb.toString();
        }
        List commands = DisplayDriverUtils.formatForDDS(text, _profile.getNumPredLines(),
                DisplayDriverUtils.DDX_JUSTIFY_LEFT, DisplayDriverUtils.DDX_FONT_PROPORTIONAL, null);
        sendCommandsToDisplay(commands);
        flushQueue();
    }

    /** The minutes as tens and units at the given columns; nothing for -1. */
    private static String formatMinutes(short minutes, short tensColumn, short unitsColumn,
            boolean leftJustify, boolean leadZero, String zeroPredText) {
        if (minutes < 0) {
            return "";
        }
        if (minutes == 0 && zeroPredText != null) {
            return DisplayDriverUtils.shortToColumnHex(tensColumn) + zeroPredText;
        }
        if (minutes > 9 || leadZero) {
            return DisplayDriverUtils.shortToColumnHex(tensColumn) + (minutes / 10)
                    + DisplayDriverUtils.shortToColumnHex(unitsColumn) + (minutes % 10);
        }
        return DisplayDriverUtils.shortToColumnHex(leftJustify ? tensColumn : unitsColumn) + minutes;
    }
}
