package com.melvora.signprotocol;

public class Compare
{
    /**
     * Null-safe equality of two objects
     */
    public static boolean equals(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
