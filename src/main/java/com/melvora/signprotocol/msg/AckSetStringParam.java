package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedShort;

/**
 * This message is sent in acknowledgment to SetStringParam messages
 */
public class AckSetStringParam extends ProtocolMsg {
    
    private final String _key;
    private final byte _error;      //0 means no error
    private final String _value;

    // ACK type = 0x36
    // 
    // Key|Value|<status>
    // Where: Key: length prefixed String
    //        Value: length prefixed String
    //        status: u8
    
    public AckSetStringParam( String key, String value, byte error ) {
        super();
        _key = key;
        _error = error;
        _value = value;
    }
    
    public byte getType() {
        return MsgTypes.AckSetStringParam;
    }

    public byte getError() {
        return _error;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    public byte[] encodePayload() {
        int stringLengthKey = _key == null ? 0 : _key.length();
        int stringLengthVal = _value == null ? 0 : _value.length();
        byte[] keyBytes = ContentMsg.encodeLatinString( _key );
        byte[] valBytes = ContentMsg.encodeLatinString( _value );
        byte[] b = new byte[4+stringLengthKey+stringLengthVal+1];

        b[0] = (byte) ((stringLengthKey>>8) & 0xff);
        b[1] = (byte) (stringLengthKey & 0xff);
        int i=0;
        for (i=0; i<stringLengthKey; i++) {
            b[i+2] = keyBytes[i];
        }
        int pos = i+2;
        b[pos] = (byte) ((stringLengthVal>>8) & 0xff);
        b[pos+1] = (byte) (stringLengthVal & 0xff);
        for (i=0; i<stringLengthVal; i++) {
            b[i+2+pos] = valBytes[i];
        }
        b[i+2+pos] = _error;
        return b;
    }
    
    public static AckSetStringParam decodePayload( byte[] buf ) throws CodecException {
        if (buf == null || buf.length < 5) {
            throw new CodecException( "invalid payload" );
        }
        
        int keyLen = UnsignedShort.toInt( buf[0], buf[1] );
        if (buf.length < 4+keyLen) {
            throw new CodecException( "invalid payload" );
        }
        byte[] keyBytes = new byte[keyLen];
        int i=0;
        for (i=0; i<keyLen; ++i) {
            keyBytes[i] = buf[i+2];
        }
        
        int valLen = UnsignedShort.toInt( buf[i+2], buf[i+3] );
        if (buf.length < 5+keyLen+valLen) {
            throw new CodecException( "invalid payload" );
        }
        byte[] valBytes = new byte[valLen];
        for (int j=0; j<valLen; ++j, ++i) {
            valBytes[j] = buf[i+4];
        }
        final byte err = buf[i+4];
        
        return new AckSetStringParam(
                ContentMsg.decodeLatinString( keyBytes, 0, keyLen ),
                ContentMsg.decodeLatinString( valBytes, 0, valLen ),
                err );
    }
    
    public String toString() {
        return super.toString() + ",Error=0x" + HexUtils.byteToHex(_error);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        if (_key==null) {
            return 0;
        }
        return _key.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final AckSetStringParam other = (AckSetStringParam) obj;
        if (_error != other._error) return false;
        if (_key == null) {
            if (other._key != null) return false;
        } else if (!_key.equals(other._key)) return false;
        if (_value == null) {
            if (other._value != null) return false;
        } else if (!_value.equals(other._value)) return false;
        return true;
    }
}
