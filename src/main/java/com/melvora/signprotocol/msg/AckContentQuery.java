/*
 * Carries one chunk of a channel's content ID list, together with the channel, chunk number, error
 * byte and the channel's total ID count. It encodes and decodes a 6-byte header followed by 2-byte
 * IDs. nextChunkToQuery uses the total and the chunk number to tell the caller which chunk to ask
 * for next, or 0 when none is left.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedShort;

import java.util.Arrays;

public class AckContentQuery extends ProtocolMsg {

  private final byte _channel;

  private final byte _chunkID;

  private final byte _error;

  private final int _totalNumIDs;

  /**
   * Never null: a null argument gives an empty array. The constructor copies the array it is
   * given, but getContentIDs returns this internal array itself.
   */
  private final short[] _contentIDs;
  
  /** Creates new AckContentQuery */
  public AckContentQuery(byte channel, byte chunkID, byte error, int totalNumIDs, short[] contentIDs) {
    this._channel = channel;
    this._chunkID = chunkID;
    this._error = error;
    this._totalNumIDs = totalNumIDs;
    if (contentIDs == null)
      this._contentIDs = new short[0];
    else {
      this._contentIDs = new short[contentIDs.length];
      for (int i = 0; i < contentIDs.length; ++i)
        this._contentIDs[i] = contentIDs[i];
    }
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckContentQuery;
  }

  public byte getChannel() {
    return _channel;
  }

  public byte getChunkID() {
    return _chunkID;
  }

  public int getTotalNumIDs() {
    return _totalNumIDs;
  }
  
  public short[] getContentIDs() {
    return _contentIDs;
  }

  public int nextChunkToQuery() {
    // Chunks 0 through _chunkID cover CHUNK_SIZE * (_chunkID + 1) IDs. If the total is larger, the
    // next chunk number is returned. A total equal to or below that coverage returns 0.
    int currentMaxID = ContentQuery.CHUNK_SIZE * (_chunkID + 1);
    if (_totalNumIDs > currentMaxID)
      return _chunkID + 1;
    else
      return 0; // all of this channels' content IDs have been queried
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    // The layout is channel, chunkID and error, then the total as 2 big-endian bytes, a 1-byte ID
    // count, and 2 big-endian bytes per ID. Only the low 16 bits of the total are written.
    byte[] buf = new byte[6 + _contentIDs.length * 2];
    int bufcount = 0;
    buf[bufcount++] = _channel;
    buf[bufcount++] = _chunkID;
    buf[bufcount++] = _error;
    buf[bufcount++] = (byte)((_totalNumIDs & 0xFF00) >> 8);
    buf[bufcount++] = (byte)(_totalNumIDs & 0xFF);
    // The ID count has only one byte, so it holds the array length modulo 256.
    buf[bufcount++] = (byte)_contentIDs.length;
    for (int i = 0; i < _contentIDs.length; ++i) {
      buf[bufcount++] = (byte)((_contentIDs[i] & 0xFF00) >> 8);
      buf[bufcount++] = (byte)(_contentIDs[i] & 0xFF);
    }
    return buf;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckContentQuery decodePayload(byte[] buf) throws CodecException {
    if (buf.length < 6)
      throw new CodecException("invalid payload length");
    byte channel = buf[0];
    byte chunkID = buf[1];
    byte error = buf[2];
    int totNumIDs = UnsignedShort.toInt(buf[3], buf[4]);
    // the ID count is an unsigned byte
    int numIDs = buf[5] & 0xFF;
    // Requires room for every announced ID. Any bytes after them are ignored.
    if (buf.length < 6 + numIDs * 2)
      throw new CodecException("invalid payload length");
    short[] contentIDs = new short[numIDs];
    int bufcount = 6;
    for (int i = 0; i < numIDs; ++i)
      contentIDs[i] = (short)(buf[bufcount++] << 8 & 0xFF00 | buf[bufcount++] & 0xFF);
    return new AckContentQuery(channel, chunkID, error, totNumIDs, contentIDs);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString()).append(": ");
    buf.append("Channel=0x").append(HexUtils.byteToHex(_channel));
    buf.append(",ChunkID=").append(_chunkID);
    buf.append(",Error=").append(_error);
    buf.append(",TotalNumIDs=").append(_totalNumIDs);
    buf.append(",NumIDs=").append(_contentIDs.length);
    buf.append(",ContentIDs=[");
    for (int i = 0; i < _contentIDs.length; ++i) {
      if (i > 0)
        buf.append(",");
      buf.append("0x");
      buf.append(HexUtils.shortToHex(_contentIDs[i]));
    }
    buf.append("]");
    return buf.toString();
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckContentQuery a = (AckContentQuery)obj;
    if (_channel != a._channel)
      return false;
    if (_chunkID != a._chunkID)
      return false;
    if (_error != a._error)
      return false;
    if (_totalNumIDs != a._totalNumIDs)
      return false;
    if (!Arrays.equals(_contentIDs, a._contentIDs))
      return false;
    return true;
  }
}
