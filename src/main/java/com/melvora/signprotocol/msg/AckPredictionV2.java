package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

public class AckPredictionV2 extends ProtocolMsg {

    private final short _predictionId;  // prediction id that this ack corresponds to
    private final byte _error;          // error code
    
    public static final int ERR_NO_ERROR = 0;
    public static final int ERR_BASETIME_OFF = 1;
    public static final int ERR_EXCEEDS_MAX_STOPS = 2;
    public static final int ERR_EXCEEDS_MAX_PREDS_PER_STOP = 3;
    
    public AckPredictionV2( short predictionId, byte error ) {
        super();
        _predictionId = predictionId;
        _error = error;
    }

    public byte getType() {
        return MsgTypes.AckPredictionV2;
    }
    
    public short getPredictionId() {
        return _predictionId;
    }

    public byte getError() {
        return _error;
    }

    public byte[] encodePayload() {
        final byte[] buf = new byte[3];
        buf[0] = (byte)((((_predictionId) & 0xff00) >> 8));
        buf[1] = (byte)((_predictionId) & 0xff);
        buf[2] = _error;
        return buf;
    }

    public static AckPredictionV2 decodePayload( byte[] buf ) throws CodecException {
        if (buf.length<3) {
            throw new CodecException( "invalid payload length" );
        }
        
        final short predictionId = (short) (((buf[0] << 8) & 0xff00) | (buf[1] & 0xff));
        final byte error = buf[2];
        
        return new AckPredictionV2( predictionId, error );
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( super.toString() ).append(": ");
        buf.append("PredictionId=0x");
        buf.append( HexUtils.shortToHex(_predictionId) );
        buf.append("(").append(_predictionId).append(")");
        buf.append(",ErrorCode=0x").append( HexUtils.byteToHex(_error) );
        buf.append("(");
        buf.append(getErrorMessage(_error));
        buf.append(")");
        return buf.toString();
    }
    
    public static String getErrorMessage( byte error ) {
        switch (error) {
        case ERR_NO_ERROR: return "No Error: Prediction parsed successfully";
        case ERR_BASETIME_OFF: return "ERROR: Prediction basetime was too far off";
        case ERR_EXCEEDS_MAX_STOPS: return "ERROR: Problem parsing prediction: exceeds max #stops allowed";
        case ERR_EXCEEDS_MAX_PREDS_PER_STOP: return "ERROR: Problem parsing prediction: exceeds max #predictions per stop allowed";
        default: return "Unknown Error Code";
        }
    }
    
    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckPredictionV2 a = (AckPredictionV2) obj;
        if (_predictionId != a._predictionId) return false;
        if (_error != a._error) return false;
        return true;
    }
}
