package com.melvora.signprotocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvora.signprotocol.msg.AckResetStringParam;
import com.melvora.signprotocol.msg.AckStopCfg;
import com.melvora.signprotocol.msg.AppRunning;
import com.melvora.signprotocol.msg.ContentDeleteAll;
import com.melvora.signprotocol.msg.GetStringParam;
import com.melvora.signprotocol.msg.MsgTypes;
import com.melvora.signprotocol.msg.Ping;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.PredictionV2;
import com.melvora.signprotocol.msg.ProtocolMsg;
import com.melvora.signprotocol.msg.QueryVersion;
import com.melvora.signprotocol.msg.ResetStringParam;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class CodecTest {

    private final List<ProtocolMsg> parsed = new ArrayList<>();
    private final List<RawProtocolMsg> unknown = new ArrayList<>();

    /** records parsed and unknown messages; every handleX answers null */
    private final ProtocolMsgHandler handler = (ProtocolMsgHandler) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { ProtocolMsgHandler.class },
        (proxy, method, args) -> {
            if (method.getName().equals("handleParsedMsg")) {
                parsed.add((ProtocolMsg) args[0]);
            } else if (method.getName().equals("handleUnknownMsg")) {
                unknown.add((RawProtocolMsg) args[0]);
            }
            return null;
        });

    private final RawProtocolMsgHandler rawHandler = new RawProtocolMsgHandler(handler);
    private final SavedBuffer saved = new SavedBuffer(Codec.SAVED_BUFFER_TIMEOUT);

    private void receive(boolean fromServer, byte[]... reads) throws CodecException {
        for (byte[] read : reads) {
            for (RawProtocolMsg raw : Codec.decode(read, read.length, saved, fromServer, handler)) {
                rawHandler.handleRawProtocolMsg(raw);
            }
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Test
    void framedAndBareMessagesDecodeBackEqual() throws Exception {
        long now = System.currentTimeMillis();
        Prediction pred = new Prediction((byte) 3, 7, now, new long[] { now + 60000, now + 3600000 });
        ResetStringParam reset = new ResetStringParam("Volume");
        receive(true, new Ping((byte) 7).encode(), new QueryVersion().encode(), pred.encode(),
                reset.encode());
        assertEquals(Arrays.asList(new Ping((byte) 7), new QueryVersion(), pred, reset), parsed);

        byte[] frame = new Ping((byte) 7).encode();
        assertArrayEquals(new byte[] { 10, 0, 1, 7 }, Arrays.copyOf(frame, 4));
        assertEquals(Codec.partialCheckSum(Codec.CRC_SEED, frame, 0, 4),
                     Codec.extractMsgChecksum(frame, 0, frame.length));
    }

    @Test
    void twoMessagesInOneReadAndOneSplitAcrossReads() throws Exception {
        byte[] both = concat(new Ping((byte) 1).encode(), new AckStopCfg((byte) 2, (byte) 0).encode());
        receive(false, both);
        byte[] third = new Ping((byte) 3).encode();
        receive(false, Arrays.copyOf(third, 2), Arrays.copyOfRange(third, 2, third.length));
        receive(false, new AckResetStringParam(null, null, (byte) 0).encode()); // ack of a reset of all keys
        assertEquals(Arrays.asList(new Ping((byte) 1), new AckStopCfg((byte) 2, (byte) 0),
                                   new Ping((byte) 3), new AckResetStringParam(null, null, (byte) 0)), parsed);
    }

    @Test
    void appRunningCarriesItsRebootId() throws Exception {
        receive(false, new AppRunning((byte) 0x5A, AppRunning.REASON_POWERUP, (byte) 3).encode());
        AppRunning got = (AppRunning) parsed.get(0);
        assertEquals(0x5A, got.getRebootId());
        assertEquals(3, got.getSeqNum());
    }

    @Test
    void badChecksumAndModemNoiseAreSkipped() throws Exception {
        byte[] corrupt = new ContentDeleteAll((byte) 5).encode();
        corrupt[corrupt.length - 2] = 0;
        corrupt[corrupt.length - 1] = 0;
        receive(true, concat(corrupt, new Ping((byte) 2).encode(), MsgTypes.COMMON_SIGN_ERR2,
                             new QueryVersion().encode()));
        assertEquals(1, unknown.size());
        assertEquals(Arrays.asList(new Ping((byte) 2), new QueryVersion()), parsed);
    }

    @Test
    void unknownTypeAndKeyLongerThanPayloadRaiseCodecException() {
        assertThrows(CodecException.class,
                     () -> rawHandler.handleRawProtocolMsg(new RawProtocolMsg((byte) 0x70, null)));
        assertThrows(CodecException.class, () -> GetStringParam.decodePayload(new byte[] { 0, 5, 'a' }));
    }

    @Test
    void predictionV2RoundTripsInHalfHourZoneAndRefusesDeltaOverNineBits() throws Exception {
        long base = 1_699_999_980_000L; // on a whole minute
        PredictionV2 msg = new PredictionV2(base);
        msg.addPredictions((byte) 5, 7, new long[] { base + 90_000, base + 600_000 });
        msg.addPredictions((byte) 100, 7, new long[] { base + 5 * 3600_000L });
        byte[] frame = msg.encode();
        List<RawProtocolMsg> raws = Codec.decode(frame, frame.length, saved, true, handler);
        TimeZone local = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
        try {
            PredictionV2 decoded = PredictionV2.decodePayload(raws.get(0).getPayload(), base);
            assertEquals(msg, decoded);
            assertArrayEquals(new long[] { base + 5 * 3600_000L }, decoded.getPredictions((byte) 100));
        } finally {
            TimeZone.setDefault(local);
        }

        PredictionV2 tooFar = new PredictionV2(base);
        assertThrows(CodecException.class,
                     () -> tooFar.addPredictions((byte) 1, 7, new long[] { base + 6 * 3600_000L }));
        assertNull(tooFar.getPredictions((byte) 1)); // no stop left with zero deltas
        assertTrue(unknown.isEmpty());
    }
}
