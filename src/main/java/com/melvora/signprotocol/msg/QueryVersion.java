package com.melvora.signprotocol.msg;

/**
 * Server asks the sign for its application version (answered with AppVersion).
 */
public class QueryVersion extends ProtocolMsg {

    public QueryVersion() {
        super();
    }

    public byte getType() {
        return MsgTypes.QueryVersion;
    }

    public static QueryVersion decodePayload(byte[] buf) {
        return new QueryVersion();
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        return obj!=null && obj.getClass()==getClass();
    }
}
