/*
 * Describes a two-line, 384-pixel Noritake sign as one shared instance, at 19200 baud with a green
 * foreground and every character treated as the same width.
 */
package com.melvora.signcontroller.display;

/**
 * Noritake 384x32 sign DisplayProfile.
 */

public class DisplayProfileNoritake384x32 implements DisplayProfile
{
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;

  public static final DisplayProfileNoritake384x32 SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileNoritake384x32();
  }

  // Singleton use only!
  private DisplayProfileNoritake384x32()
  {
  }

  public byte getSignTypeId()
  {
    return SIGN_ID_NORITAKE_384x32;
  }

  public String getSignType()
  {
    return "Noritake 2-line 384x32";
  }

  public String getDescription()
  {
    return "NT 2 line, 384px";
  }

  public String getWebDescription()
  {
    return "Noritake 2-line 384x32";
  }

  /**
   * Same green as the other Noritake and Matrix Orbital profiles.
   */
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
    return 384;
  }

  public short getNumLines()
  {
    return 2;
  }

  public int getBaudrate()
  {
    return 19200;
  }

  /**
   * Ignores the character and always returns 384 / 48 = 8 pixels, so forty-eight characters fill a
   * line, three times as many as the 256-pixel Noritake profile fits.
   */
  public short getCharWidthPixels(char ch)
  {
    return 384 / 48;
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
