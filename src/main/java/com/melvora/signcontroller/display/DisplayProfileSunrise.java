/*
 * Describes a sign 96 pixels wide with two text lines, exposed through the single shared SINGLETON
 * instance. A static initializer builds a pixel-width table for letters, digits and ASCII
 * punctuation once, when the class loads, and getCharWidthPixels answers width queries from it.
 * The remaining getters return fixed values: the sign type id and names, an HTML-ready web
 * description and font attribute string, a red foreground color and a 57600 baud rate. The three
 * feature flags all report false: no separate clock, no bottom-line scrolling and no vertical
 * scroller.
 */
package com.melvora.signcontroller.display;

public class DisplayProfileSunrise implements DisplayProfile {
    public static final DisplayProfileSunrise SINGLETON = new DisplayProfileSunrise();

    /**
     * Filled once in the static block below and only read afterwards in this class; the widths set
     * there run from 2 to 6 pixels.
     */
    static final CharWidthMap CHAR_WIDTHS;

    static {
        // Every addChar call must come before create, because the map is built from whatever the
        // factory holds at that point. Summing entries gives a text width: for example, "Hi!"
        // takes 6 + 4 + 2 = 12 of the 96 display pixels.
        CharWidthMap.Factory f = new CharWidthMap.Factory();
        f.addChar('a', 5);
        f.addChar('b', 6);
        f.addChar('c', 5);
        f.addChar('d', 6);
        f.addChar('e', 5);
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
        f.addChar('s', 5);
        f.addChar('t', 5);
        f.addChar('u', 6);
        f.addChar('v', 6);
        f.addChar('w', 6);
        f.addChar('x', 6);
        f.addChar('y', 6);
        f.addChar('z', 6);
        f.addChar('A', 6);
        f.addChar('B', 6);
        f.addChar('C', 6);
        f.addChar('D', 6);
        f.addChar('E', 5);
        f.addChar('F', 5);
        f.addChar('G', 6);
        f.addChar('H', 6);
        f.addChar('I', 4);
        f.addChar('J', 6);
        f.addChar('K', 6);
        f.addChar('L', 5);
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
        f.addChar('0', 6);
        f.addChar('1', 4);
        f.addChar('2', 6);
        f.addChar('3', 6);
        f.addChar('4', 6);
        f.addChar('5', 6);
        f.addChar('6', 6);
        f.addChar('7', 6);
        f.addChar('8', 6);
        f.addChar('9', 6);
        // Basic punctuation.
        f.addChar(' ', 2);
        f.addChar('!', 2);
        f.addChar('"', 6);
        f.addChar('#', 6);
        f.addChar('$', 6);
        f.addChar('%', 6);
        f.addChar('&', 6);
        f.addChar('\'', 3);
        f.addChar('(', 4);
        f.addChar(')', 4);
        f.addChar('*', 6);
        f.addChar('+', 6);
        f.addChar(',', 3);
        f.addChar('-', 4);
        f.addChar('.', 3);
        f.addChar('/', 6);
        f.addChar(':', 2);
        f.addChar(';', 3);
        f.addChar('<', 5);
        f.addChar('=', 5);
        f.addChar('>', 5);
        f.addChar('?', 6);
        f.addChar('@', 6);
        f.addChar('[', 4);
        f.addChar('\\', 6);
        f.addChar(']', 4);
        f.addChar('^', 6);
        f.addChar('_', 6);
        f.addChar('{', 4);
        f.addChar('|', 2);
        f.addChar('}', 4);
        f.addChar('~', 6);
        CHAR_WIDTHS = f.create();
    }

    /**
     * Private so that SINGLETON stays the only instance.
     */
    private DisplayProfileSunrise() {
    }

    public byte getSignTypeId() {
        return SIGN_ID_SUNRISE_96x16;
    }

    public String getSignType() {
        return "Sunrise 96x16";
    }

    public String getDescription() {
        return "Sunrise 96x16";
    }

    public String getWebDescription() {
        return "Bus Shelter Sign<br>Sunrise 96x16";
    }

    public String getForegroundColor() {
        return "#FF0000";
    }

    public String getFont() {
        return "face='Arial, Helvetica, sans-serif' size='2'";
    }

    public short getDisplayWidthPixels() {
        return 96;
    }

    public short getNumLines() {
        return 2;
    }

    public int getBaudrate() {
        return 57600;
    }

    /**
     * Delegates to the table built in the static block; CharWidthMap decides how characters that
     * were never added are sized.
     */
    public short getCharWidthPixels(final char ch) {
        return CHAR_WIDTHS.getCharWidth(ch);
    }

    /**
     * Prediction lines use every display line, so this follows getNumLines and returns 2.
     */
    public short getNumPredLines() {
        return getNumLines();
    }

    public boolean isSeparateClockUsed() {
        return false;
    }

    public boolean isBottomLineScrollingUsed() {
        return false;
    }

    public boolean isVerticalScrollerUsed() {
        return false;
    }
}
