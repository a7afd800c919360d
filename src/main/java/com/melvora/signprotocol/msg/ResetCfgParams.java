package com.melvora.signprotocol.msg;

/**
 * Server resets all configuration parameters of the sign to their defaults.
 */
public class ResetCfgParams extends ProtocolMsg {

    public ResetCfgParams() {
        super();
    }

    public byte getType() {
        return MsgTypes.ResetCfgParams;
    }

    public static ResetCfgParams decodePayload(byte[] buf) {
        return new ResetCfgParams();
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        return obj!=null && obj.getClass()==getClass();
    }
}
