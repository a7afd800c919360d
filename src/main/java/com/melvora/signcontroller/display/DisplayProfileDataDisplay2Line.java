/*
 * Fixed settings for a 120-pixel, two-line sign at 9600 baud using the vertical scroller, without
 * a separate clock or bottom-line scrolling.
 */
package com.melvora.signcontroller.display;

/**
 * @see com.melvora.signcontroller.display.DisplayProfile
 */

public class DisplayProfileDataDisplay2Line implements DisplayProfile {
  /**
   * Shares the DisplayProfileDataDisplay96x16 map, read during class initialization.
   */
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;
  public static final DisplayProfileDataDisplay2Line SINGLETON = new DisplayProfileDataDisplay2Line();
  private DisplayProfileDataDisplay2Line() {}
  /**
   * Distinct from SIGN_ID_DATA_DISPLAY_128x16 and SIGN_ID_DATA_DISPLAY_256x16, which also describe
   * two-line signs but differ in width.
   */
  public byte getSignTypeId() { return SIGN_ID_DATA_DISPLAY_2_LINE; }
  public String getSignType() { return "DataDisplay 2-line 120pixel"; }
  public String getDescription() { return "DD 2L, 120px"; }
  public String getWebDescription() { return "DataDisplay 2-line"; }
  public String getForegroundColor() { return "#FFDD00"; }
  public String getFont() { return "face='Arial, Helvetica, sans-serif' size='2'"; }
  public short getDisplayWidthPixels() { return 120; }
  public short getNumLines() { return 2; }
  public int getBaudrate() { return 9600; }

  public short getCharWidthPixels(char ch) {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * Gives 2; no line is kept for a clock.
   */
  public short getNumPredLines() { return getNumLines(); }
  public boolean isSeparateClockUsed() { return false; }
  public boolean isBottomLineScrollingUsed() { return false; }
  public boolean isVerticalScrollerUsed() { return true; }
}
