package com.melvora.signprotocol;

/**
 * Conversions between shorts and big-endian (network order) bytes
 */
public class NetworkByteOrder
{
    public static void htons(short s, byte[] buf, int off)
    {
        buf[off]     = (byte) ((s >> 8) & 0xff);
        buf[off + 1] = (byte) (s & 0xff);
    }

    public static short ntohs(byte[] buf, int off)
    {
        return (short) UnsignedShort.toInt(buf[off], buf[off + 1]);
    }
}
