package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Server acknowledges the AppRunning message with the given sequence number.
 */
public class AckAppRunning extends ProtocolMsg {

    private final byte _seqNum;

    public AckAppRunning(byte seqNum) {
        super();
        _seqNum = seqNum;
    }

    public byte getType() {
        return MsgTypes.AckAppRunning;
    }

    public byte getSeqNum() {
        return _seqNum;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[1];
        data[0] = _seqNum;
        return data;
    }

    public static AckAppRunning decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 1) {
            throw new CodecException( "invalid payload length" );
        }
        return new AckAppRunning(buf[0]);
    }

    public String toString() {
        return super.toString() + ": SequenceNumber=0x" + HexUtils.byteToHex(_seqNum);
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;

        final AckAppRunning a = (AckAppRunning) obj;
        if (_seqNum != a._seqNum) return false;
        return true;
    }
}
