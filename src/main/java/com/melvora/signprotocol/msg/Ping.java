/*
 * Carries a one-byte sequence number as its whole payload. decodePayload rebuilds the value
 * encodePayload wrote, and equality compares only that byte.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

/**
 * Ping message carrying a one-byte sequence number.
 */

public class Ping extends ProtocolMsg {

  private final byte _seqNum;

  public Ping(byte seqNum) {
    _seqNum = seqNum;
  }

  public byte getType() {
    return MsgTypes.Ping;
  }

  public byte[] encodePayload() {
    byte[] payload = new byte[1];
    payload[0] = _seqNum;
    return payload;
  }

  public static Ping decodePayload(byte[] buf) throws CodecException {
    // A null or empty buffer throws CodecException, and bytes after the first are ignored.
    if(buf == null || buf.length < 1) {
      throw new CodecException("invalid payload length");
    }
    return new Ping(buf[0]);
  }
    
  public byte getSeqNum() {
    return _seqNum;
  }

  public String toString() {
    // Shows the sequence twice: once converted through UnsignedByte.toInt and once as hex.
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
    Ping p = (Ping)obj;
    if(_seqNum != p._seqNum) {
      return false;
    }
    return true;
  }

}
