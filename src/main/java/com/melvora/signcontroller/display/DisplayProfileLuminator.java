/*
 * Describes a two-line, 160-pixel Luminator platform sign as one shared instance, with a larger
 * HTML font size and a faster serial rate than the DataDisplay profiles. Its width table is
 * private and built here with wider glyphs, mostly 6 to 8 pixels, so no other profile can reuse
 * it. The table block precedes the SINGLETON block, so the widths exist before the instance does.
 */
package com.melvora.signcontroller.display;

/**
 * Luminator sign DisplayProfile
 */

public class DisplayProfileLuminator implements DisplayProfile
{
  /**
   * Private, unlike the DataDisplay tables, so only this class measures text with these widths.
   */
  private static final CharWidthMap CHAR_WIDTHS;

  static
  {
    // Each pair added here sets one glyph's width, and create() freezes the set afterwards.
    CharWidthMap.Factory f = new CharWidthMap.Factory();

    // Not all characters are defined here.

    f.addChar('a', 6);
    f.addChar('b', 6);
    f.addChar('c', 5);
    f.addChar('d', 6);
    f.addChar('e', 6);
    f.addChar('f', 6);
    f.addChar('g', 5);
    f.addChar('h', 6);
    f.addChar('i', 4);
    f.addChar('j', 6);
    f.addChar('k', 6);

    f.addChar('l', 4);
    f.addChar('m', 6);
    f.addChar('n', 6);
    f.addChar('o', 6);
    f.addChar('p', 6);
    f.addChar('q', 6);
    f.addChar('r', 6);
    f.addChar('s', 6);
    f.addChar('t', 5);
    f.addChar('u', 6);
    f.addChar('v', 6);
    f.addChar('w', 6);
    f.addChar('x', 6);
    f.addChar('y', 6);
    f.addChar('z', 6);
    // Capitals are mostly 7 pixels wide, and 'M', 'N', 'V' and 'W' are 8, so "MW" takes 16 pixels.
    f.addChar('A', 7);
    f.addChar('B', 7);
    f.addChar('C', 7);
    f.addChar('D', 7);
    f.addChar('E', 6);
    f.addChar('F', 6);
    f.addChar('G', 7);
    f.addChar('H', 7);
    f.addChar('I', 5);
    f.addChar('J', 6);
    f.addChar('K', 7);
    f.addChar('L', 6);
    f.addChar('M', 8);
    f.addChar('N', 8);
    f.addChar('O', 7);
    f.addChar('P', 7);
    f.addChar('Q', 7);
    f.addChar('R', 7);
    f.addChar('S', 7);
    f.addChar('T', 7);
    f.addChar('U', 7);
    f.addChar('V', 8);
    f.addChar('W', 8);
    f.addChar('X', 7);
    f.addChar('Y', 7);
    f.addChar('Z', 7);

    // Digits are 7 pixels except '1' at 5 and '5' at 6, so "1257" measures 5 + 7 + 7 + 6 = 25
    // pixels.
    f.addChar('0', 7);
    f.addChar('1', 5);
    f.addChar('2', 7);
    f.addChar('3', 7);
    f.addChar('4', 7);
    f.addChar('5', 6);
    f.addChar('6', 7);
    f.addChar('7', 7);
    f.addChar('8', 7);
    f.addChar('9', 7);

    // Special character.
    f.addChar(' ', 4);
    // '!', '.', ':' and '|' are the narrowest glyphs at 3 pixels.
    f.addChar('!', 3);
    f.addChar('"', 6);
    f.addChar('#', 8);
    f.addChar('$', 7);
    f.addChar('%', 6);
    f.addChar('&', 6);
    f.addChar('\'',4);
    f.addChar('(', 4);
    f.addChar(')', 4);
    f.addChar('*', 6);
    f.addChar('+', 7);
    f.addChar(',', 4);
    f.addChar('-', 4);
    f.addChar('.', 3);
    f.addChar('/', 7);
    f.addChar(':', 3);
    f.addChar(';', 4);
    f.addChar('<', 5);
    f.addChar('=', 4);
    f.addChar('>', 5);
    f.addChar('?', 6);
    f.addChar('@', 7);
    f.addChar('[', 4);
    f.addChar('\\', 6);
    f.addChar(']', 4);
    f.addChar('^', 6);
    f.addChar('_', 6);
    f.addChar('{', 5);
    f.addChar('|', 3);
    f.addChar('}', 5);
    f.addChar('~', 8);

    CHAR_WIDTHS = f.create();
  }

  public static final DisplayProfileLuminator SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileLuminator();
  }

  // Singleton use only!
  private DisplayProfileLuminator()
  {
  }

  public byte getSignTypeId()
  {
    return SIGN_ID_LUMINATOR_160x16;
  }

  public String getSignType()
  {
    return "Luminator";
  }

  public String getDescription()
  {
    return "Luminator";
  }

  public String getWebDescription()
  {
    return "Platform Sign<br>Luminator";
  }

  public String getForegroundColor()
  {
    return "#FFDD00";
  }

  /**
   * Size '4' gives this sign a larger HTML font than the size '2' used by the DataDisplay
   * profiles.
   */
  public String getFont()
  {
    return "face='Arial, Helvetica, sans-serif' size='4'";
  }

  public short getDisplayWidthPixels()
  {
    return 160;
  }

  public short getNumLines()
  {
    return 2;
  }

  /**
   * Twice the 9600 baud that the DataDisplay profiles report.
   */
  public int getBaudrate()
  {
    return 19200;
  }

  /**
   * For example, "Bus" measures 7 + 6 + 6 = 19 pixels with this table.
   */
  public short getCharWidthPixels(char ch)
  {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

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
