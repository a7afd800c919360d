package com.melvora.signprotocol;

/**
 * Packing of bit fields as strings of '0' and '1', most significant bit first
 */
public class BitString
{
    /**
     * The low numBits bits of value, most significant first
     */
    public static String toUnsignedBitString(int value, int numBits)
    {
        StringBuffer sb = new StringBuffer(numBits);
        for (int i = numBits - 1; i >= 0; i--) {
            sb.append(((value >> i) & 1) == 1 ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Pack a bit string into bytes; the last byte is padded with zeros
     */
    public static byte[] toByteArray(String bits)
    {
        byte[] b = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                b[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return b;
    }

    /**
     * Read numBits bits starting at bitOffset (from the most significant bit
     * of buf[0]) as an unsigned value
     *
     * @throws CodecException if the bits run past bufLen bytes
     */
    public static int unpackBits(byte[] buf, int bufLen, int numBits, int bitOffset)
        throws CodecException
    {
        if (bitOffset + numBits > bufLen * 8) {
            throw new CodecException("bit field at " + bitOffset + " of " + numBits
                                     + " bits exceeds buffer of " + bufLen + " bytes");
        }
        int value = 0;
        for (int i = bitOffset; i < bitOffset + numBits; i++) {
            value = (value << 1) | ((buf[i / 8] >> (7 - (i % 8))) & 1);
        }
        return value;
    }
}
