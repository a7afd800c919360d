/*
 * Requests one configuration parameter, identified by a single byte that is also the entire
 * one-byte payload. The class also holds the byte codes for parameters and for several of their
 * values. Two package-level static helpers turn a parameter code, or a code with its value, into
 * readable text for toString and logging. describeValue decodes only four parameter codes and
 * falls back to the raw hex for the rest.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

public class GetCfgParam extends ProtocolMsg {

    /**
     * Any byte is accepted; codes 0 to 10 and 0x80 to 0x83 have names in describeParam, and every
     * other byte is shown as Unknown.
     */
    private final byte _param;

    public String describeParam() {
        return describeParam(_param);
    }

    /**
     * Static and package-visible, so it needs no instance; any byte not listed, such as 11,
     * returns Unknown rather than throwing.
     */
    final static String describeParam(byte param) {
        switch (param) {
            case PARAM_SESSION_ID_LO:
                return "SessionIDLo";
            case PARAM_SESSION_ID_HI:
                return "SessionIDHi";
            case PARAM_PRED_EXP_TIME:
                return "PredictionExpireTime";
            case PARAM_FRAME_DISPLAY_TIME:
                return "FrameDisplayTime";
            case PARAM_SERVER_NON_COMM_WINDOW:
                return "ServerNonCommWindow";
            case PARAM_SPLASH_SCREEN_TYPE:
                return "SplashScreenType";
            case PARAM_PUSH_TO_TALK_VOLUME:
                return "PushToTalkVolume";
            case PARAM_LARGESCREEN_MSG_MODE:
                return "LargescreenMsgMode";
            case PARAM_ZERO_HOLD_TIME:
                return "ZeroHoldTime";
            case PARAM_ACK_ALL_PREDICTIONS:
                return "AckAllPredictions";
            case PARAM_SKIP_DISPLAY:
                return "SkipDisplay";
            case PARAM_RTC_BATTERY_STATUS:
                return "RTCBatteryStatus";
            case PARAM_DISPLAY_ID:
                return "DisplayID";
            case PARAM_MODEM_RSSI:
                return "ModemRSSI";
            case PARAM_MODEM_FIRMWARE_VERS:
                return "ModemFirmwareVersion";
            default:
                return "Unknown";
        }
    }

    /**
     * The suffix wraps HexUtils.byteToHex(value) in " (0x" and ")". It is appended to the first
     * five display names and to unknown display codes, and it is returned alone for parameters
     * that have no decoding.
     */
    final static String describeValue(byte param, byte value) {
        String hex = new StringBuffer()
                        .append(" (0x").append(HexUtils.byteToHex(value)).append(")")
                        .toString();

        switch (param) {
            case PARAM_RTC_BATTERY_STATUS:
                switch (value) {
                    case RTC_BATTERY_OK: return "Battery OK";
                    case RTC_NO_BATTERY: return "No Battery";
                    // Only 1 means OK and 0 means no battery; every other byte is reported as a
                    // bad battery.
                    default: return "Bad Battery";
                }
            case PARAM_DISPLAY_ID:
                switch (value) {
                    case DISPLAY_SUNRISE_CDPD: return
                            new StringBuffer().append("Sunrise/CDPD").append(hex).toString();
                    case DISPLAY_AMS120_CDPD: return
                            new StringBuffer().append("AMS 120x16/CDPD").append(hex).toString();
                    case DISPLAY_DAKTRONICS_CDPD: return
                            new StringBuffer().append("Daktronics/CDPD").append(hex).toString();
                    case DISPLAY_AMS96_CDPD: return
                            new StringBuffer().append("AMS 96x16/CDPD").append(hex).toString();
                    case DISPLAY_LUMINATOR_CDPD: return
                            new StringBuffer().append("Luminator/CDPD").append(hex).toString();
                    // Names from this code onward are returned without the hex suffix, unlike the
                    // five codes above.
                    case DISPLAY_SUNRISE_ENFORA: return "Sunrise/Enfora";
                    case DISPLAY_LUMINATOR_ENFORA: return "Luminator/Enfora";
                    case DISPLAY_AMS120_ENFORA: return "AMS 120x16/Enfora";
                    case DISPLAY_DAKTRONICS_ENFORA: return "Daktronics/Enfora";
                    case DISPLAY_AMS96_ENFORA: return "AMS 96x16/Enfora";
                    case DISPLAY_DDS_96x16_ENFORA: return "Data Display 96x16/Enfora";
                    case DISPLAY_DDS_4LINE_ENFORA: return "Data Display 4-Line/Enfora";
                    case DISPLAY_DDS_5LINE_ENFORA: return "Data Display 5-Line/Enfora";
                    case DISPLAY_DDS_10LINE_ENFORA: return "Data Display 10-Line/Enfora";
                    case DISPLAY_DDS_96x16_NOVATEL_RTT: return "Data Display 96x16/Novatel RTT";
                    case DISPLAY_DDS_96x16_NOVATEL_CNN: return "Data Display 96x16/Novatel CNN";
                    default:
                        // Unknown display codes still show their raw hex so the value can be
                        // traced.
                        return new StringBuffer().append("Unknown").append(hex).toString();
                }
            case PARAM_MODEM_RSSI:
                // Zero is reserved for unknown; any other byte is passed through
                // UnsignedByte.toInt and shown with a leading minus and a dBm suffix.
                if (value == 0) {
                    return "Unknown";
                } else {
                    return new StringBuffer().append("-").append(UnsignedByte.toInt(value)).append("dBm").toString();
                }
            case PARAM_MODEM_FIRMWARE_VERS:
                if (value == 0) {
                    return "Unknown";
                } else {
                    // Appending to an empty string turns the int into its decimal text; zero again
                    // means unknown.
                    return new StringBuffer().append("").append(UnsignedByte.toInt(value)).toString();
                }
            default:
                // Parameters without a decoding, which include every code below 0x80, show only
                // the hex suffix, and that suffix begins with a space.
                return hex;
        }
    }

    /**
     * Codes 0 through 10 are consecutive; the separate group starting at 0x80 holds the four
     * parameters that describeValue decodes.
     */
    public final static byte PARAM_SESSION_ID_LO = (byte)0;
    public final static byte PARAM_SESSION_ID_HI = (byte)1;
    public final static byte PARAM_PRED_EXP_TIME = (byte)2;
    public final static byte PARAM_FRAME_DISPLAY_TIME = (byte) 3;
    public final static byte PARAM_SERVER_NON_COMM_WINDOW = (byte)4;
    public final static byte PARAM_SPLASH_SCREEN_TYPE = (byte) 5;
    public final static byte PARAM_PUSH_TO_TALK_VOLUME = (byte) 6;
    public final static byte PARAM_LARGESCREEN_MSG_MODE = (byte) 7;
    public final static byte PARAM_ZERO_HOLD_TIME = (byte) 8;
    public final static byte PARAM_ACK_ALL_PREDICTIONS = (byte) 9;
    public final static byte PARAM_SKIP_DISPLAY = (byte) 10;
    // Largescreen Display Paging Param Value options
    public final static byte LARGESCREEN_MSG_SCROLL = (byte)1;
    public final static byte LARGESCREEN_MSG_PAGING = (byte)0;

    // RTC battery status
    public final static byte PARAM_RTC_BATTERY_STATUS = (byte)0x80;
    // Type of Display
    public final static byte PARAM_DISPLAY_ID = (byte)0x81;
    // Approximate signal strength.  0 indicates unknown.
    public final static byte PARAM_MODEM_RSSI = (byte)0x82;
    // Modem firmware version.  0 indicates unknown
    public final static byte PARAM_MODEM_FIRMWARE_VERS = (byte)0x83;

    // RTC battery status values
    public final static byte RTC_BATTERY_OK = (byte)1;
    public final static byte RTC_NO_BATTERY = (byte)0;

    // Splash screen types
    public final static byte SPLASH_NONE = (byte) 0;
    public final static byte SPLASH_TEXT_ONLY = (byte) 1;
    public final static byte SPLASH_GFX_ONLY = (byte) 2;
    public final static byte SPLASH_TEXT_DATE = (byte) 3;
    public final static byte SPLASH_TEXT_SEC = (byte) 4;  // text + seconds

    /**
     * The default is the value 1, shared with SPLASH_TEXT_ONLY, not a separate code.
     */
    public final static byte SPLASH_DEFAULT = SPLASH_TEXT_ONLY;

    //range, default
    public final static byte PUSH_TO_TALK_VOLUME_MIN = (byte)0;
    /**
     * The volume range is 0 to 9 inclusive with 7 as the default; nothing in this class checks a
     * value against it.
     */
    public final static byte PUSH_TO_TALK_VOLUME_MAX = (byte)0x9;
    public final static byte PUSH_TO_TALK_VOLUME_DEF = (byte)0x7;


    // CDPD
    public final static byte DISPLAY_SUNRISE_CDPD = (byte)0x3;
    /**
     * Display-type codes for PARAM_DISPLAY_ID: codes 3 to 7 form one group and 9 to 0x11 another;
     * 8 has no name here, and neither does anything from 0x12 to 0x18.
     */
    public final static byte DISPLAY_AMS120_CDPD = (byte)0x4;
    public final static byte DISPLAY_DAKTRONICS_CDPD = (byte)0x5;
    public final static byte DISPLAY_AMS96_CDPD = (byte)0x6;
    public final static byte DISPLAY_LUMINATOR_CDPD = (byte)0x7;

    // Enfora
    public final static byte DISPLAY_SUNRISE_ENFORA = (byte)0x9;
    public final static byte DISPLAY_LUMINATOR_ENFORA = (byte)0xa;
    public final static byte DISPLAY_AMS120_ENFORA = (byte)0xb;
    public final static byte DISPLAY_DAKTRONICS_ENFORA = (byte)0xc;
    public final static byte DISPLAY_AMS96_ENFORA = (byte)0xd;
    public final static byte DISPLAY_DDS_96x16_ENFORA = (byte)0xe;
    public final static byte DISPLAY_DDS_4LINE_ENFORA = (byte)0xf;
    public final static byte DISPLAY_DDS_5LINE_ENFORA = (byte)0x10;
    public final static byte DISPLAY_DDS_10LINE_ENFORA = (byte)0x11;

    // Novatel RTT
    public final static byte DISPLAY_DDS_96x16_NOVATEL_RTT = (byte)0x19;
    // Novatel CNN
    public final static byte DISPLAY_DDS_96x16_NOVATEL_CNN = (byte)0x21;

    public GetCfgParam(byte param) {
        _param = param;
    }

    public byte getType() {
        return MsgTypes.GetCfgParam;
    }

    public byte getParam() {
        return _param;
    }

    /**
     * The payload is exactly one byte, the parameter code; the message type comes from getType,
     * not from the payload.
     */
    public byte[] encodePayload() {
        byte[] buf = new byte[1];
        buf[0] = _param;
        return buf;
    }

    public static GetCfgParam decodePayload(byte[] buf) throws CodecException {
        // A null or empty payload is rejected; bytes after the first are ignored.
        if (buf == null || buf.length < 1) {
            throw new CodecException("invalid payload length");
        }

        return new GetCfgParam(buf[0]);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        // The code is shown in hex and then its name from describeParam in parentheses, so
        // PARAM_DISPLAY_ID ends with "(DisplayID)".
        buf.append(": Param=0x").append(HexUtils.byteToHex(_param));
        buf.append("(");
        buf.append(describeParam(_param));
        buf.append(")");
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != getClass()) {
            return false;
        }


        GetCfgParam g = (GetCfgParam)obj;
        // Equality rests on the parameter code alone, the only state this message holds.
        if (_param != g._param) {
            return false;
        }

        return true;
    }

}
