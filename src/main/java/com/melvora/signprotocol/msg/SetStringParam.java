package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedShort;

/** 
 * SetStringParam instructs the sign to change the configuration of a specific parameter.
 */
public class SetStringParam extends ProtocolMsg {
    private final String _key;
    private final String _value;
    
    /**
     * Instantiate a SetStringParam message.  All fields are required.
     * 
     * @param k configuration parameter id
     * @param v new value to set the configuration parameter to
     */
    public SetStringParam(String k, String v) {
        this._key = k;
        this._value = v;
    }

    /** Get the property to be updated. */
    public String getKey() {
        return _key;
    }
    
    /** Get the new value of the property. */
    public String getValue() {
        return _value;
    }
    
    @Override public byte getType() {
        return MsgTypes.SetStringParam;
    }

    /** getString provides subclasses with an interface to represent the class as 
     * a string. 
     */
    public String getString() {
        StringBuffer buf = new StringBuffer();
        buf.append(_key);
        buf.append("=");
        buf.append(_value);
        return buf.toString();
    }
    
    @Override public byte[] encodePayload() {
        int stringLengthk = (_key == null) ? 0 : _key.length();
        int stringLengthv = (_value == null) ? 0 : _value.length();

        byte arr_kstr[] = ContentMsg.encodeLatinString(_key);
        byte arr_vstr[] = ContentMsg.encodeLatinString(_value);

        byte[] b = new byte[4 + stringLengthk + stringLengthv];

        b[0] = (byte) (((stringLengthk >> 8) & 0xFF));
        b[1] = (byte) (stringLengthk & 0xFF);

        for (int i=0; i<stringLengthk; i++) {
            b[i+2] = arr_kstr[i];
        }

        b[2 + stringLengthk] = (byte) (((stringLengthv >> 8) & 0xFF));
        b[2 + stringLengthk + 1 ] = (byte) (stringLengthv & 0xFF);

        for (int i=0; i<stringLengthv; i++) {
            b[i+2+stringLengthk+2] = arr_vstr[i];
        }

        return b;
    }
    
    /** decodePayload decodes a SetStringParam from a byte array buffer. */
    public static SetStringParam decodePayload(byte buf []) throws CodecException {
        if (buf == null || buf.length < 6) {
            throw new CodecException("invalid payload");
        }

        int i = 0;
        
        int strlenk = UnsignedShort.toInt(buf[i], buf[i+1]);
        i+=2;
        if (buf.length < i + strlenk + 2) {
            throw new CodecException("invalid payload");
        }
        byte strk [] = new byte [strlenk];
        for (int j=0; j<strlenk; j++) {
            strk[j] = buf[i];
            i++;
        }

        int strlenv = UnsignedShort.toInt(buf[i], buf[i+1]);
        i+=2;
        if (buf.length < i + strlenv) {
            throw new CodecException("invalid payload");
        }
        byte strv [] = new byte [strlenv];
        for (int j=0; j<strlenv; j++) {
            strv[j] = buf[i];
            i++;
        }
        return new SetStringParam(ContentMsg.decodeLatinString(strk, 0, strlenk),
                                  ContentMsg.decodeLatinString(strv, 0, strlenv)); 
    }

    @Override public String toString() {		
        StringBuffer buf = new StringBuffer();
        buf.append(_key);
        buf.append("=");
        buf.append(_value);
        return buf.toString();
    }	
    
    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SetStringParam other = (SetStringParam)obj;
        if (_key == null) {
            if (other._key != null)
                return false;
        } else if (!_key.equals(other._key))
            return false;
        if (_value == null) {
            if (other._value != null)
                return false;
        } else if (!_value.equals(other._value))
            return false;
    
        return true;
    }
    
}
