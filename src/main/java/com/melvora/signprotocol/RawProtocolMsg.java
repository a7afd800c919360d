/*
 * Holds one protocol message at the framing level: type byte, payload, framed length and 16-bit
 * checksum, plus an optional parsed Prediction. The package-private constructor stores values
 * already read from a stream. The public one frames the payload through Codec to derive the length
 * and checksum. encode then produces the wire bytes.
 */
package com.melvora.signprotocol;

import com.melvora.signprotocol.msg.MsgTypes;
import com.melvora.signprotocol.msg.Prediction;

/**
 * Raw protocol messages hold the wire-protocol level representation of
 * signprotocol messages. During encoding, the supplied type and data members
 * will be framed and encoded.
 *
 * During decoding, the type, length, data and checksum are retrieved from the
 * encoded stream.
 */
public class RawProtocolMsg
{
    
    private byte _type;
    private int _length;
    private byte[] _data;
    private int _checksum;
    
    private Prediction _msg;
    
    /**
     * Length and checksum are cut to their low 16 bits and read as unsigned, so 70000 (0x11170)
     * becomes 4464 (0x1170) and -1 becomes 65535.
     */
    RawProtocolMsg(byte type, int length, byte data[], int checksum, Prediction pred) {
        _type = type;
        _length = UnsignedShort.toInt((short)length);
        _data = data;
        _checksum = UnsignedShort.toInt((short)checksum);
        _msg = pred;
    }
    
    public RawProtocolMsg(byte type, byte[] payload) {
        
        _type = type;
        _data = payload;
        
        byte[] fullBuffer = Codec.frameCommand(type, payload); // direct calculation
        
        // Length here is the size of the whole framed buffer, not the payload size.
        _length = fullBuffer.length;
        
        _checksum = Codec.extractMsgChecksum(fullBuffer, 0, fullBuffer.length);
        
        _msg = null;
    }
    
    public byte getType() {
        return _type;
    }
    
    public int getLength() {
        return _length;
    }
    
    public byte[] getPayload() {
        return _data;
    }
    
    public int getChecksum() {
        return _checksum;
    }
    
    /**
     * Other types are reframed from type and payload on every call rather than cached.
     */
    public byte[] encode() {
        // prediction messages (type 0x80) encode themselves
        if (_type == MsgTypes.Prediction) {
            return _msg.encodePayload();
        }
        else {
            return Codec.frameCommand(_type, _data);
        }
    }
    
    public Prediction getPrediction() {
        return _msg;
    }
    
    public String toString() {
        return toString(Integer.MAX_VALUE);
    }
    
    public String toString(int limit)
    {
        StringBuffer buf = new StringBuffer();
        String hexString = null;
        
        if (limit == Integer.MAX_VALUE) {
            hexString = HexUtils.bytesToHex(_data);
        }
        else {
            String trunc = "";
            int len = (_data == null) ? 0 : _data.length;
                  
            // Example: limit 4 with a 10-byte payload shows the first 4 bytes in hex followed by
            // "(truncated)"; a null payload counts as length 0.
            if (len > limit) {
                len = limit;
                trunc = "(truncated)";
            }
            hexString = new StringBuffer()
                .append(HexUtils.bytesToHex(_data, len))
                .append(trunc)
                .toString();
        }
        
        buf.append("Type=0x")      .append(HexUtils.byteToHex(_type));
        buf.append("(")            .append(MsgTypes.getMessageName(_type))
                                   .append(")");
        buf.append(",Length=")     .append(_length);
        buf.append(",Data=")       .append(hexString);
        buf.append(",Checksum=0x") .append(Integer.toHexString(_checksum));

        return buf.toString();
    }

}
