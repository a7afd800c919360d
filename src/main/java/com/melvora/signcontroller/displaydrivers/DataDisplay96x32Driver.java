package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay96x32;

public class DataDisplay96x32Driver extends DataDisplayBaseDriver implements DisplayDriver
{
    public DataDisplay96x32Driver()
    {
        super(DisplayProfileDataDisplay96x32.SINGLETON);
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
