package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

/**
 * Server asks the sign to reset a string parameter, or all of them when
 * the key is null. The payload is laid out as in GetStringParam.
 */
public class ResetStringParam extends GetStringParam {

    public ResetStringParam(String param) {
        super(param);
    }

    public byte getType() {
        return MsgTypes.ResetStringParam;
    }

    public static ResetStringParam decodePayload(byte[] buf) throws CodecException {
        return new ResetStringParam(GetStringParam.decodePayload(buf).getKey());
    }
}
