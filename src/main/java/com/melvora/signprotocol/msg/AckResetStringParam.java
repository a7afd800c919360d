package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

/**
 * This message is sent in acknowledgment to ResetStringParam messages, with
 * the value of the key after the reset. The payload is laid out as in
 * AckSetStringParam.
 */
public class AckResetStringParam extends AckSetStringParam {

    public AckResetStringParam( String key, String value, byte error ) {
        super(key, value, error);
    }

    public byte getType() {
        return MsgTypes.AckResetStringParam;
    }

    public static AckResetStringParam decodePayload( byte[] buf ) throws CodecException {
        AckSetStringParam ack = AckSetStringParam.decodePayload(buf);
        return new AckResetStringParam(ack.getKey(), ack.getValue(), ack.getError());
    }
}
