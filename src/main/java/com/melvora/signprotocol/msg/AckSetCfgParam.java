package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * This messaged is sent in acknowledgment to SetConfigParameter
 */
public class AckSetCfgParam extends ProtocolMsg {

    private final byte _param;      // the confg param that was set
    private final byte _error;      // error code, 0 for no error
    private final byte _value;      // the new value that the parameter was set to on the controller

    public AckSetCfgParam( byte param, byte error, byte newValue ) {
        super();
        _param = param;
        _error = error;
        _value = newValue;
    }

    public byte getType() {
        return MsgTypes.AckSetCfgParam;
    }
    
    public byte getParam() {
        return _param;
    }

    public byte getError() {
        return _error;
    }
    
    public byte getValue() {
        return _value;
    }

    public byte[] encodePayload() {
        final byte[] data = new byte[3];
        data[0] = _param;
        data[1] = _error;
        data[2] = _value;
        return data;
    }

    public static AckSetCfgParam decodePayload( byte[] buf ) throws CodecException {
        if (buf == null || buf.length < 2) {
            throw new CodecException( "invalid payload length" );
        }
        
        final byte param = buf[0];
        final byte error = buf[1];
        byte value = 0;
        if (buf.length<3) {
            // the value may only be left out when an error is reported
            if (error==0) {
                throw new CodecException( "invalid payload length" );
            }
        } else {
            value = buf[2];
        }

        return new AckSetCfgParam(param, error, value);
    }

    public String describeParam() {
        return GetCfgParam.describeParam(_param);
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append( super.toString() );
        buf.append(": Param=0x").append( HexUtils.byteToHex(_param) );
        buf.append("(");
        buf.append( GetCfgParam.describeParam(_param) );
        buf.append(")");
        buf.append(",Error=0x").append( HexUtils.byteToHex(_error) );
        buf.append(",Value=0x").append( HexUtils.byteToHex(_value) );
        return buf.toString();
    }
    
    public boolean equals(Object obj) {
        if (obj==this) return true;
        if (obj==null || obj.getClass()!=getClass()) return false;
        
        final AckSetCfgParam a = (AckSetCfgParam) obj;
        if (_param != a._param) return false;
        if (_error != a._error) return false;
        if (_value != a._value) return false;
        return true;
   }
}
