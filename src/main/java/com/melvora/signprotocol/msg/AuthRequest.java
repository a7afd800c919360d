package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Authentication Request Message.
 */
public class AuthRequest extends ProtocolMsg {
    private final byte _authMethod;
    
    public static final byte AUTH_SIMPLE = 0x00;
    public static final byte AUTH_UNABLE = (byte)0xff;

    /**
     * Initializes this message with a given auth method.
     * @param authMethod
     */
    public AuthRequest(byte authMethod) {
        _authMethod = authMethod;
    }

    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.AuthRequest;
    }

    /**
     * Returns either {@link #AUTH_SIMPLE} or {@link #AUTH_UNABLE}.
     * @return authentication method
     */
    public byte getAuthMethod() {
        return _authMethod;
    }

    @Override
    public byte [] encodePayload() {
        byte [] buf = new byte[1];
        buf[0] = _authMethod;
        return buf;
    }

    /**
     * Decodes a byte buffer into an AuthRequest payload.
     * @param buf must contain at least 1 byte
     * @return AuthRequest
     * @throws CodecException
     */
    public static AuthRequest decodePayload(byte [] buf) throws CodecException {
        if (buf.length < 1) {
            throw new CodecException("invalid payload length");
        }
        byte authMethod = buf[0];
        return new AuthRequest(authMethod);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        buf.append("AuthMethod=0x");
        buf.append(HexUtils.byteToHex(_authMethod));
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AuthRequest other = (AuthRequest)obj;
        if (_authMethod != other._authMethod) return false;
        return true;
    }
}
