package com.melvora.signprotocol;

import com.melvora.signprotocol.msg.MsgTypes;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.ProtocolMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Framing of protocol messages:
 * type (1 byte) | payload length (2 bytes) | payload | checksum (2 bytes),
 * all big-endian, with a CRC-16 (polynomial 0x1021) over type, length and
 * payload. Prediction messages (type 0x80) travel bare, without framing.
 */
public class Codec
{
    /** initial value of every checksum */
    public static final int CRC_SEED = 22218;

    /** ms after which the incomplete tail of a read is dropped */
    public static final long SAVED_BUFFER_TIMEOUT = 5000;

    private static final int HEADER_LEN = 3;
    private static final int FRAME_OVERHEAD = 5;

    /**
     * Continue a CRC-16 over len bytes of buf from off.
     *
     * @return the new checksum (0..65535)
     */
    public static int partialCheckSum(int crc, byte[] buf, int off, int len)
    {
        for (int i = off; i < off + len; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    /**
     * Frame a message of the given type and payload (null for none)
     */
    public static byte[] frameCommand(byte type, byte[] payload)
    {
        int len = (payload == null) ? 0 : payload.length;
        byte[] frame = new byte[len + FRAME_OVERHEAD];
        frame[0] = type;
        NetworkByteOrder.htons((short) len, frame, 1);
        if (len > 0) {
            System.arraycopy(payload, 0, frame, HEADER_LEN, len);
        }
        int crc = partialCheckSum(CRC_SEED, frame, 0, HEADER_LEN + len);
        NetworkByteOrder.htons((short) crc, frame, HEADER_LEN + len);
        return frame;
    }

    /**
     * The checksum stored in the last two bytes of the frame at off
     */
    public static int extractMsgChecksum(byte[] frame, int off, int len)
    {
        return UnsignedShort.toInt(frame[off + len - 2], frame[off + len - 1]);
    }

    /**
     * The message as it travels on the wire
     */
    public static byte[] encode(ProtocolMsg msg)
    {
        if (msg.getType() == MsgTypes.Prediction) {
            return msg.encodePayload();
        }
        return frameCommand(msg.getType(), msg.encodePayload());
    }

    /**
     * Decode the complete messages in the bytes just read, preceded by the
     * tail saved from the previous read; the incomplete tail is saved for
     * the next read. Modem noise and bytes that are not a message type are
     * skipped; a frame with a bad checksum is reported to the handler and
     * decoding resynchronises on the byte after its start.
     *
     * @param fromServer true on the sign (server messages are accepted),
     *                   false on the server (sign messages are accepted)
     */
    public static List<RawProtocolMsg> decode(byte[] data, int length, SavedBuffer saved,
                                              boolean fromServer, ProtocolMsgHandler handler)
    {
        long now = System.currentTimeMillis();
        byte[] buf = saved.merge(data, length, now);
        List<RawProtocolMsg> msgs = new ArrayList<RawProtocolMsg>();
        int pos = 0;

        while (pos < buf.length) {
            int noise = badDataLength(buf, pos);
            if (noise > 0) {
                pos += noise;
                continue;
            }
            byte type = buf[pos];
            if (fromServer && (type & 0x80) != 0) {
                Prediction pred;
                try {
                    pred = Prediction.decodePayload(Arrays.copyOfRange(buf, pos, buf.length));
                } catch (CodecException e) {
                    break; // incomplete
                }
                int n = pred.getBytesRead();
                msgs.add(new RawProtocolMsg(MsgTypes.Prediction, n, Arrays.copyOfRange(buf, pos, pos + n),
                                            0, pred));
                pos += n;
                continue;
            }
            if (!(fromServer ? MsgTypes.isValidServerMsg(type) : MsgTypes.isValidSignMsg(type))) {
                pos++;
                continue;
            }
            if (buf.length - pos < FRAME_OVERHEAD) {
                break;
            }
            int len = UnsignedShort.toInt(buf[pos + 1], buf[pos + 2]);
            if (buf.length - pos < len + FRAME_OVERHEAD) {
                break;
            }
            int checksum = extractMsgChecksum(buf, pos, len + FRAME_OVERHEAD);
            byte[] payload = Arrays.copyOfRange(buf, pos + HEADER_LEN, pos + HEADER_LEN + len);
            RawProtocolMsg raw = new RawProtocolMsg(type, len, payload, checksum, null);
            int crc = partialCheckSum(CRC_SEED, buf, pos, HEADER_LEN + len);
            if (crc != checksum) {
                handler.handleUnknownMsg(raw, new CodecException("bad checksum 0x"
                    + Integer.toHexString(checksum) + ", calculated 0x" + Integer.toHexString(crc)));
                pos++;
                continue;
            }
            msgs.add(raw);
            pos += len + FRAME_OVERHEAD;
        }
        saved.save(buf, pos, buf.length - pos, now);
        return msgs;
    }

    /**
     * Length of the modem noise sequence at pos, or 0
     */
    private static int badDataLength(byte[] buf, int pos)
    {
        for (int i = 0; i < MsgTypes.COMMON_SIGN_BAD_DATA.length; i++) {
            byte[] bad = MsgTypes.COMMON_SIGN_BAD_DATA[i];
            if (buf.length - pos >= bad.length
                && Arrays.equals(bad, Arrays.copyOfRange(buf, pos, pos + bad.length))) {
                return bad.length;
            }
        }
        return 0;
    }
}
