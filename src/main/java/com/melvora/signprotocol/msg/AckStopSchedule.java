package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 *
 * This message is sent in response to Stop Schedule received by Data Collector.
 */
public class AckStopSchedule extends ProtocolMsg {

    private final short _stopID;                // stopID that this ack corresponds to
    private final byte _error;                  // error code 
    
    
    public AckStopSchedule( short stopID, byte error ) {
        super();
        _stopID = stopID;
        _error = error;
    }

    public byte getType() {
        return MsgTypes.AckStopSchedule;
    }
    
    public short getStopID() {
        return _stopID;
    }

    public byte getError() {
        return _error;
    }

    public byte[] encodePayload() {
        final byte[] buf = new byte[3];
        buf[0] = (byte)((((_stopID) & 0xff00) >> 8));
        buf[1] = (byte)((_stopID) & 0xff);
        buf[2] = _error;
        return buf;
    }

    public static AckStopSchedule decodePayload( byte[] buf ) throws CodecException {
        if (buf.length<3) {
            throw new CodecException( "invalid payload length" );
        }
        
        final short stopID = (short) (((buf[0] << 8) & 0xff00) | (buf[1] & 0xff));
        final byte error = buf[2];
        
        return new AckStopSchedule( stopID, error );
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( super.toString() ).append(": ");
        buf.append("StopID=0x");
        buf.append( HexUtils.shortToHex(_stopID) );
        buf.append("(").append(_stopID).append(")");
        buf.append(",ErrorCode=0x").append( HexUtils.byteToHex(_error) );
        return buf.toString();
    }
    
    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckStopSchedule a = (AckStopSchedule) obj;
        if (_stopID != a._stopID) return false;
        if (_error != a._error) return false;
        return true;
    }
}
