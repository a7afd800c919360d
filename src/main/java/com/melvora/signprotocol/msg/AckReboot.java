package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Sign acknowledges a Reboot message (error 0 for no error).
 */
public class AckReboot extends ProtocolMsg {

    private final byte _error;

    public AckReboot(byte error) {
        super();
        _error = error;
    }

    public byte getType() {
        return MsgTypes.AckReboot;
    }

    public byte getError() {
        return _error;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[1];
        data[0] = _error;
        return data;
    }

    public static AckReboot decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 1) {
            throw new CodecException( "invalid payload length" );
        }
        return new AckReboot(buf[0]);
    }

    public String toString() {
        return super.toString() + ": Error=0x" + HexUtils.byteToHex(_error);
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;

        final AckReboot a = (AckReboot) obj;
        if (_error != a._error) return false;
        return true;
    }
}
