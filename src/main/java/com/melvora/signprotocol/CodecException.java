package com.melvora.signprotocol;

/**
 * Thrown when a protocol message can not be encoded or decoded.
 */
public class CodecException extends Exception
{
    public CodecException(String msg)
    {
        super(msg);
    }
}
