/*
 * Carries text as a payload made of a two-byte big-endian length followed by that many bytes of
 * the string in the platform default charset. decodePayload reads the length back and copies
 * exactly that many bytes, ignoring any extra trailing bytes. Equality compares the text via
 * Compare.equals.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.Compare;

/**
 * Carries a free-form debugging message.
 */
public class DebugMsg extends ProtocolMsg {

    private final String _msg;

    public DebugMsg(String msg) {
        _msg = msg;
    }

    public byte getType() {
        return MsgTypes.DebugMsg;
    }

    public String getDebugMessage() {
        return _msg;
    }

    public byte[] encodePayload() {
        // two bytes to depict length of message;
        int len = _msg == null ? 0 : _msg.getBytes().length;

        byte[] buf = new byte[2+len];
        // Length
        buf[0] = (byte)((len & 0xff00) >> 8);
        buf[1] = (byte)(len & 0x00ff);

        // Bytes of message
        byte[] bytes = _msg == null ? new byte[0] : _msg.getBytes();
        System.arraycopy(bytes, 0, buf, 2, len);

        return buf;
    }

    public static DebugMsg decodePayload(byte[] buf) throws CodecException {
        if (buf.length < 2) {
            throw new CodecException("invalid payload length");
        }

        // Masking after the shift undoes sign extension of negative bytes, so the pair 0x01, 0xFF
        // reads as 511 rather than a negative value.
        int len = ((buf[0] << 8) & 0xff00) |
                  ((buf[1] << 0) & 0x00ff);

        if (buf.length < 2 + len) {
            throw new CodecException("invalid payload length");
        }

        byte[] bytes = new byte[len];
        System.arraycopy(buf, 2, bytes, 0, len);
        // A decoded message is never null; a zero length yields an empty string.
        String msg = new String(bytes);

        return new DebugMsg(msg);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString()).append(": ");
        buf.append("DebugMessage=").append(_msg);
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        DebugMsg d = (DebugMsg)obj;

        if (!Compare.equals(_msg, d._msg)) {
            return false;
        }

        return true;

    }
}
