/*
 * Fixed settings for a 128-pixel, four-line sign at 9600 baud using the vertical scroller, with no
 * separate clock or bottom-line scrolling; widths come from DisplayProfileDataDisplay96x16.
 */
package com.melvora.signcontroller.display;

/**
 * @see com.melvora.signcontroller.display.DisplayProfile
 */
public class DisplayProfileDataDisplay128x32 implements DisplayProfile {
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;
  public static final DisplayProfileDataDisplay128x32 SINGLETON = new DisplayProfileDataDisplay128x32();
  /**
   * Protected, unlike the other profiles here, so subclasses and same-package code can create
   * further instances beside SINGLETON.
   */
  protected DisplayProfileDataDisplay128x32() {}
  public byte getSignTypeId() { return SIGN_ID_DATA_DISPLAY_128x32; }
  public String getSignType() { return "DataDisplay 4-line 128x32 pixel"; }
  public String getDescription() { return "DD 4 line, 128px"; }
  public String getWebDescription() { return "DataDisplay 128x32"; }
  public String getForegroundColor() { return "#FFDD00"; }
  public String getFont() { return "face='Arial, Helvetica, sans-serif' size='2'"; }
  public short getDisplayWidthPixels() { return 128; }
  public short getNumLines() { return 4; }
  public int getBaudrate() { return 9600; }

  public short getCharWidthPixels(char ch) {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * Hard-coded 4, equal to getNumLines, so no line is held back for a clock.
   */
  public short getNumPredLines() { return 4; }
  public boolean isSeparateClockUsed() { return false; }
  public boolean isBottomLineScrollingUsed() { return false; }
  public boolean isVerticalScrollerUsed() { return true; }
}
