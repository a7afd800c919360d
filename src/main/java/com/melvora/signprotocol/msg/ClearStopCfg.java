package com.melvora.signprotocol.msg;

/**
 * Server clears the configuration of all stops on the sign.
 */
public class ClearStopCfg extends ProtocolMsg {

    public ClearStopCfg() {
        super();
    }

    public byte getType() {
        return MsgTypes.ClearStopCfg;
    }

    public static ClearStopCfg decodePayload(byte[] buf) {
        return new ClearStopCfg();
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        return obj!=null && obj.getClass()==getClass();
    }
}
