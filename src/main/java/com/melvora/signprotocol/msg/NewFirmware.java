/*
 * Announces that a firmware update is available, optionally with a 16-bit checksum of the image. A
 * null checksum means there is no payload at all: encodePayload returns null, and decodePayload
 * maps a missing or short buffer to that same empty form instead of throwing. Equality compares
 * the boxed checksums through Compare.equals.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.Compare;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedShort;

/**
 * Instructs sign it has a firmware update available.
 */

public class NewFirmware extends ProtocolMsg {

  /*
   * crcChecksum: unsigned 16-bit integer representing CRC byte
   * checksum of firmware image
   */
  private final Integer _crcChecksum;
    
  public NewFirmware() {
    _crcChecksum = null;
  }

  public NewFirmware(int crcChecksum) {
    _crcChecksum = new Integer(crcChecksum);
  }

  public byte getType() {
    return MsgTypes.NewFirmware;
  }
    
  public Integer getChecksum() {
    return _crcChecksum;
  }

  public byte[] encodePayload() {
    if(_crcChecksum == null) {
      return null;
    }
    byte[] buf = new byte[2];
    int crc = _crcChecksum.intValue();
    // Big-endian split: 0x1234 gives {0x12, 0x34}, and bits above the low 16 are dropped by the
    // byte casts.
    buf[0] = (byte)(crc >> 8);
    buf[1] = (byte)(crc & 0xFF);
    return buf;
  }
    
  public static NewFirmware decodePayload(byte[] buf) throws CodecException {
    // Unlike the other decoders in this package, a short buffer here is not an error.
    if(buf == null || buf.length < 2) {
      return new NewFirmware();
    }
    int checksum = UnsignedShort.toInt(buf[0], buf[1]);
    return new NewFirmware(checksum);
  }

  public String toString() {
    String s = super.toString();
    if(_crcChecksum == null) {
      return s;
    }
    int crc = _crcChecksum.intValue();
    // Appends the decimal value, then the same two bytes in hex, high byte first.
    s += ",Checksum=" + _crcChecksum + "(0x" + HexUtils.byteToHex((byte)(crc >> 8)) +
        HexUtils.byteToHex((byte)(crc & 0xFF)) + ")";
    return s;
  }

  public boolean equals (Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    NewFirmware f = (NewFirmware)obj;
    if(Compare.equals(_crcChecksum, f._crcChecksum)) {
      return true;
    }
    return false;
  }
  
}
