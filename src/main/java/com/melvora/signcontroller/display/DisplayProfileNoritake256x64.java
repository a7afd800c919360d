/*
 * Describes a two-line, 256-pixel Noritake sign as one shared instance, at 19200 baud with a green
 * foreground and every character treated as the same width.
 */
package com.melvora.signcontroller.display;

/**
 * Noritake 256x64 sign DisplayProfile.
 */

public class DisplayProfileNoritake256x64 implements DisplayProfile
{
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;

  public static final DisplayProfileNoritake256x64 SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileNoritake256x64();
  }

  // Singleton use only!
  private DisplayProfileNoritake256x64()
  {
  }

  public byte getSignTypeId()
  {
    return SIGN_ID_NORITAKE_256x64;
  }

  public String getSignType()
  {
    return "Noritake 2-line 256x64";
  }

  public String getDescription()
  {
    return "NT 2 line 256px";
  }

  public String getWebDescription()
  {
    return "Noritake 2-line 256x64";
  }

  public String getForegroundColor()
  {
    return "#00FE00";
  }

  public String getFont()
  {
    return "face='Arial, Helvetica, sans-serif' size='2'";
  }

  public short getDisplayWidthPixels()
  {
    return 256;
  }

  public short getNumLines()
  {
    return 2;
  }

  /**
   * Matches the Luminator rate, and is twice what the DataDisplay profiles report.
   */
  public int getBaudrate()
  {
    return 19200;
  }

  /**
   * Ignores the character and always returns 256 / 16 = 16 pixels, so sixteen characters fill a
   * line. The compile-time constant fits a short without a cast.
   */
  public short getCharWidthPixels(char ch)
  {
    return 256 / 16;
  }

  /**
   * Both lines carry predictions, as getNumLines reports.
   */
  public short getNumPredLines()
  {
    return getNumLines();
  }

  public boolean isSeparateClockUsed()
  {
    return false;
  }

  public boolean isBottomLineScrollingUsed()
  {
    return false;
  }

  public boolean isVerticalScrollerUsed()
  {
    return false;
  }
}
