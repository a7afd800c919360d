package com.melvora.signprotocol;

public class HexUtils
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteToHex(byte b)
    {
        return new String(new char[] { HEX[(b >> 4) & 0xf], HEX[b & 0xf] });
    }

    public static String shortToHex(short s)
    {
        return byteToHex((byte) (s >> 8)) + byteToHex((byte) s);
    }

    public static String bytesToHex(byte[] buf)
    {
        return bytesToHex(buf, (buf == null) ? 0 : buf.length);
    }

    public static String bytesToHex(byte[] buf, int len)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; buf != null && i < len && i < buf.length; i++) {
            sb.append(byteToHex(buf[i]));
        }
        return sb.toString();
    }

    /**
     * Format bytes for logging: hex pairs separated by spaces
     */
    public static String printBytes(byte[] buf, int off, int len)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = off; i < off + len && i < buf.length; i++) {
            if (i > off) {
                sb.append(' ');
            }
            sb.append(byteToHex(buf[i]));
        }
        return sb.toString();
    }

    /**
     * Parse a string of hex digit pairs ("0D0A") into bytes
     */
    public static byte[] parseHexBytes(String hex)
    {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Parse the hex digits of s from begin (inclusive) to end (exclusive)
     */
    public static int hexStringToInt(String s, int begin, int end)
    {
        return Integer.parseInt(s.substring(begin, end), 16);
    }
}
