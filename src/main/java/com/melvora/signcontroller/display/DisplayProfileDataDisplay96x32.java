/*
 * Holds the fixed settings for a four-line, 96-pixel DataDisplay bus shelter sign as one shared
 * instance. It builds its own width table in a static block, entry for entry the same widths as
 * the 96x16 profile. It also supplies identity strings, colour, HTML font attributes, baud rate
 * and scrolling flags. The table block comes before the SINGLETON block, so the widths are ready
 * before any instance exists.
 */
package com.melvora.signcontroller.display;

/**
 * DataDisplay 96x32 sign DisplayProfile
 */

public class DisplayProfileDataDisplay96x32 implements DisplayProfile
{
  // Character widths of the DataDisplay font.
  static final CharWidthMap CHAR_WIDTHS;

  static
  {
    // The factory collects character and pixel pairs, and create() turns them into the map once
    // every pair is in.
    CharWidthMap.Factory f = new CharWidthMap.Factory();

    f.addChar('a', 6);
    f.addChar('b', 6);
    f.addChar('c', 6);
    f.addChar('d', 6);
    f.addChar('e', 6);
    f.addChar('f', 5);
    f.addChar('g', 6);
    f.addChar('h', 5);
    f.addChar('i', 2);
    f.addChar('j', 5);
    f.addChar('k', 5);

    f.addChar('l', 3);
    f.addChar('m', 6);
    f.addChar('n', 6);
    f.addChar('o', 6);
    f.addChar('p', 6);
    f.addChar('q', 6);
    f.addChar('r', 6);
    f.addChar('s', 6);
    f.addChar('t', 6);
    f.addChar('u', 6);
    f.addChar('v', 6);
    f.addChar('w', 6);
    f.addChar('x', 5);
    f.addChar('y', 6);
    f.addChar('z', 6);
    f.addChar('A', 6);
    f.addChar('B', 6);
    f.addChar('C', 6);
    f.addChar('D', 6);
    f.addChar('E', 6);
    f.addChar('F', 6);
    f.addChar('G', 6);
    f.addChar('H', 6);
    f.addChar('I', 4);
    f.addChar('J', 6);
    f.addChar('K', 6);
    f.addChar('L', 6);
    f.addChar('M', 6);
    f.addChar('N', 6);
    f.addChar('O', 6);
    f.addChar('P', 6);
    f.addChar('Q', 6);
    f.addChar('R', 6);
    f.addChar('S', 6);
    f.addChar('T', 6);
    f.addChar('U', 6);
    f.addChar('V', 6);
    f.addChar('W', 6);
    f.addChar('X', 6);
    f.addChar('Y', 6);
    f.addChar('Z', 5);

    // Digits are uniformly 6 pixels, so columns of numbers line up regardless of which digits
    // appear.
    f.addChar('0', 6);
    f.addChar('1', 6);
    f.addChar('2', 6);
    f.addChar('3', 6);
    f.addChar('4', 6);
    f.addChar('5', 6);
    f.addChar('6', 6);
    f.addChar('7', 6);
    f.addChar('8', 6);
    f.addChar('9', 6);

    // Special character.
    f.addChar(' ', 4);
    f.addChar('!', 4);
    f.addChar('"', 6);
    f.addChar('#', 6);
    f.addChar('$', 5);
    f.addChar('%', 6);
    f.addChar('&', 6);
    f.addChar('\'', 3);
    f.addChar('(', 3);
    f.addChar(')', 3);
    f.addChar('*', 6);
    f.addChar('+', 6);
    f.addChar(',', 3);
    f.addChar('-', 6);
    f.addChar('.', 3);
    f.addChar('/', 6);
    f.addChar(':', 3);
    f.addChar(';', 3);
    f.addChar('<', 5);
    f.addChar('=', 6);
    f.addChar('>', 5);
    f.addChar('?', 6);
    f.addChar('@', 6);
    f.addChar('[', 4);
    f.addChar('\\', 6);
    f.addChar(']', 4);
    f.addChar('^', 6);
    f.addChar('_', 6);
    f.addChar('{', 5);
    f.addChar('|', 2);
    f.addChar('}', 5);
    f.addChar('~', 5);

    CHAR_WIDTHS = f.create();
  }

  /**
   * The shared instance that DisplayProfileFactory lists, and that other code uses instead of
   * constructing its own.
   */
  public static final DisplayProfileDataDisplay96x32 SINGLETON;

  static
  {
    SINGLETON = new DisplayProfileDataDisplay96x32();
  }

  // Singleton use only!
  protected DisplayProfileDataDisplay96x32()
  {
  }

  /**
   * The id constant is not declared in this class, so it is taken from DisplayProfile.
   */
  public byte getSignTypeId()
  {
    return SIGN_ID_DATA_DISPLAY_96x32;
  }

  /**
   * DisplayProfileFactory finds profiles by this exact string, so renaming it changes which name
   * finds this profile.
   */
  public String getSignType()
  {
    return "DataDisplay Bus Shelter 96x32";
  }

  public String getDescription()
  {
    return "DD 4 line, 96px";
  }

  /**
   * Contains an HTML line break, so it suits HTML output and would show the tag literally as plain
   * text.
   */
  public String getWebDescription()
  {
    return "Bus Shelter Sign<br>DataDisplay 96x32";
  }

  public String getForegroundColor()
  {
    return "#FFDD00";
  }

  /**
   * Returns attributes for an HTML font tag rather than a Java font name.
   */
  public String getFont()
  {
    return "face='Arial, Helvetica, sans-serif' size='2'";
  }

  public short getDisplayWidthPixels()
  {
    return 96;
  }

  public short getNumLines()
  {
    return 4;
  }

  public int getBaudrate()
  {
    return 9600;
  }

  /**
   * For example, "12:05" measures 6 + 6 + 3 + 6 + 6 = 27 pixels with this table.
   */
  public short getCharWidthPixels(char ch)
  {
    return CHAR_WIDTHS.getCharWidth(ch);
  }

  /**
   * All four lines carry predictions, matching getNumLines.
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
    return true;
  }
}
