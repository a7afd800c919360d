/*
 * Describes a two-line, 240-pixel Matrix Orbital sign as one shared instance, with a green
 * foreground and every character treated as the same width.
 */
package com.melvora.signcontroller.display;

/**
 * Matrix Orbital 240x64 sign DisplayProfile
 */

public class DisplayProfileMatrix240x64 implements DisplayProfile
{
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;

  public static final DisplayProfileMatrix240x64 SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileMatrix240x64();
  }

  // Singleton use only!
  private DisplayProfileMatrix240x64()
  {
  }

  public byte getSignTypeId()
  {
    return SIGN_ID_MATRIX_240x64;
  }

  public String getSignType()
  {
    return "Matrix Orbital 2-line 240x64";
  }

  public String getDescription()
  {
    return "MXO 2 line 240px";
  }

  public String getWebDescription()
  {
    return "Matrix Orbital 2-line 240x64";
  }

  /**
   * Green, where the DataDisplay and Luminator profiles use yellow.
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
    return 240;
  }

  public short getNumLines()
  {
    return 2;
  }

  public int getBaudrate()
  {
    return 9600;
  }

  /**
   * Ignores the character and always returns 240 / 15 = 16 pixels, so exactly fifteen characters
   * fit on a line. The constant expression narrows to short at compile time.
   */
  public short getCharWidthPixels(char ch)
  {
    return 240 / 15;
  }

  /**
   * Both lines carry predictions, matching getNumLines.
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
