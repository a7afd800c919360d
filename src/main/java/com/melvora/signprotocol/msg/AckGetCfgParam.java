/*
 * Acknowledges a config parameter read with the parameter byte, an error byte and a one-byte
 * value. encodePayload always writes three bytes. decodePayload also accepts a two-byte form when
 * the error is nonzero. The readable parameter and value text comes from GetCfgParam's static
 * describe methods.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

public class AckGetCfgParam extends ProtocolMsg {

  private final byte _param;

  private final byte _error;

  private final byte _value;

  /** Creates new AckGetCfgParam */
  public AckGetCfgParam(byte param, byte error, byte value) {
    _param = param;
    _error = error;
    _value = value;
  }

  /*
   * @see msg.ProtocolMsg#getType()
   */
  public byte getType() {
    return MsgTypes.AckGetCfgParam;
  }

  public byte getParam() {
    return _param;
  }

  public byte getError() {
    return _error;
  }

  public byte getValue() {
    return _value;
  }

  /*
   * @see msg.ProtocolMsg#encodePayload()
   */
  public byte[] encodePayload() {
    byte[] bArray = new byte[3];
    bArray[0] = _param;
    bArray[1] = _error;
    bArray[2] = _value;
    return bArray;
  }

  /*
   * @see msg.ProtocolMsg#decodePayload(byte[])
   */
  public static AckGetCfgParam decodePayload(byte[] buf) throws CodecException {
    if (buf == null || buf.length < 2)
      throw new CodecException("invalid payload length");
    byte param = buf[0];
    byte error = buf[1];
    byte value = 0;
    // The value byte may be left out only when error is nonzero, and it then decodes as 0. A
    // success reply without it is rejected.
    if (buf.length < 3) { // value may only be missing in an error response
      if (error == 0)
        throw new CodecException("invalid payload length");
    } else {
      value = buf[2];
    }
    // Any bytes after the third are ignored.
    return new AckGetCfgParam(param, error, value);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString());
    buf.append(": Param=0x").append(HexUtils.byteToHex(_param));
    buf.append("(");
    // The parameter's name text comes from GetCfgParam, so both message types describe parameters
    // the same way.
    buf.append(GetCfgParam.describeParam(_param));
    buf.append(")");
    buf.append(",Error=0x").append(HexUtils.byteToHex(_error));
    buf.append(",Value=0x").append(HexUtils.byteToHex(_value));
    return buf.toString();
  }

  public String describeParam() {
    return GetCfgParam.describeParam(_param);
  }

  public String describeValue() {
    // The value is interpreted according to the parameter it belongs to, which is why both bytes
    // are passed.
    return GetCfgParam.describeValue(_param, _value);
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;

    AckGetCfgParam a = (AckGetCfgParam)obj;
    if (_param != a._param)
      return false;
    if (_error != a._error)
      return false;
    if (_value != a._value)
      return false;
    return true;
  }
}
