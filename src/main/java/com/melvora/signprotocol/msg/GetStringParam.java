/*
 * Builds and parses the server's request for one named string parameter, identified by a key. The
 * payload is a two-byte length header followed by the key's encoded bytes. encodePayload writes
 * that layout, and the static decodePayload reads it back into a new instance through the
 * constructor. So an absent or empty key always ends up stored as null.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedShort;

/**
 * Server requests sign to send a string parameter's value.
 */

public class GetStringParam extends ProtocolMsg {

    private final String _key;

    public GetStringParam(String param) {
        // a param of "" is the same as a param of null.  we don't want to 
        // represent the same concept with multiple (unequal) states within the
        // GetStringParam class.
        if ("".equals(param)) {
            param = null;
        }
        _key = param;
    }

    public byte getType() {
        return MsgTypes.GetStringParam;
    }

    public String getKey() {
        return _key;
    }

    public byte[] encodePayload() {

        // The header counts the key's characters. A null key gives 0, so the copy loop below runs
        // zero times and the payload is just the two header bytes, both zero.
        int stringLengthKey = (_key == null) ? 0 : _key.length();

        byte[] keyBytes = ContentMsg.encodeLatinString(_key);

        byte[] b = new byte[2 + stringLengthKey];
        // The length goes out high byte first: a three-character key yields a five-byte array
        // starting {0x00, 0x03}.
        b[0] = (byte) ((stringLengthKey >> 8) & 0xFF);
        b[1] = (byte) (stringLengthKey & 0xFF);

        for (int i = 0; i < stringLengthKey; i++) {
            b[i + 2] = keyBytes[i];
        }

        return b;
    }

    public static GetStringParam decodePayload(byte[] buf) throws CodecException {
        
        if (buf == null || buf.length < 2) {
            throw new CodecException("invalid payload");
        }

        // 2 bytes, length of string
        int keyLength = UnsignedShort.toInt(buf[0], buf[1]);
        // Bytes past the declared key length are ignored rather than rejected.
        if (buf.length < 2 + keyLength) {
            throw new CodecException("invalid payload");
        }

        byte[] keyBytes = new byte[keyLength];

        for (int i = 0; i < keyLength; i++) {
            keyBytes[i] = buf[i + 2];
        }

        String value = null;
        // A zero length leaves value null, matching what the constructor does with an empty
        // string, so a null key survives a round trip and compares equal.
        if ( keyLength > 0 )
            value = ContentMsg.decodeLatinString(keyBytes, 0, keyLength);

        return new GetStringParam(value);
    }

    public String toString() {
        return _key;
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        GetStringParam other = (GetStringParam) obj;

        // Keys are compared null-safely: two null keys are equal, but a null and a non-null key
        // are not.
        if (_key == null) {
            if (other._key != null) {
                return false;
            }
        } 
        else {
            if ( !_key.equals(other._key) ) {
                return false;
            }
        }

        return true;
    }
}
