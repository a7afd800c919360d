/*
 * Converts a short, or a high/low byte pair, to an unsigned int.
 */
package com.melvora.signprotocol;

public class UnsignedShort
{
    public static int toInt(short s)
    {
        return s & 0xffff;
    }

    public static int toInt(byte hi, byte lo)
    {
        return ((hi << 8) & 0xff00) | (lo & 0xff);
    }

}
