/*
 * Defines byte status codes, from 0 for no error up to 3 for failure.
 */
package com.melvora.signprotocol.msg;

public class ErrorCodes {
    public final static byte NO_ERROR = 0;
    public final static byte INVALID_UNKNOWN_PARAM = 1;
    public final static byte OUT_OF_MEMORY = 2;
    public final static byte FAIL = 3;
}
