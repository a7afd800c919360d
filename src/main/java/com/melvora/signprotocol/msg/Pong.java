/*
 * Uses the same one-byte sequence payload as Ping, with the same encoding, decoding and equality
 * rules. Its accessor is named getSequenceNum, whereas Ping's is getSeqNum.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

public class Pong extends ProtocolMsg{

    private final byte _seqNum;
    
    public Pong(byte seq) {
        _seqNum = seq;
    }
    
    public byte getType() {
        return MsgTypes.Pong;
    }
    
  public byte[] encodePayload() {
    byte[] payload = new byte[1];
    payload[0] = _seqNum;
    return payload;
  }
    
  public static Pong decodePayload(byte[] buf) throws CodecException {
    // Rejects a null or empty buffer with CodecException and reads only the first byte.
    if(buf == null || buf.length < 1) {
      throw new CodecException("invalid payload length");
    }
    return new Pong(buf[0]);
  }
    
    public byte getSequenceNum() {
        return _seqNum;
    }

  public String toString() {
    return super.toString() + ": SequenceNumber=" + 
        UnsignedByte.toInt(_seqNum) + " (0x" + HexUtils.byteToHex(_seqNum) + ")";
  }
  
  public boolean equals (Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    Pong p = (Pong)obj;
    // Equality looks at nothing but the sequence byte, so two Pongs carrying the same number are
    // equal.
    if(_seqNum != p._seqNum) {
      return false;
    }
    return true;
  }
}
