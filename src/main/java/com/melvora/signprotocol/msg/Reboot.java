package com.melvora.signprotocol.msg;

/**
 * Server orders the sign to restart.
 */
public class Reboot extends ProtocolMsg {

    public Reboot() {
        super();
    }

    public byte getType() {
        return MsgTypes.Reboot;
    }

    public static Reboot decodePayload(byte[] buf) {
        return new Reboot();
    }

    public boolean equals(Object obj) {
        if (obj==this) return true;
        return obj!=null && obj.getClass()==getClass();
    }
}
