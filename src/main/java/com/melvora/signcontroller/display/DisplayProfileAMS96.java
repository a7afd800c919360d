/*
 * Fixed settings for a 96-pixel, two-line red sign at 9600 baud with none of the optional layout
 * features; it shares the AMS 120x16 character widths.
 */
package com.melvora.signcontroller.display;

/**
 * @see com.melvora.signcontroller.display.DisplayProfile
 */
public class DisplayProfileAMS96 implements DisplayProfile {
  public static final DisplayProfileAMS96 SINGLETON = new DisplayProfileAMS96();

  private DisplayProfileAMS96() {}

  public byte getSignTypeId() { return SIGN_ID_AMS_96x16; }
  public String getSignType() { return "AMS 96x16"; }
  public String getDescription() { return "AMS 96x16"; }
  public String getWebDescription() { return "Old Style Platform Sign<br>AMS 96x16 pixels"; }
  public short getDisplayWidthPixels() { return 96; }
  public short getNumLines() { return 2; }
  public int getBaudrate() { return 9600; }
  public String getForegroundColor() { return "#FF0000"; }
  public String getFont() { return "face='Arial, Helvetica, sans-serif' size='3'"; }

  /**
   * Uses DisplayProfileAMS's table, so width edits there change this sign too; 'i' gives 4,
   * unlisted '`' gives 0.
   */
  public short getCharWidthPixels(char ch) {
    return DisplayProfileAMS.CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * No clock line, so both lines count.
   */
  public short getNumPredLines() { return getNumLines(); }
  public boolean isSeparateClockUsed() { return false; }
  public boolean isBottomLineScrollingUsed() { return false; }
  public boolean isVerticalScrollerUsed() { return false; }
}
