package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * This message is sent by the controller in response to the MarkClock message
 * received from the server.
 */
public class AckMarkClock extends ProtocolMsg {

    private final byte _seqNum; // sequence number of the mark clock delay message

    public AckMarkClock(byte seqNum) {
        super();
        _seqNum = seqNum;
    }

    public byte getType() {
        return MsgTypes.AckMarkClock;
    }

    public byte getSeqNum() {
        return _seqNum;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[1];
        data[0] = _seqNum;
        return data;
    }

    public static AckMarkClock decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 1) {
            throw new CodecException( "invalid payload length" );
        }
        return new AckMarkClock(buf[0]);
    }
    
    public String toString() {
        return super.toString() + ": SequenceNumber=0x" + HexUtils.byteToHex(_seqNum);
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckMarkClock a = (AckMarkClock) obj;
        if (_seqNum != a._seqNum) return false;
        return true;
    }
}
