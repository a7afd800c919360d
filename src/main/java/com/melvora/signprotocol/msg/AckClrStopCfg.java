package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Sign acknowledges a ClearStopCfg message (error 0 for no error).
 */
public class AckClrStopCfg extends ProtocolMsg {

    private final byte _error;

    public AckClrStopCfg(byte error) {
        super();
        _error = error;
    }

    public byte getType() {
        return MsgTypes.AckClrStopCfg;
    }

    public byte getError() {
        return _error;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[1];
        data[0] = _error;
        return data;
    }

    public static AckClrStopCfg decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 1) {
            throw new CodecException( "invalid payload length" );
        }
        return new AckClrStopCfg(buf[0]);
    }

    public String toString() {
        return super.toString() + ": Error=0x" + HexUtils.byteToHex(_error);
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;

        final AckClrStopCfg a = (AckClrStopCfg) obj;
        if (_error != a._error) return false;
        return true;
    }
}
