package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

public class AckStopCfg extends ProtocolMsg {
    
    private final byte _stopID;     // stopID that this ack corresponds to
    private final byte _error;      // 0 for no error

    public AckStopCfg( byte stopID, byte error ) {
        super();
        _stopID = stopID;
        _error = error;
    }
    
    public byte getType() {
        return MsgTypes.AckStopCfg;
    }
    
    public byte getStopID() {
        return _stopID;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[2];
        data[0] = _stopID;
        data[1] = _error;
        return data;
    }
    
    public static AckStopCfg decodePayload( byte[] buf ) throws CodecException {
        if (buf == null || buf.length < 2) {
            throw new CodecException( "invalid payload length" );
        }
        return new AckStopCfg( buf[0], buf[1] );
    }
    
    public String toString() {
        return super.toString() + ": StopID=0x" + HexUtils.byteToHex(_stopID) +
                                                ",Error=0x" + HexUtils.byteToHex(_error);
    }
    
    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckStopCfg a = (AckStopCfg) obj;
        if (_stopID != a._stopID) return false;
        if (_error != a._error) return false;
        return true;
    }
}
