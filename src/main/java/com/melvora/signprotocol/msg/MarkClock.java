/*
 * Carries a one-byte sequence number that marks a clock reference point. The payload is exactly
 * that byte, so decodePayload rebuilds what encodePayload wrote, and equality depends only on the
 * sequence value.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Server message marking a clock reference point, identified by a sequence number.
 */

public class MarkClock extends ProtocolMsg {
  
  private final byte _sequence;

  public MarkClock(byte seq) {
    _sequence = seq;
  }

  public byte getType() {
    return MsgTypes.MarkClock;
  }
  
  public byte getSequenceNum() {
      return _sequence;
  }

  public byte[] encodePayload() {
    byte[] payload = new byte[1];
    payload[0] = _sequence;
    return payload;
  }

  public static MarkClock decodePayload(byte[] buf) throws CodecException {
    // A null or empty buffer is rejected, and any bytes after the first are ignored.
    if(buf == null || buf.length < 1) {
      throw new CodecException("invalid payload");
    }
    return new MarkClock(buf[0]);
  }

  public String toString() {
    // Shows the sequence in hex only, appended to the base class description.
    return super.toString() + ": SequenceNumber=0x" + 
        HexUtils.byteToHex(_sequence);
  }

  public boolean equals (Object obj) {
    if(obj == this){
      return true;
    }
    if(obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
    MarkClock m = (MarkClock)obj;
    if(_sequence != m._sequence) {
      return false;
    }
    return true;
  }
}
