/*
 * Fixed settings for a 120-pixel, four-line sign at 9600 baud with a separate clock and
 * bottom-line scrolling and no vertical scroller, sharing DisplayProfileDataDisplay96x16's widths.
 */
package com.melvora.signcontroller.display;

/**
 * @see com.melvora.signcontroller.display.DisplayProfile
 */
public class DisplayProfileDataDisplay4Line implements DisplayProfile {
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;
  public static final DisplayProfileDataDisplay4Line SINGLETON = new DisplayProfileDataDisplay4Line();
  private DisplayProfileDataDisplay4Line() {}
  public byte getSignTypeId() { return SIGN_ID_DATA_DISPLAY_4_LINE; }
  public String getSignType() { return "DataDisplay 4-line 120pixel"; }
  /**
   * Short label; getWebDescription gives the longer form.
   */
  public String getDescription() { return "DD 4L Clk, 120px"; }
  public String getWebDescription() { return "DataDisplay 4-line w/ Clock"; }
  public String getForegroundColor() { return "#FFDD00"; }
  public String getFont() { return "face='Arial, Helvetica, sans-serif' size='2'"; }
  public short getDisplayWidthPixels() { return 120; }
  public short getNumLines() { return 4; }
  public int getBaudrate() { return 9600; }

  public short getCharWidthPixels(char ch) {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * Literal 3, one less than the 4 lines, matching isSeparateClockUsed; if getNumLines changes
   * this must be changed by hand, unlike DisplayProfileDataDisplay10Line, which subtracts.
   */
  public short getNumPredLines() { return 3; }
  public boolean isSeparateClockUsed() { return true; }
  public boolean isBottomLineScrollingUsed() { return true; }
  public boolean isVerticalScrollerUsed() { return false; }
}
