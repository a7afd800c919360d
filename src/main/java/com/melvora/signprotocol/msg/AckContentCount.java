/*
 * Carries a reply for one content ID with an error byte and 24 hourly 16-bit counters. It encodes
 * them as a fixed 51-byte payload and parses them back. calculateDeltaCounts compares two
 * successive replies to get per-hour increments, allowing for counter wraparound.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedShort;

import java.util.Arrays;

public class AckContentCount extends ProtocolMsg implements Cloneable {

  private final short _contentID;

  private final byte _error;

  /**
   * The constructor always makes this exactly NUM_COUNTS entries, each in the range 0..65535.
   */
  int[] _count;
  
  public static final int NUM_COUNTS = 24;

  /**
   * The counters are 16-bit on the wire, so a counter that reaches this value wraps to 0.
   */
  private static final int MAX_COUNT_VALUE = 65535;
  
  /** Creates new AckContentCount */
  public AckContentCount(short contentID, byte error, int[] count) {
    _contentID = contentID;
    _error = error;
    _count = new int[NUM_COUNTS];
    // Missing entries become 0 and extra ones are ignored. Each value is masked to 16 bits, so
    // 70000 is stored as 4464.
    for (int i = 0; i < NUM_COUNTS; ++i)
      if (count != null && i < count.length)
        _count[i] = count[i] & 0xFFFF;
      else
        _count[i] = 0;
  }

  /**
   * Goes through the constructor, so the clone gets its own copy of the count array rather than
   * sharing it.
   */
  public Object clone() {
    return new AckContentCount(_contentID, _error, _count);
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckContentCount;
  }

  public short getContentID() {
    return _contentID;
  }

  public byte getError() {
    return _error;
  }

  public int getCount(int bucket) throws CodecException {
    if (bucket < 0 || bucket > NUM_COUNTS - 1)
      throw new CodecException("illegal bucket: " + bucket);
    return _count[bucket];
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    // The layout is a big-endian contentID (2 bytes), the error byte, then 24 big-endian counts: 3
    // + 24*2 = 51 bytes.
    byte[] buf = new byte[3 + NUM_COUNTS * 2];
    int bufcount = 0;
    buf[bufcount++] = (byte)((_contentID & 0xFF00) >> 8);
    buf[bufcount++] = (byte)(_contentID & 0xFF);
    buf[bufcount++] = _error;
    for (int i = 0; i < NUM_COUNTS; ++i) {
      buf[bufcount++] = (byte)((_count[i] & 0xFF00) >> 8);
      buf[bufcount++] = (byte)(_count[i] & 0xFF);
    }
    return buf;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckContentCount decodePayload(byte[] buf) throws CodecException {
    if (buf.length < 3)
      throw new CodecException("invalid payload length");
    short contentID = (short)(buf[0] << 8 & 0xFF00 | buf[1] & 0xFF);
    byte error = buf[2];
    int[] count = new int[NUM_COUNTS];
    // A short payload is accepted only when error is nonzero. In that case all counts are left at
    // 0.
    if (buf.length < 3 + NUM_COUNTS * 2) { // counts may only be missing in an error response
      if (error != 0)
        throw new CodecException("invalid payload length");
    } else {
      int bufpos = 3;
      for (int i = 0; i < NUM_COUNTS; ++i)
        count[i] = UnsignedShort.toInt(buf[bufpos++], buf[bufpos++]);
    }
    return new AckContentCount(contentID, error, count);
  }

  /**
   * Returns the increase in each bucket since lastCounts. A smaller current value is taken as one
   * 16-bit wrap. For example, last 65530 and now 5 gives 65536 - 65530 + 5 = 11. A null lastCounts
   * returns a copy of the current counts.
   */
  public int[] calculateDeltaCounts(AckContentCount lastCounts) {
    if (lastCounts == null)
      return _count.clone();
    
    int[] deltaCounts = new int[NUM_COUNTS];
    for (int i = 0; i < NUM_COUNTS; ++i) {
      // Compute delta size from last ack-count
      int thisCount = _count[i];
      int lastCount = lastCounts._count[i];
      // deduce delta motion count for this hour
      int delta = 0;
      if (thisCount < lastCount)
        delta = MAX_COUNT_VALUE + 1 - lastCount + thisCount;
      else
        delta = thisCount - lastCount;
      deltaCounts[i] = delta;
    }
    return deltaCounts;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString()).append(": ");
    buf.append("ContentID=0x");
    buf.append(HexUtils.shortToHex(_contentID));
    buf.append("(").append(_contentID).append(")");
    buf.append(",ErrorCode=0x").append(HexUtils.byteToHex(_error));
    buf.append(",Counts=[");
    String time = null;
    for (int i = 0; i < NUM_COUNTS; ++i) {
      // Bucket i is the hour of day, so 0 shows as 12AM, 12 as 12PM and 13 as 1PM.
      if (i == 0)
        time = "12AM";
      else if (i > 0 && i < 12)
        time = i + "AM";
      else if (i == 12)
        time = "12PM";
      else
        time = (i - 12) + "PM";
      if (i > 0)
        buf.append(",");
      buf.append(time).append(":");
      buf.append(_count[i]);
    }
    buf.append("]");
    return buf.toString();
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckContentCount a = (AckContentCount)obj;
    if (_contentID != a._contentID)
      return false;
    if (_error != a._error)
      return false;
    if (!Arrays.equals(_count, a._count))
      return false;
    return true;
  }
}
