/*
 * Acknowledges a firmware transfer step with a one-byte sequence number. encodePayload writes it
 * as a single byte and decodePayload reads it back as unsigned.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedByte;

public class AckFirmware extends ProtocolMsg {

  private final int _seqNum;

  /** Creates new AckFirmware */
  public AckFirmware(int seqNum) {
    _seqNum = seqNum;
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckFirmware;
  }

  public int getSeqNum() {
    return _seqNum;
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    byte[] bArray = new byte[1];
    // Only the low 8 bits are sent, so 300 goes out as 44 and decodes as 44.
    bArray[0] = (byte)_seqNum;
    return bArray;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckFirmware decodePayload(byte[] buf) throws CodecException {
    if (buf == null || buf.length < 1)
      throw new CodecException("invalid payload length");
    // Read as unsigned, giving 0..255, so byte 0xFF yields 255.
    return new AckFirmware(UnsignedByte.toInt(buf[0]));
  }

  public String toString() {
    // Integer.toHexString prints no leading zeros, so 5 shows as 0x5.
    return super.toString() + ": SequenceNumber=0x" + Integer.toHexString(_seqNum);
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckFirmware a = (AckFirmware)obj;
    if (_seqNum != a._seqNum)
      return false;
    return true;
  }
}
