/*
 * Describes one kind of sign: a type ID from the SIGN_ID constants, labels for lists and web
 * pages, pixel width, line count, per-character widths, serial speed and which layout features are
 * on. Classes such as DisplayProfileAMS keep one SINGLETON each and answer mostly with fixed
 * values.
 */
package com.melvora.signcontroller.display;

public interface DisplayProfile {
  /**
   * Type IDs run 0 through 19 with no gaps or repeats, so a new sign type needs a fresh value.
   */
  public static final byte SIGN_ID_SUNRISE_96x16           = 0;
  public static final byte SIGN_ID_AMS_120x16              = 1;
  public static final byte SIGN_ID_DAKTRONICS_144x16       = 2;
  public static final byte SIGN_ID_AMS_96x16               = 3;
  public static final byte SIGN_ID_LUMINATOR_160x16        = 4;
  public static final byte SIGN_ID_LCD                     = 5;
  public static final byte SIGN_ID_DATA_DISPLAY_96x16      = 6;
  public static final byte SIGN_ID_DATA_DISPLAY_128x32     = 7;
  public static final byte SIGN_ID_DATA_DISPLAY_4_LINE     = 8;
  public static final byte SIGN_ID_DATA_DISPLAY_10_LINE    = 9;
  public static final byte SIGN_ID_DATA_DISPLAY_256x16     = 10;
  public static final byte SIGN_ID_DATA_DISPLAY_128x16     = 11;
  public static final byte SIGN_ID_NORITAKE_384x32         = 12;
  public static final byte SIGN_ID_NORITAKE_256x64         = 13;
  public static final byte SIGN_ID_MATRIX_240x64           = 14;
  public static final byte SIGN_ID_HEADLESS                = 15;
  public static final byte SIGN_ID_DATA_DISPLAY_5_LINE     = 16;
  public static final byte SIGN_ID_AMS_100x7               = 17;
  public static final byte SIGN_ID_DATA_DISPLAY_2_LINE     = 18;
  public static final byte SIGN_ID_DATA_DISPLAY_96x32      = 19;

  public byte getSignTypeId();
  public String getSignType();
  public String getDescription();
  public String getWebDescription();
  public short getNumLines();
  public short getDisplayWidthPixels();
  /**
   * Profiles backed by CharWidthMap give 0 for unlisted chars up to 128 and 6 above it.
   */
  public short getCharWidthPixels(char ch);
  public String getForegroundColor();
  public String getFont();
  public int getBaudrate();
  /**
   * The DataDisplay 4-line and 10-line profiles return one less than getNumLines, matching their
   * separate clock; the other profiles here return the full count.
   */
  public short getNumPredLines();
  public boolean isSeparateClockUsed();
  public boolean isBottomLineScrollingUsed();
  public boolean isVerticalScrollerUsed();

}
