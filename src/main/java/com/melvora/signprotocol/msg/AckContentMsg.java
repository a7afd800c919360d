/*
 * Acknowledges a content message with a content ID and an error byte. encodePayload writes them as
 * a 3-byte payload and decodePayload reads them back from one.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

public class AckContentMsg extends ProtocolMsg {

  private final short _contentID;

  private final byte _error;

  /** Creates new AckContentMsg */
  public AckContentMsg(short contentID, byte error) {
    _contentID = contentID;
    _error = error;
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckContentMsg;
  }

  public short getContentID() {
    return _contentID;
  }

  public byte getError() {
    return _error;
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    // The content ID is written big-endian in the first two bytes and the error code in the third.
    byte[] buf = new byte[3];
    buf[0] = (byte)((_contentID & 0xFF00) >> 8);
    buf[1] = (byte)(_contentID & 0xFF);
    buf[2] = _error;
    return buf;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckContentMsg decodePayload(byte[] buf) throws CodecException {
    // Extra bytes after the first three are ignored.
    if (buf.length < 3)
      throw new CodecException("invalid payload length");
    // The low byte is masked so that its sign bit does not overwrite the high byte. For example,
    // 0x00,0x80 gives 128.
    short contentID = (short)(buf[0] << 8 & 0xFF00 | buf[1] & 0xFF);
    byte error = buf[2];
    return new AckContentMsg(contentID, error);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString()).append(": ");
    buf.append("ContentID=0x");
    buf.append(HexUtils.shortToHex(_contentID));
    buf.append("(").append(_contentID).append(")");
    buf.append(",ErrorCode=0x").append(HexUtils.byteToHex(_error));
    return buf.toString();
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckContentMsg a = (AckContentMsg)obj;
    if (_contentID != a._contentID)
      return false;
    if (_error != a._error)
      return false;
    return true;
  }
}
