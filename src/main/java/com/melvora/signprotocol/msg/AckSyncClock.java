package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * This message is sent by a controller in acknowledgment to synchronize the clock api.
 */
public class AckSyncClock extends ProtocolMsg {

    private final byte _markID;         // mark id that this ack corresponds to
    private final byte _error;          // error code 
    private final short _driftSec;      // clock drift in seconds
    
    public static final byte NO_ERROR = 0;
    public static final byte ERROR_BAD_SEQ_NUM = 1;
    public static final byte ERROR_DELAY_TOO_HIGH = 2;
    
    // maximum allowed delay since the last clock mark
    public static final long MAX_DELAY_SINCE_LAST_MARK_MS = 90000L;

    public AckSyncClock( byte markID, byte error, short driftSec ) {
        super();
        _markID = markID;
        _error = error;
        _driftSec = driftSec;
    }
    
    public static AckSyncClock genAckSyncClock( byte markID, byte error, long driftMillis ) {
        long driftSec = driftMillis / 1000;
        if (driftSec > Short.MAX_VALUE) {
            driftSec = Short.MAX_VALUE;
        } else if (driftSec < Short.MIN_VALUE) {
            driftSec = Short.MIN_VALUE;
        }
        return new AckSyncClock( markID, error, (short) driftSec );
    }

    public byte getType() {
        return MsgTypes.AckSyncClock;
    }

    public short getDrift() {
        return _driftSec;
    }

    public byte getError() {
        return _error;
    }
    
    public byte getMarkID() {
        return _markID;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[4];
        data[0] = _markID;
        data[1] = _error;
        data[2] = (byte) ((_driftSec>>8) & 0xff);
        data[3] = (byte) (_driftSec & 0xff);
        return data;
    }
    
    public static AckSyncClock decodePayload( byte[] buf ) throws CodecException {
        if (buf == null || buf.length < 2) {
            throw new CodecException( "invalid payload length" );
        }
        
        final byte markID = buf[0];
        final byte error = buf[1];
        short drift = 0;
        if (buf.length<4) {
            // the drift may only be left out when an error is reported
            if (error==0) {
                throw new CodecException( "invalid payload length" );
            }
        } else {
            drift = (short) (((buf[2] << 8) & 0xff00) | (buf[3] & 0xff));
        }
        
        return new AckSyncClock( markID, error, drift );
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( super.toString() );
        buf.append(": MarkID=0x").append( HexUtils.byteToHex(_markID) );
        buf.append(",Error=0x").append( HexUtils.byteToHex(_error) );
        buf.append(",Drift=").append( _driftSec ).append("sec");
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckSyncClock a = (AckSyncClock) obj;
        if (_markID != a._markID) return false;
        if (_error != a._error) return false;
        if (_driftSec != a._driftSec) return false;
        return true;
    }

}
