package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/** SetCfgParam instructs the sign to change the configuration of a specific parameter */
public class SetCfgParam extends ProtocolMsg {
    
    private final byte _param;
    private final byte _value;

    
    /**
     * Instantiate a SetCfgParam message.  All parameters are required.
     * @param param configuration parameter.
     * @param value the new value.
     */
    public SetCfgParam(byte param, byte value) {
        this._param = param;
        this._value = value;
    }
    
    @Override public byte getType() {
        return MsgTypes.SetCfgParam;
    }

    /** getParam() returns the configuration parameter(s) to be updated. */
    public byte getParam() {
        return _param;
    }
    
    /** getValue() returns the new value to set the configuration parameter to. */
    public byte getValue() {
        return _value;
    }
    
    @Override public byte[] encodePayload() {
        byte[] buf = new byte[2];
        buf[0] = _param;
        buf[1] = _value;
        return buf;
    }
    

    /** decodePayload decodes a SetCfgParam from a byte array buffer. */
    public static SetCfgParam decodePayload(byte buf[]) throws CodecException {
        if (buf == null || buf.length < 2) {
            throw new CodecException("invalid payload length");
        }
        byte param = buf[0];
        byte value = buf[1];
        return new SetCfgParam(param, value);
    }
    
    /** toString() returns a textual representation. */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": Param=0x").append(HexUtils.byteToHex(_param));
        buf.append("(");
        buf.append(GetCfgParam.describeParam(_param));
        buf.append(")");
        buf.append(",Value=0x").append(HexUtils.byteToHex(_value));
        return buf.toString();
    }
    
    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null ||
            obj.getClass() != this.getClass()) {
            return false;
        }
        SetCfgParam s = (SetCfgParam)obj;
        if (_param != s._param) {
            return false;
        }
        if (_value != s._value) {
            return false;
        }
        return true;
    }
}
