/*
 * Widens a signed byte to its unsigned int value, 0 to 255.
 */
package com.melvora.signprotocol;

public class UnsignedByte
{
    public static int toInt(byte b)
    {
	return b & 0xff;
    }
}
