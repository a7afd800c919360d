/*
 * Fixed settings for a 120-pixel, ten-line sign at 9600 baud with a separate clock and bottom-line
 * scrolling but no vertical scroller. Character widths are shared with
 * DisplayProfileDataDisplay96x16.
 */
package com.melvora.signcontroller.display;

/**
 * @see com.melvora.signcontroller.display.DisplayProfile
 */
public class DisplayProfileDataDisplay10Line implements DisplayProfile {
  /**
   * Same map object as DisplayProfileDataDisplay96x16, read when this class initializes, so
   * changes to that table apply here.
   */
  static final CharWidthMap CHAR_WIDTHS = DisplayProfileDataDisplay96x16.CHAR_WIDTHS;

  public static final DisplayProfileDataDisplay10Line SINGLETON = new DisplayProfileDataDisplay10Line();

  private DisplayProfileDataDisplay10Line() {}

  public byte getSignTypeId() { return SIGN_ID_DATA_DISPLAY_10_LINE; }
  public String getSignType() { return "DataDisplay 10-line 120pixel"; }
  public String getDescription() { return "DD 10L Clk, 120px"; }
  public String getWebDescription() { return "DataDisplay 10-line w/ Clock"; }
  public String getForegroundColor() { return "#FFDD00"; }
  public String getFont() { return "face='Arial, Helvetica, sans-serif' size='2'"; }
  public short getDisplayWidthPixels() { return 120; }
  public short getNumLines() { return 10; }
  public int getBaudrate() { return 9600; }

  public short getCharWidthPixels(char ch) {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * One of the 10 lines is left out, giving 9, in line with isSeparateClockUsed returning true.
   */
  public short getNumPredLines() { return (short)(getNumLines() - 1); }
  public boolean isSeparateClockUsed() { return true; }
  public boolean isBottomLineScrollingUsed() { return true; }
  public boolean isVerticalScrollerUsed() { return false; }
}
