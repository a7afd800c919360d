package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay128x16;

public class DataDisplay128x16Driver extends DataDisplayBaseDriver implements DisplayDriver {
    public DataDisplay128x16Driver() {
        super(DisplayProfileDataDisplay128x16.SINGLETON);
    }

    /**
     * Returns the command used to reset the display.
     *
     * @return String reset command
     */
    public String getResetDisplayCommand() {
        return "!sr";
    }

}
