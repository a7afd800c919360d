package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay256x16;

public class DataDisplay256x16Driver extends DataDisplayBaseDriver implements DisplayDriver
{
    public DataDisplay256x16Driver()
    {
        super(DisplayProfileDataDisplay256x16.SINGLETON);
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
