/*
 * Drives the 96x32 scrolling data display through LargeDisplayDriver, with a narrower column
 * layout and its own title justification value; setTime sends nothing, and bottom-line scrolling
 * starts on.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.display.DisplayProfileDataDisplay96x32Scroller;

/**
 * A driver for Data Display 96x32 Scrolling displays.
 */
public class DataDisplay96x32ScrollingDriver extends LargeDisplayDriver implements DisplayDriver
{

    private boolean _doScrolling = true;

    public DataDisplay96x32ScrollingDriver()
    {
        super(DisplayProfileDataDisplay96x32Scroller.SINGLETON);
        // The columns step by 6 from 68 to 92, with PRED_PIXELS one pixel left of column 1.
        DDX_FIXED_COLUMN_1 = 68;
        DDX_FIXED_COLUMN_1h = 74;
        DDX_FIXED_COLUMN_AMP = 80;
        DDX_FIXED_COLUMN_2 = 86;
        DDX_FIXED_COLUMN_2h = 92;
        PRED_PIXELS = 67;
        DDX_FIXED_TITLE_JUSTIFY = 0x12;
        // justify is written through the class name, so it is a static shared by every
        // LargeDisplayDriver; building this driver changes it for all other driver instances as
        // well.
        LargeDisplayDriver.justify = DisplayDriverUtils.shortToColumnHex(DDX_FIXED_TITLE_JUSTIFY);
    }


    public String getResetDisplayCommand()
    {
        return "!sr";
    }

    public void setTime(int hours, int minutes, int seconds)
    {
    }


    public void setBottomLineScrolling(final boolean doScrolling)
    {
        _doScrolling = doScrolling;
    }


    public boolean getBottomLineScrolling()
    {
        return _doScrolling;
    }
}
