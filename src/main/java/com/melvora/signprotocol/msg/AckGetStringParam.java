package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedShort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This message is sent in acknowledgment to GetStringParameter
 */
public class AckGetStringParam extends ProtocolMsg {
    
    private final Map _keyVals;
    private final boolean _err;                 // error flag: if false, params are all valid
                                                // else, some of the params are missing
    
    public AckGetStringParam( String key, String value, boolean err ) {
        super();
        _keyVals = new HashMap();
        if (key != null) {
            _keyVals.put(key, value);
        }
        _err = err;
    }
    
    public AckGetStringParam( Map keyValMap, boolean err ) {
        super();
        _keyVals = keyValMap == null ? new HashMap() : keyValMap;
        _err = err;
    }
    
    public byte getType() {
        return MsgTypes.AckGetStringParam;
    }

    public Set getKeys() {
        return _keyVals.keySet();
    }

    public String getValue(String key) {
        return (String) _keyVals.get(key);
    }

    // ERR_FLAG u8 //0 means all params valid, 1 means some invalid
    // Key1|Val1|Key2|Val2|...
    // Key1/Val1: u16-size prefixed Strings.
    // With no params, four zero bytes (an empty key and an empty value) follow the flag.
    public byte[] encodePayload() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        final byte err = _err ? (byte) 1 : (byte) 0;
        
        baos.write(err);
        
        final Set keySet = _keyVals.keySet();
        
        if (keySet.isEmpty()) {
            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(0);
        }
        
        for (Iterator keys=keySet.iterator(); keys.hasNext();) {
            final String key = (String) keys.next();
            final String value = (String) _keyVals.get(key);
            
            final int stringLengthKey = key == null ? 0 : key.length();
            final int stringLengthVal = value == null ? 0 : value.length();
            final byte[] keyBytes = ContentMsg.encodeLatinString( key );
            final byte[] valBytes = ContentMsg.encodeLatinString( value );
            
            baos.write( (byte) ((stringLengthKey>>8) & 0xff) );
            baos.write( (byte) (stringLengthKey & 0xff) );
            
            for (int i=0; i<stringLengthKey; ++i) {
                baos.write( keyBytes[i] );
            }
            
            baos.write( (byte) ((stringLengthVal>>8) & 0xff) );
            baos.write( (byte) (stringLengthVal & 0xff) );
            
            for (int i=0; i<stringLengthVal; ++i) {
                baos.write( valBytes[i] );
            }
        }
        return baos.toByteArray();
    }
    
    public static AckGetStringParam decodePayload( byte[] buf ) throws CodecException {
        if (buf == null || buf.length < 1) {
            throw new CodecException( "invalid payload, length must be at least 5 bytes" );
        }
        
        final ByteArrayInputStream bi = new ByteArrayInputStream(buf);
        final int errInt = bi.read();
        final boolean err = errInt != 0;
        
        Map keyvals = new LinkedHashMap();
        
        
        while( bi.available() > 0 ) {
            if (bi.available()<2) {
                throw new CodecException("invalid payload: missing key size");
            }
            final int keyLen = UnsignedShort.toInt( (byte) bi.read(), (byte) bi.read() );
            if (bi.available()<keyLen) {
                throw new CodecException("invalid payload: missing key");
            }
            
            final byte[] keyBytes = new byte[keyLen];
            for (int i=0; i<keyLen; ++i) {
                keyBytes[i] = (byte) bi.read();
            }
            
            if (bi.available()<2) {
                throw new CodecException("invalid payload: missing value size");
            }
            final int valLen = UnsignedShort.toInt( (byte) bi.read(), (byte) bi.read() );
            if (bi.available()<valLen) {
                throw new CodecException("invalid payload: missing value");
            }
            
            final byte[] valBytes = new byte[valLen];
            for (int i=0; i<valLen; ++i) {
                valBytes[i] = (byte) bi.read();
            }
            
            if (keyLen>0) {
                final String key = ContentMsg.decodeLatinString( keyBytes, 0, keyLen );
                final String val = ContentMsg.decodeLatinString( valBytes, 0, valLen );
                keyvals.put(key, val);
            }
        }
        return new AckGetStringParam( keyvals, err );
    }
    
    public String toString() {
        String s = "";
        
        for (Iterator keys=_keyVals.keySet().iterator(); keys.hasNext();) {
            final String key = (String) keys.next();
            final String value = (String) _keyVals.get(key);
            if (s.length()>0) {
                s = s + "\n";
            }
            s = s + key + "=" + value;
        }

        return s;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (_err ? 1231 : 1237);
        result = prime * result + ((_keyVals == null) ? 0 : _keyVals.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final AckGetStringParam other = (AckGetStringParam) obj;
        if (_err != other._err) return false;
        if (_keyVals == null) {
            if (other._keyVals != null) return false;
        } else if (!_keyVals.equals(other._keyVals)) return false;
        return true;
    }
}
