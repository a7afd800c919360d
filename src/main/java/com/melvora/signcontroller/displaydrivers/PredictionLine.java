package com.melvora.signcontroller.displaydrivers;

/**
 * Represents one line of predictions.
 *
 * Can deal with one or two predictions.
 */
public class PredictionLine {

    private final String _title;
    private final short _timeInMinutes1;
    private final short _timeInMinutes2;
    private final boolean _isStale;
    
    /**
     * Creating a PredictionLine.
     *
     * Pass in -1 for a time to prevent that time from being displayed.
     *
     * @param title Title for this prediction, such as "ACTON". Required.
     * @param timeInMinutes1 Number of minutes until the first bus arrives.
     * @param timeInMinutes2 Number of minutes until the second bus arrives.
     * @param isStale true if prediction is stale, otherwise false
     */
    public PredictionLine(String title, short timeInMinutes1, short timeInMinutes2, boolean isStale) {

        this._title = title;
        this._timeInMinutes1 = setLimit(timeInMinutes1);
        this._timeInMinutes2 = setLimit(timeInMinutes2);
        _isStale = isStale;
    }
    
    private short setLimit(short minutes) {
    	if (minutes > 99) {
			// -1 is code for not-displayable large number (>99)
    	    // a hack
    		return -1;
    	} else {
    		return minutes;
    	}
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Return the first prediction time.
     */
    public short getTimeInMinutes1() {
        return _timeInMinutes1;
    }

    /**
     * Return the second prediction time, or -1 if it is not set.
     */
    public short getTimeInMinutes2() {
        return _timeInMinutes2;
    }

    /**
     * @return true if prediction times are no longer being updated, otherwise false.
     */
    public boolean isStale() {
        return _isStale;
    }

    public String toString() {
        return _title + ": " + _timeInMinutes1 + "&" + _timeInMinutes2 + " isStale?:" + _isStale;
    }

    /**
     * Format a number. Adds a leading zero for single digit numbers.
     */
    public static String format(short time) {
        if (("" + time).length() == 1) {
            return "0" + time;
        } else {
            return "" + time;
        }
    }

    public boolean hasNoPredictions() {
    	return _timeInMinutes1 == -1 && _timeInMinutes2 == -1;
    }
    
    /**
     * For testing format method only.
     */
    public static void main(String[] argv) {
        for (short i = -10; i <= 20; i++) {
            System.out.println(format(i));
        }

    }
}
