package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

import java.util.Random;

/**
 * App Status Running Message.
 * The current firmware implementation is dependent on the rebootID field,
 * to identify cases located reboots, requiring a new seq num start, and
 * cases where late messages from the current session appear.
 */
public class AppRunning extends ProtocolMsg {
    /**
     * Reboot sanity check value.
     * If a second AppRunning with a different reboot id arrive, 
     * it is assumed a reboot occurred.
     */
    private final byte _rebootId;

    private final byte _seqNum;
    private final byte _reason;
    
    /**  Undiscernable reason. */
    public static final byte REASON_UNDISCERNABLE       = 0x00;
    
    /**  Power-up - initial reason. */
    public static final byte REASON_POWERUP             = 0x01;

    /**  Watchdog timer expired. */
    public static final byte REASON_WATCHDOG            = 0x02;
    
    /**  Server request. */
    public static final byte REASON_SERVER_ORDER        = 0x03;
    
    /**  New firmware upgrade. */
    public static final byte REASON_NEW_FIRMWARE        = 0x04;
    
    /**  Failure to contact server - no internet. */
    public static final byte REASON_NO_SERVER_CONTACT   = 0x05;
    
    /**  Redirected...one last run as other client in redirect case. */
    public static final byte REASON_REDIRECTED          = 0x06;
    
    /**  Socket disconnected, TCP timeout, or reset. */
    public static final byte REASON_DROPPED_CONNECTION  = 0x07;
    
    /**  Server Authentication didn't match device id/account. */
    public static final byte REASON_BAD_AUTHENTICATION  = 0x08; 

    /**  Fatal error. */
    public static final byte REASON_FATAL_ERROR         = 0x09;
    
    
    /**
     * Describes the {@code REASON_} values.
    *
     * @param reason byte value of reason
     * @return String representation of the reason.
     */
    public static String descReason(byte reason) {
        switch(reason) {
        case REASON_UNDISCERNABLE:
            return "Undiscernable";
        case REASON_POWERUP:
            return "Powerup";
        case REASON_WATCHDOG:
            return "Watchdog";
        case REASON_SERVER_ORDER:
            return "ServerOrder";
        case REASON_NEW_FIRMWARE:
            return "NewFirmware";
        case REASON_NO_SERVER_CONTACT:
            return "NoServerContact";
        case REASON_REDIRECTED:
            return "Redirected";
        case REASON_DROPPED_CONNECTION:
            return "DroppedConnection";
        case REASON_BAD_AUTHENTICATION:
            return "BadAuthentication";
        case REASON_FATAL_ERROR:
            return "FatalError";
        default:
            return "Unknown";
        }
    }

    /**
     * A factory for AppRunning messages.
     */
    public static class AppRunningFactory {
        private final byte _rebootId;
    
        private final byte _reason;
        private byte _lastSeq;
        
        /**
         * Creates a new factory with the given reason code.
         * @param restartReason
         */
        public AppRunningFactory(byte restartReason) {
            byte [] randBytes = new byte[1];
            Random rand = new Random();
            rand.nextBytes(randBytes);
            _rebootId = randBytes[0];
            _reason = restartReason;
            _lastSeq = 0;
        }
        
        /**
         * Returns a new AppRunning instance with an incremented seqNum.
         */
        public synchronized AppRunning genAppRunning() {
            return new AppRunning(_rebootId, _reason, _lastSeq++);
        }
    }
    
    /**
     * Creates AppRunning message with all properties set explicitly.
     * Most clients should use {@link AppRunningFactory}.
     * @param rebootId
     * @param reason
     * @param seqNum
     */
    public AppRunning(byte rebootId, byte reason, byte seqNum) {
        _rebootId = rebootId;
        _reason = reason;
        _seqNum = seqNum;
    }
    
    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.AppRunning;
    }

    /**
     * Returns the 8-bit seq num always incrementing by 1.
     */
    public int getSeqNum() {
        return UnsignedByte.toInt(_seqNum);
    }

    /**
     * Returns {@link #REASON_POWERUP} or other {@code REASON_} codes.
     */
    public byte getReason() {
        return _reason;
    }

    /**
     * Returns the device instance id, which is random each power-cycle.
     */
    public byte getRebootId() {
        return _rebootId;
    }
    
    /**
     * Returns a descriptive string of the reason code.
     */
    public String getReasonString() {
        return descReason(_reason);
    }

    /**
     * Returns the encoded 3 byte payload.
     */
    public byte[] encodePayload() {
        byte [] buf = new byte[3];
        buf[0] = _rebootId;
        buf[1] = _reason;
        buf[2] = _seqNum;
        return buf;
    }

    /**
     * Decodes and returns an AppRunning message from the given payload.
     * @param buf
     * @throws CodecException
     */
    public static AppRunning decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 2) {
            throw new CodecException("invalid payload length");
        }
        if (buf.length < 3) {
        	return new AppRunning(buf[0], buf[1], buf[0]);	// old-style: no rebootId
        }
        return new AppRunning(buf[0], buf[1], buf[2]);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        buf.append("rebootId=0x");
        buf.append(HexUtils.byteToHex(_rebootId));
        buf.append(",seqNum=0x");
        buf.append(HexUtils.byteToHex(_seqNum));
        buf.append(",reason=0x");
        buf.append(HexUtils.byteToHex(_reason));
        buf.append("(");
        buf.append(getReasonString());
        buf.append(")");
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AppRunning other = (AppRunning)obj;
        if (_seqNum != other._seqNum) return false;
        if (_reason != other._reason) return false;
        return true;
    }
}
