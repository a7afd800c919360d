package com.melvora.signcontroller.displaydrivers;

import com.melvora.signprotocol.HexUtils;

/**
 * wrapper class that will house the bare minimum functionality of swtiching
 * the nori displays
 */
public class NoritakeDriverUtils {
    // kinda like some 'final static attributes' for the Noritake drivers
    static final String N_FORMTOKEN_HEADER = "02";
    static final String N_FORMTOKEN_DEF_ADDR = "FF";
    static final String N_FORMTOKEN_SETCURSORHEADER = "1f24";

    static final byte[] N_STOCK_CRLF = HexUtils.parseHexBytes("0D0A");
    static final byte[] N_STOCK_PRODID = HexUtils.parseHexBytes("1F28654030");
    static final byte[] N_STOCK_XPX = HexUtils.parseHexBytes("1F28654040");
    static final byte[] N_STOCK_YPX = HexUtils.parseHexBytes("1F28654041");

    static final byte[] N_STOCK_DISPINIT = HexUtils.parseHexBytes("1B40");
    static final byte[] N_STOCK_SETCHARSIZE_DUAL = HexUtils.parseHexBytes("1F28670102");
    static final byte[] N_STOCK_SETCHARSIZE_QUAD = HexUtils.parseHexBytes("1F28670104");
    static final byte[] N_STOCK_CLEARDISP = HexUtils.parseHexBytes("0C");

    static final char JUSTIFY_LEFT = 'L';
    static final char JUSTIFY_CENTER = 'C';
    static final char JUSTIFY_RIGHT = 'R';
    static final char JUSTIFY_NONE = 'N';
    static final char DEFAULT_JUSTIFY = JUSTIFY_CENTER;

    /**
     * algorith to implement: BCC = Sum of data bytes from TAR to the byte disregarding LF & CR
     * 
     * @return the low byte of the sum as upper case hex
     */
    static String calcChecksum(String data) {
        // due to the way the string is passed in it doesn't have to be trimmed
        int sum = 0x00;
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (ch == '\n' || ch == '\r') {
                continue;
            } else {
                sum = sum + ch;
            }
        }
        return HexUtils.byteToHex((byte) sum).toUpperCase();
    }

    /**
     * Format Identifier <STX> <Display address> <Text length> <Text data> <ETX> <BCC>
     * 
     * @param command - raw command to be sent to the display
     * @return the 'full form' packet that can be sent to the noritake displays
     */
    static byte[] framePacket(byte[] command) {
        return framePacket(command, true);
    }

    /**
     * Format Identifier <STX> <Display address> <Text length> <Text data> <ETX> <BCC>
     * 
     * @param command - raw command to be sent to the display
     * @return the 'full form' packet that can be sent to the noritake displays
     */
    static byte[] framePacket(byte[] command, boolean calcChecksum) {
        String head = N_FORMTOKEN_HEADER + N_FORMTOKEN_DEF_ADDR;
        String data = HexUtils.bytesToHex(command);
        String footer = "03";
        // length is number of bytes representing the raw command
        int lenraw = data.length() / 2;
        String length = HexUtils.byteToHex((byte) lenraw);
        String prepacket = head + length + data + footer;
        // convert the string to bytes and xor each one to get the checksum
        byte[] bytes = HexUtils.parseHexBytes(prepacket);
        byte track = 0x00; // start xor op with nothin
        for (int i = 0; i < bytes.length; i++) {
            track ^= bytes[i];
        }
        String bcc = HexUtils.byteToHex(track).toUpperCase();
        String packet = prepacket + bcc;
        return HexUtils.parseHexBytes(packet);
    }

    /**
     * Do all text escaping.
     *
     * Certain characters are displayed as other characters. See the "Text
     * Escape Characters" table in the documentation. For instance, "$5B" shows
     * up as "[" square bracket.
     */
    static String escapeText(String inString) {
        StringBuffer sb = new StringBuffer();
        char ch = ' '; // just a dummy

        for (int i = 0; i < inString.length(); i++) {
            ch = inString.charAt(i);

            if (ch < 0x20 || ch > 0x7E) {
                sb.append(' ');
            } else if (ch == '[') {
                sb.append("$5B");
            } else if (ch == ']') {
                sb.append("$5D");
            } else if (ch == '<') {
                sb.append("$3C");
            } else if (ch == '>') {
                sb.append("$3E");
            } else if (ch == '$') {
                sb.append("$24");
            } else if (ch == '|') {
                sb.append("$7C");
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Make sure number is 2 bytes long. Every thing must be 2 for noritake consistency
     */
    static String toTwoDigitString(int number) {
        String twoDigitString = "00";

        if (number < 0 && number >= 10) {
            // number out of range
        } else if (number > 9 && number < 100) {
            // already two digits
            twoDigitString = String.valueOf(number);
        } else {
            twoDigitString = new StringBuffer().append("0").append(String.valueOf(number)).toString();
        }

        return twoDigitString;
    }

    /**
     * Display has < 10 display lines? Don't use two digits.
     */
    static String formatLineNum(String command, int num_dd_lines, int line_num) {
        if (line_num == 0)
            return "0";
        if (num_dd_lines >= 10) {
            return command + NoritakeDriverUtils.toTwoDigitString(line_num);
        } else {
            return (command + String.valueOf(line_num));
        }
    }

    /**
     * Just process a (e@19768 looking message from the display.
     * 
     * @return always null.
     */
    static DisplayResponse processResult(String result) {
        return null;
    }

    protected static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length]; 
        System.arraycopy(a, 0, r, 0, a.length); 
        System.arraycopy(b, 0, r, a.length, b.length); 
        return r;
    }

    protected static byte[] formCursorCommand(short x, short y) {
        // coordinates are sent low byte first
        char[] xHex = HexUtils.shortToHex(x).toCharArray();
        char[] xHexArrayForm = {xHex[2], xHex[3], xHex[0], xHex[1]};
        char[] yHex = HexUtils.shortToHex(y).toCharArray();
        char[] yHexArrayForm = {yHex[2], yHex[3], yHex[0], yHex[1]};
        String data = new String(xHexArrayForm) + new String(yHexArrayForm);
        return HexUtils.parseHexBytes(N_FORMTOKEN_SETCURSORHEADER + data);
    }

}
