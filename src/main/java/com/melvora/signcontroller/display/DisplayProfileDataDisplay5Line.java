/*
 * Describes a five-line, 120-pixel DataDisplay sign with a separate clock as one shared instance,
 * and measures text with the DataDisplay 96x16 glyph widths.
 */
package com.melvora.signcontroller.display;

/**
 * DataDisplay 5-line DisplayProfile w/clock (120 pixels wide)
 */

public class DisplayProfileDataDisplay5Line implements DisplayProfile
{
  /**
   * Reading this field initialises DisplayProfileDataDisplay96x16 first, so that class has built
   * its table before this class stores the reference.
   */
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;

  public static final DisplayProfileDataDisplay5Line SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileDataDisplay5Line();
  }

  // Singleton use only!
  private DisplayProfileDataDisplay5Line()
  {
  }

  public byte getSignTypeId()
  {
    return SIGN_ID_DATA_DISPLAY_5_LINE;
  }

  public String getSignType()
  {
    return "DataDisplay 5-line 120pixel";
  }

  public String getDescription()
  {
    return "DD 5L Clk, 120px";
  }

  public String getWebDescription()
  {
    return "DataDisplay 5-line w/ Clock";
  }

  public String getForegroundColor()
  {
    return "#FFDD00";
  }

  public String getFont()
  {
    return "face='Arial, Helvetica, sans-serif' size='2'";
  }

  public short getDisplayWidthPixels()
  {
    return 120;
  }

  public short getNumLines()
  {
    return 5;
  }

  public int getBaudrate()
  {
    return 9600;
  }

  /**
   * Most glyphs in the shared table are 6 pixels wide, so twenty digits such as "0" fill the
   * 120-pixel width exactly.
   */
  public short getCharWidthPixels(char ch)
  {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * Reports four prediction lines, one fewer than the five from getNumLines.
   */
  public short getNumPredLines()
  {
    return 4;
  }

  public boolean isSeparateClockUsed()
  {
    return true;
  }

  public boolean isBottomLineScrollingUsed()
  {
    return true;
  }

  public boolean isVerticalScrollerUsed()
  {
    return false;
  }
}
