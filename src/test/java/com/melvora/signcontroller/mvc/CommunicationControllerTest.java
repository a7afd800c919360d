package com.melvora.signcontroller.mvc;

import com.melvora.logging.WriterLog;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.hal.NullHAL;
import com.melvora.signcontroller.netdevice.DummyNetworkDevice;
import com.melvora.signprotocol.Codec;
import com.melvora.signprotocol.ProtocolMsgHandler;
import com.melvora.signprotocol.RawProtocolMsg;
import com.melvora.signprotocol.SavedBuffer;
import com.melvora.signprotocol.msg.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

/** Drives CommunicationController, joined as SimulatedSignRunner joins it, from a test server. */
class CommunicationControllerTest
{
    private static final String EID = "00:11:22:33:44:55";
    private static final ProtocolMsgHandler NO_HANDLER = (ProtocolMsgHandler) java.lang.reflect.Proxy.newProxyInstance(
        ProtocolMsgHandler.class.getClassLoader(), new Class[] { ProtocolMsgHandler.class }, (p, m, a) -> null);

    @TempDir Path _dir;
    private ServerSocket _server;
    private Socket _sign;
    private final SavedBuffer _saved = new SavedBuffer(Codec.SAVED_BUFFER_TIMEOUT);
    private final List<RawProtocolMsg> _received = new LinkedList<RawProtocolMsg>();
    private final StateModel _stateModel = new StateModel(new AppVersion("1.0", "2.11.0"), (byte) 1,
                                                          new DummyNetworkDevice(EID));
    private final ConfigParams _config = new ConfigParams();
    private StateSaver _saver;

    @BeforeEach
    void connect() throws Exception
    {
        _saver = new StateSaver(_dir.resolve("sign.state").toString(), new WriterLog());
        _server = listen();
        new CommunicationController("127.0.0.1", _server.getLocalPort(), _config, _stateModel, _saver,
            SignStateConfig.getTestInstance("term_text=Now"), new NullHAL(), null, new WriterLog()).init();
        _sign = accept(_server);
        assertInstanceOf(AppRunning.class, next());
        assertEquals(_stateModel.getAppVersion(), next());
    }

    @AfterEach
    void close() throws Exception
    {
        _sign.close();
        _server.close();
    }

    private static ServerSocket listen() throws Exception
    {
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    private static Socket accept(ServerSocket server) throws Exception
    {
        server.setSoTimeout(5000);
        Socket s = server.accept();
        s.setSoTimeout(5000);
        return s;
    }

    private void send(ProtocolMsg msg) throws Exception
    {
        _sign.getOutputStream().write(msg.encode());
    }

    private ProtocolMsg next() throws Exception
    {
        byte[] buf = new byte[1500];
        while (_received.isEmpty()) {
            int n = _sign.getInputStream().read(buf);
            assertTrue(n > 0, "sign closed the connection");
            _received.addAll(Codec.decode(buf, n, _saved, false, NO_HANDLER));
        }
        return ProtocolMsgFactory.create(_received.remove(0));
    }

    /** Ping round trip, so that messages without a reply have been handled */
    private void sync() throws Exception
    {
        send(new Ping((byte) 99));
        assertEquals(new Pong((byte) 99), next());
    }

    @Test
    void connectAnswersAuthAndPingAndSkipsGarbage() throws Exception
    {
        send(new AuthRequest(AuthRequest.AUTH_SIMPLE));
        assertEquals(new AckAuthRequest(AuthRequest.AUTH_SIMPLE, EID), next());

        _sign.getOutputStream().write(new byte[] { 0x00, (byte) 0x7e, 0x13 });
        _sign.getOutputStream().write(MsgTypes.COMMON_SIGN_ERR1);
        send(new Ping((byte) 7));
        assertEquals(new Pong((byte) 7), next());
    }

    @Test
    void stopsAndPredictionsLandInStateModel() throws Exception
    {
        send(new StopCfg((byte) 1, "10 Main St", null, null, null, null, null));
        assertEquals(new AckStopCfg((byte) 1, ErrorCodes.NO_ERROR), next());
        send(new StopCfg((byte) 2, "2 Elm St", null, null, null, null, null));
        assertEquals(new AckStopCfg((byte) 2, ErrorCodes.NO_ERROR), next());

        long now = System.currentTimeMillis();
        send(new Prediction((byte) 1, 7, now, new long[] { now + 5 * 60000 }));
        PredictionV2 v2 = new PredictionV2(now);
        v2.addPredictions((byte) 2, 7, new long[] { now + 3 * 60000, now + 12 * 60000 });
        byte[] frame = v2.encode();
        send(v2);
        assertEquals(new AckPredictionV2((short) Codec.extractMsgChecksum(frame, 0, frame.length),
                                         (byte) AckPredictionV2.ERR_NO_ERROR), next());

        send(new Prediction((byte) 9, 7, now, new long[] { now + 60000 }));
        sync();
        assertEquals(2, _stateModel.getPredictions().size());
        long[] main = _stateModel.getPrediction((byte) 1).getPredictions();
        long[] elm = _stateModel.getPrediction((byte) 2).getPredictions();
        assertEquals(now + 5 * 60000, main[0], 30000);
        assertEquals(now + 3 * 60000, elm[0], 30000);
        assertEquals(now + 12 * 60000, elm[1], 30000);
        assertNull(_stateModel.getPrediction((byte) 9));
    }

    @Test
    void contentIsStoredQueriedCountedAndDeleted() throws Exception
    {
        send(new ContentMsg((short) 5, ContentMsg.MSG_CHANNEL, "Detour on 10", null, null, true, true,
                            (short) 0, ContentMsg.PRIORITY_NORMAL));
        assertEquals(new AckContentMsg((short) 5, ErrorCodes.NO_ERROR), next());
        long now = System.currentTimeMillis();
        ContentSchedule.ContentScheduleFactory f = new ContentSchedule.ContentScheduleFactory((short) 5);
        f.addStartStopTime(now - 60000, now + 3600000);
        send(f.createContentSchedule());
        assertEquals(new AckContentSchedule((short) 5, ErrorCodes.NO_ERROR), next());
        send(new ContentQuery(ContentMsg.MSG_CHANNEL, (byte) 0));
        assertEquals(new AckContentQuery(ContentMsg.MSG_CHANNEL, (byte) 0, ErrorCodes.NO_ERROR, 1,
                                         new short[] { 5 }), next());

        assertEquals("Detour on 10", _stateModel.getNextMessageText(now));
        assertEquals("Detour on 10", _stateModel.getNextMessageText(now));
        send(new ContentCount((short) 5));
        AckContentCount counts = (AckContentCount) next();
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(now);
        assertEquals(2, counts.getCount(hour.get(Calendar.HOUR_OF_DAY)));

        send(new ContentDelete((short) 99));
        assertEquals(new AckContentDelete((short) 99, ErrorCodes.INVALID_UNKNOWN_PARAM), next());
        send(new ContentMsg((short) 6, ContentMsg.CLOCK_MSG_CHANNEL, "Have a nice day", null, null, false,
                            true, (short) 0, ContentMsg.PRIORITY_NORMAL));
        assertEquals(new AckContentMsg((short) 6, ErrorCodes.NO_ERROR), next());
        assertEquals("Have a nice day", _saver.getClockMessage());
        send(new ContentDeleteAll());
        assertEquals(new AckContentDeleteAll(), next());
        assertNull(_stateModel.getNextMessageText(now));
    }

    @Test
    void configParamsAreSetReadAndReset() throws Exception
    {
        send(new SetCfgParam((byte) 3, (byte) 40));
        assertEquals(new AckSetCfgParam((byte) 3, ErrorCodes.NO_ERROR, (byte) 40), next());
        send(new GetCfgParam((byte) 3));
        assertEquals(new AckGetCfgParam((byte) 3, ErrorCodes.NO_ERROR, (byte) 40), next());
        send(new ResetCfgParams());
        assertEquals(new AckResetCfgParams(ErrorCodes.NO_ERROR), next());
        assertEquals(2500, _config.getFrameDisplayTimeMillis());
        send(new SetCfgParam((byte) 0x20, (byte) 1));
        assertEquals(new AckSetCfgParam((byte) 0x20, ErrorCodes.INVALID_UNKNOWN_PARAM, (byte) 1), next());

        send(new GetStringParam("term_text"));
        assertEquals(new AckGetStringParam("term_text", "Now", false), next());
        send(new GetStringParam("no_such_key"));
        assertEquals(new AckGetStringParam("no_such_key", null, true), next());
    }

    @Test
    void syncClockSetsTimezoneAfterItsMark() throws Exception
    {
        send(new MarkClock((byte) 3));
        assertEquals(new AckMarkClock((byte) 3), next());
        long now = System.currentTimeMillis();
        send(new SyncClock((byte) 4, now, TimeZone.getTimeZone("America/Denver")));
        assertEquals(AckSyncClock.ERROR_BAD_SEQ_NUM, ((AckSyncClock) next()).getError());
        send(new SyncClock((byte) 3, now, TimeZone.getTimeZone("America/Denver")));
        assertEquals(AckSyncClock.NO_ERROR, ((AckSyncClock) next()).getError());
        assertEquals("America/Denver", _saver.getTimezone().getID());
    }

    @Test
    void firmwareChunksAreAckedInOrderAndABadChecksumIsRequestedAgain() throws Exception
    {
        byte[] code = new byte[3000];
        send(new NewFirmware(12345));
        assertEquals(new RequestFirmware(RequestFirmware.REASON_SERVER_ORDER), next());
        send(new FirmwareCode(0, 0, 1500, code, 0));
        assertEquals(new AckFirmware(0), next());
        send(new FirmwareCode(2, 0, 1500, code, 1500));
        send(new FirmwareCode(1, 0, 1500, code, 1500));
        assertEquals(new AckFirmware(1), next());
        for (int seq = 2; seq <= 256; seq++) { // the one-byte sequence number wraps
            send(new FirmwareCode(seq, 0, 1, code, 0));
            assertEquals(new AckFirmware(seq & 0xFF), next());
        }
        send(new FirmwareCode(1, 0, 0, code, 0));
        assertEquals(new RequestFirmware(RequestFirmware.REASON_BAD_APP_CRC), next());
        assertFalse(new File(Paths.FINAL_FIRMWARE_DOWNLOAD_NAME).exists());
    }

    @Test
    void shellCommandReturnsExitCodeAndOutput() throws Exception
    {
        send(new ShellCommand((byte) 4, "echo hello; exit 3"));
        assertEquals(new AckShellCommand((byte) 4, (byte) 3, "hello\n"), next());
    }

    @Test
    void redirectIsSavedAndFollowed() throws Exception
    {
        try (ServerSocket other = listen()) {
            send(new AuthConfirm(AuthConfirm.AUTH_REDIRECT, new byte[] { 127, 0, 0, 1 }, other.getLocalPort()));
            try (Socket s = accept(other)) {
                assertEquals("127.0.0.1", _saver.getServerAddress());
                assertEquals(other.getLocalPort(), _saver.getSignServerPort());
                assertEquals(MsgTypes.AppRunning, s.getInputStream().read());
            }
        }
    }

    @Test
    void destroyedTransceiverEndsItsThread() throws Exception
    {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        SocketTransceiver t = new SocketTransceiver("127.0.0.1", 1, new BackoffReconnectStrategy(10, 10, 1.0),
                                                    _config, new NullHAL(), _stateModel, new WriterLog());
        t.startReceiveLoop();
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(th -> !th.getName().equals("SocketTransceiver"));
        Thread loop = started.iterator().next();
        t.destroy();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
