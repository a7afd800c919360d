package com.melvora.signcontroller.display;

/**
 * Use the scrolling mode of a DataDisplay 128x32 display (last line scrolls).
 * @see com.melvora.signcontroller.display.DisplayProfile
 */
public class DisplayProfileDataDisplay128x32Scroller
extends DisplayProfileDataDisplay128x32 {
  public static final DisplayProfileDataDisplay128x32Scroller SINGLETON = new DisplayProfileDataDisplay128x32Scroller();
  private DisplayProfileDataDisplay128x32Scroller() {}
  public short getNumPredLines() { return 3; }
  public boolean isBottomLineScrollingUsed() { return true; }
}
