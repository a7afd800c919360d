package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

public class AckContentDeleteAll extends ProtocolMsg {

  // only one of the following two is meaningful
  // if _deleteAll is true, delete all content on all channels
  private final boolean _deleteAll;

  // if _deleteAll is false, delete all content on the given channel
  private final byte _channelID;

  /** Creates new AckContentDeleteAll, sets deleteAll to false */
  public AckContentDeleteAll(byte channelID) {
    this._deleteAll = false;
    this._channelID = channelID;
  }
  
  /** Creates new AckContentDeleteAll, sets deleteAll to true */
  public AckContentDeleteAll() {
    this._deleteAll = true;
    this._channelID = 0;
  }

  /** Creates new AckContentDeleteAll with the given deleteAll flag */
  AckContentDeleteAll(boolean deleteAll, byte channelID) {
    this._deleteAll = deleteAll;
    this._channelID = channelID;
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckContentDeleteAll;
  }

  /**
   * Returns the channelID if deleteAll is false, return null if deleteAll is true
   */
  public Byte getChannel() {
    return (_deleteAll ? null : new Byte(_channelID));
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    byte[] buf = new byte[2];
    byte controlBits = (_deleteAll ? (byte)1 : (byte)0);
    buf[0] = controlBits;
    buf[1] = _channelID;
    return buf;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckContentDeleteAll decodePayload(byte[] buf) throws CodecException {
    if (buf.length < 2)
      throw new CodecException("invalid payload length");
    byte controlBits = buf[0];
    boolean deleteAll = false;
    if ((controlBits & 1) == 1) {
      deleteAll = true;
    }
    byte channelID = buf[1];
    return new AckContentDeleteAll(deleteAll, channelID);
  }

  public String toString() {
    return super.toString() + ": " + "DeleteAll=" + _deleteAll + ",ChannelID=" + _channelID;
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckContentDeleteAll d = (AckContentDeleteAll)obj;
    if (_deleteAll != d._deleteAll)
      return false;
    if (_channelID != d._channelID)
      return false;
    return true;
  }
}
