package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay96x16;

public class DataDisplay96x16Driver extends DataDisplayBaseDriver implements DisplayDriver
{
    public DataDisplay96x16Driver()
    {
        super(DisplayProfileDataDisplay96x16.SINGLETON);
    }

    /**
     * Returns the command used to reset the display.
     *
     * @return String reset command
     */
    public String getResetDisplayCommand()
    {
        return "!sr";
    }
}
