package com.melvora.signcontroller.display;

/**
 * This is a special case of the 96x32 sign where the bottom line is re-used for scrolling.
 */

public class DisplayProfileDataDisplay96x32Scroller extends DisplayProfileDataDisplay96x32
{
  public static final DisplayProfileDataDisplay96x32Scroller SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileDataDisplay96x32Scroller();
  }

  // Singleton use only!
  private DisplayProfileDataDisplay96x32Scroller()
  {
  }

  public short getNumPredLines()
  {
    return 3;
  }

  public boolean isBottomLineScrollingUsed()
  {
    return true;
  }
}
