/*
 * Builds and parses the acknowledgement to an authentication request, which carries an auth method
 * byte and an optional text id. encodePayload always writes the method byte first. Only for
 * AuthRequest.AUTH_SIMPLE does it add a length byte and the id bytes. decodePayload reverses this
 * and reads an id only for that method. Any other method travels as a single byte and decodes with
 * a null id.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.Compare;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

public class AckAuthRequest extends ProtocolMsg {

  private final byte _authMethod;

  private final String _id;

  /** Creates new AckAuthRequest */
  public AckAuthRequest(byte authMethod, String id) {
    _authMethod = authMethod;
    _id = id;
  }

  /*
   * @see ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckAuthRequest;
  }

  public byte getAuthMethod() {
    return _authMethod;
  }

  public String getId() {
    return _id;
  }

  /*
   * @see ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    byte[] buf = null;
    switch (_authMethod) {
    case AuthRequest.AUTH_SIMPLE:
      // The length is counted in bytes of the platform default charset, not in characters. It is
      // capped at 255 because it must fit the single length byte, so any bytes past 255 are not
      // sent.
      int idsize = (_id == null ? 0 : _id.getBytes().length);
      if (idsize > 255) {
        idsize = 255;
      }
      buf = new byte[2 + idsize];
      buf[1] = (byte)idsize;
      if (idsize > 0) {
        byte[] idbytes = _id.getBytes();
        System.arraycopy(idbytes, 0, buf, 2, idsize);
      }
      break;
    default:
      /* received some un-implemented auth method */
      buf = new byte[1];
      break;
    }
    // Both branches allocate buf, so the method byte can be written once, after the switch.
    buf[0] = _authMethod;
    return buf;
  }

  /*
   * 
   * @see msg.ProtocolMsg#decodePayload(byte[])
   * @return AckAuthRequest object
   */
  public static AckAuthRequest decodePayload(byte[] buf) throws CodecException {
    if (buf.length < 1)
      throw new CodecException("invalid payload length");
    byte authMethod = buf[0];
    String id = null;
    switch (authMethod) {
    case AuthRequest.AUTH_SIMPLE:
      int len;
      if (buf.length < 2) {
        // The hex dump in the error message is limited to the first 100 bytes of the payload.
        int printlen = (buf.length > 100 ? 100 : buf.length);
        String bufstr = HexUtils.bytesToHex(buf, printlen);
        throw new CodecException("Can't parse length, buff size is " + buf.length + ": " + bufstr);
        }
      // The length is read as unsigned, so a byte of 0xC8 gives 200 rather than -56.
      len = UnsignedByte.toInt(buf[1]);
      // The payload must hold the two header bytes plus len id bytes. Any bytes after those are
      // ignored.
      if (buf.length < len + 2) {
        int printlen = (buf.length > 100 ? 100 : buf.length);
        String bufstr = HexUtils.bytesToHex(buf, printlen);
        throw new CodecException("Payload len is " + len + " but buff size is " + buf.length + ": " + bufstr);
        }
      // Decodes with the platform default charset, matching the getBytes() call used when
      // encoding.
      id = new String(buf, 2, len);
      break;
    default:
      /* received some un-implemented auth method */
      break;
    }
    return new AckAuthRequest(authMethod, id);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString()).append(": ");
    buf.append("AuthMethod=0x");
    buf.append(HexUtils.byteToHex(_authMethod));    
    buf.append(",id=").append(_id);
    return buf.toString();
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckAuthRequest a = (AckAuthRequest)obj;
    if (_authMethod != a._authMethod)
      return false;
    if (!Compare.equals(_id, a._id))
      return false;
    return true;
  }  
}
