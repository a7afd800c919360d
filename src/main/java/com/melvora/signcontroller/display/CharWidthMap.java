/*
 * Maps characters to pixel widths, built through Factory, whose create wraps the builder's own map
 * rather than a copy.
 */
package com.melvora.signcontroller.display;

import java.util.HashMap;
import java.util.Map;

class CharWidthMap {

  private CharWidthMap(Map charWidths) {
    _charWidths = charWidths;
  }

  /**
   * Listed chars give their stored width; unlisted ones above 128 give 6 and all others give 0 (an
   * unlisted '`' gives 0).
   */
  public short getCharWidth(char ch) {
    Short width = (Short) _charWidths.get(new Character(ch));
    if (width != null) { return width.shortValue(); }
    if (ch > 128) { return (short) 6; }
    return (short)0;
  }

  private final Map _charWidths;

  public static class Factory {

    Map _builder = new HashMap();

    public void addChar(char ch, int width) {
      _builder.put(new Character(ch), new Short((short) width));
    }

    public void addChar(Character ch, int width) {
      _builder.put(ch, new Short((short) width));
    }

    public CharWidthMap create() {
      return new CharWidthMap(_builder);
    }
  }
}
