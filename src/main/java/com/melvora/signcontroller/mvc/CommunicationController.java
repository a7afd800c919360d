package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.signcontroller.ConnectListener;
import com.melvora.signcontroller.DataListener;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.SystemRestarter;
import com.melvora.signcontroller.audio.FileRetriever;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.util.ProcessResults;
import com.melvora.signcontroller.util.ProcessRunner;
import com.melvora.signprotocol.Codec;
import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.ProtocolMsgHandler;
import com.melvora.signprotocol.RawProtocolMsg;
import com.melvora.signprotocol.RawProtocolMsgHandler;
import com.melvora.signprotocol.SavedBuffer;
import com.melvora.signprotocol.UnsignedByte;
import com.melvora.signprotocol.msg.*;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The sign's link to the server: keeps the connection up, answers each server
 * message and applies it to the sign's state.
 */
public class CommunicationController implements ProtocolMsgHandler, DataListener, ConnectListener
{
    private static final long RECONNECT_START_WAIT = 5000;
    private static final long RECONNECT_MAX_WAIT = 10 * 60 * 1000;
    private static final int SHELL_POLL_MILLIS = 100;
    private static final int SHELL_TIMEOUT_MILLIS = 60000;

    private final String _host;
    private final int _port;
    private final ConfigParams _configParams;
    private final StateModel _stateModel;
    private final StateSaver _stateSaver;
    private final SignStateConfig _signStateConfig;
    private final HardwareInterface _hal;
    private final FileRetriever _fileRetriever;
    private final Log _log;
    private final SavedBuffer _savedBuffer = new SavedBuffer(Codec.SAVED_BUFFER_TIMEOUT);

    private SocketTransceiver _transceiver;
    private RawProtocolMsgHandler _rawHandler;
    private FirmwareDownloader _firmwareDownloader;
    private SystemRestarter _restarter;

    private byte _markSeq;
    private long _markTime = 0;

    public CommunicationController(String host, int port, ConfigParams configParams,
                                   StateModel stateModel, StateSaver stateSaver,
                                   SignStateConfig signStateConfig, HardwareInterface hal,
                                   FileRetriever fileRetriever, Log log)
    {
        _host = host;
        _port = port;
        _configParams = configParams;
        _stateModel = stateModel;
        _stateSaver = stateSaver;
        _signStateConfig = signStateConfig;
        _hal = hal;
        _fileRetriever = fileRetriever;
        _log = log;
    }

    /**
     * Connect to the server saved by a redirect, else to the one given, and
     * start receiving.
     */
    public void init()
    {
        String host = _stateSaver.getServerAddress();
        int port = _stateSaver.getSignServerPort();
        if (host == null || port == 0) {
            host = _host;
            port = _port;
        }
        _rawHandler = new RawProtocolMsgHandler(this);
        _firmwareDownloader = new FirmwareDownloader(Paths.TMP_FIRMWARE_DOWNLOAD_NAME,
                                                     Paths.FINAL_FIRMWARE_DOWNLOAD_NAME);
        _restarter = new SystemRestarter(_hal.getWatchdog(), _stateModel, _stateSaver, _log);
        _transceiver = new SocketTransceiver(host, port,
            new BackoffReconnectStrategy(RECONNECT_START_WAIT, RECONNECT_MAX_WAIT, 2.0),
            _configParams, _hal, _stateModel, _log);
        _transceiver.setDataListener(this);
        _transceiver.setConnectListener(this);
        _transceiver.startReceiveLoop();
    }

    public void handlePeerConnect()
    {
        _savedBuffer.clear();
        sendMsg(_stateModel.genAppRunning());
        sendMsg(_stateModel.getAppVersion());
    }

    public void handleData(byte[] data, int length) throws IOException
    {
        List msgs = Codec.decode(data, length, _savedBuffer, true, this);
        for (Iterator it = msgs.iterator(); it.hasNext();) {
            RawProtocolMsg raw = (RawProtocolMsg) it.next();
            try {
                ProtocolMsg reply = _rawHandler.handleRawProtocolMsg(raw);
                if (reply != null) {
                    sendMsg(reply);
                }
            } catch (CodecException e) {
                handleUnknownMsg(raw, e);
            }
        }
    }

    private void sendMsg(ProtocolMsg msg)
    {
        byte[] buf = msg.encode();
        try {
            _transceiver.sendData(buf, 0, buf.length);
            _log.info("Sent: " + msg);
        } catch (IOException e) {
            _log.warn("Could not send " + msg + ": " + e);
        }
    }

    private void retrieveSound(SoundPayload payload)
    {
        String url = payload.getSoundUrl();
        if (_fileRetriever != null && url != null && url.length() > 0) {
            _fileRetriever.retrieve(payload);
        }
    }

    public void handleUnknownMsg(RawProtocolMsg rawmsg, Exception e)
    {
        _log.warn("Could not handle message " + rawmsg + ": " + e);
    }

    public void handleParsedMsg(ProtocolMsg msg)
    {
        _log.info("Received: " + msg);
    }

    private ProtocolMsg unexpected(ProtocolMsg msg)
    {
        _log.warn("Unexpected message from server: " + msg);
        return null;
    }

    public ProtocolMsg handlePing(Ping msg)
    {
        return new Pong(msg.getSeqNum());
    }

    public ProtocolMsg handlePong(Pong msg)
    {
        return null;
    }

    public ProtocolMsg handleAckAppRunning(AckAppRunning msg)
    {
        return null;
    }

    public ProtocolMsg handleAuthRequest(AuthRequest msg)
    {
        String eid = _stateModel.getNetworkDeviceConfig().getEID();
        if (eid == null) {
            return new AckAuthRequest(AuthRequest.AUTH_UNABLE, "");
        }
        return new AckAuthRequest(AuthRequest.AUTH_SIMPLE, eid);
    }

    public ProtocolMsg handleAuthConfirm(AuthConfirm msg)
    {
        switch (msg.getConfCode()) {
            case AuthConfirm.AUTH_ACCEPTED:
                _transceiver.resetReconnectStrategy();
                break;
            case AuthConfirm.AUTH_REDIRECT:
                _stateSaver.setSignServerHost(msg.getIPAddressString());
                _stateSaver.setSignServerPort(msg.getPort());
                _transceiver.redirect(msg.getIPAddressString(), msg.getPort());
                break;
            case AuthConfirm.AUTH_DENIED:
                _restarter.restart(AppRunning.REASON_BAD_AUTHENTICATION, false);
                break;
        }
        return null;
    }

    public ProtocolMsg handleQueryVersion(QueryVersion msg)
    {
        return _stateModel.getAppVersion();
    }

    public ProtocolMsg handleReboot(Reboot msg)
    {
        sendMsg(new AckReboot(ErrorCodes.NO_ERROR));
        _restarter.restart(AppRunning.REASON_SERVER_ORDER, false);
        return null;
    }

    public ProtocolMsg handleStopCfg(StopCfg msg)
    {
        _stateModel.addStopConfig(msg);
        retrieveSound(_stateModel.getPrediction(msg.getStopID()));
        return new AckStopCfg(msg.getStopID(), ErrorCodes.NO_ERROR);
    }

    public ProtocolMsg handleClearStopCfg(ClearStopCfg msg)
    {
        _stateModel.clearPredictionConfig();
        return new AckClrStopCfg(ErrorCodes.NO_ERROR);
    }

    public ProtocolMsg handlePrediction(Prediction msg)
    {
        try {
            _stateModel.addPrediction(msg);
        } catch (ConfigException e) {
            _log.warn(e.getMessage());
        }
        return null;
    }

    public ProtocolMsg handlePredictionV2(PredictionV2 msg, int checksum)
    {
        try {
            _stateModel.addPredictionV2(msg);
        } catch (ConfigException e) {
            _log.warn(e.getMessage());
        }
        return new AckPredictionV2((short) checksum, (byte) AckPredictionV2.ERR_NO_ERROR);
    }

    public ProtocolMsg handleStopSchedule(StopSchedule msg)
    {
        _stateModel.addStopSchedule((byte) msg.getStopID(), msg);
        return new AckStopSchedule(msg.getStopID(), ErrorCodes.NO_ERROR);
    }

    public ProtocolMsg handleContentMsg(ContentMsg msg)
    {
        MessageInfo info = new MessageInfo(msg);
        if (msg.getContentChannel() == ContentMsg.CLOCK_MSG_CHANNEL) {
            _stateSaver.setClockMessage(msg.getTextPayload());
        } else {
            _stateModel.addMessage(info);
        }
        retrieveSound(info);
        return new AckContentMsg(msg.getContentID(), ErrorCodes.NO_ERROR);
    }

    private static byte error(boolean ok)
    {
        return ok ? ErrorCodes.NO_ERROR : ErrorCodes.INVALID_UNKNOWN_PARAM;
    }

    public ProtocolMsg handleContentSchedule(ContentSchedule msg)
    {
        return new AckContentSchedule(msg.getContentID(), error(_stateModel.setMessageSchedule(msg)));
    }

    public ProtocolMsg handleContentDelete(ContentDelete msg)
    {
        return new AckContentDelete(msg.getContentID(), error(_stateModel.deleteMessage(msg.getContentID())));
    }

    public ProtocolMsg handleContentDeleteAll(ContentDeleteAll msg)
    {
        Byte channel = msg.getChannel();
        if (channel == null) {
            _stateModel.clearMessages();
            return new AckContentDeleteAll();
        }
        _stateModel.clearMessages(channel.byteValue());
        return new AckContentDeleteAll(channel.byteValue());
    }

    public ProtocolMsg handleContentQuery(ContentQuery msg)
    {
        byte channel = msg.getChannel();
        short[] ids = _stateModel.getMessageIdsForChannel(channel,
            UnsignedByte.toInt(msg.getChunkId()) * ContentQuery.CHUNK_SIZE, ContentQuery.CHUNK_SIZE);
        int total = _stateModel.getMessageIdsForChannel(channel, 0, Integer.MAX_VALUE).length;
        return new AckContentQuery(channel, msg.getChunkId(), ErrorCodes.NO_ERROR, total, ids);
    }

    public ProtocolMsg handleContentCount(ContentCount msg)
    {
        int[] counts = _stateModel.getImpressionCounts(msg.getContentID());
        return new AckContentCount(msg.getContentID(), error(counts != null), counts);
    }

    public ProtocolMsg handleSetCfgParam(SetCfgParam msg)
    {
        byte error = ErrorCodes.NO_ERROR;
        try {
            _configParams.setConfigParam(msg.getParam(), msg.getValue());
        } catch (ConfigException e) {
            _log.warn(e.getMessage());
            error = ErrorCodes.INVALID_UNKNOWN_PARAM;
        }
        return new AckSetCfgParam(msg.getParam(), error, msg.getValue());
    }

    public ProtocolMsg handleGetCfgParam(GetCfgParam msg)
    {
        Byte value = _configParams.getConfigParam(msg.getParam());
        return new AckGetCfgParam(msg.getParam(), error(value != null),
                                  value == null ? 0 : value.byteValue());
    }

    public ProtocolMsg handleResetCfgParams(ResetCfgParams msg)
    {
        _configParams.resetConfigParams();
        return new AckResetCfgParams(ErrorCodes.NO_ERROR);
    }

    public ProtocolMsg handleSetStringParam(SetStringParam msg)
    {
        byte error = ErrorCodes.NO_ERROR;
        try {
            _signStateConfig.setStateProperty(msg.getKey(), msg.getValue());
        } catch (IOException e) {
            _log.warn("Could not set " + msg.getKey() + ": " + e);
            error = ErrorCodes.FAIL;
        }
        return new AckSetStringParam(msg.getKey(), msg.getValue(), error);
    }

    public ProtocolMsg handleGetStringParam(GetStringParam msg)
    {
        Map props = _signStateConfig.getStateProperties();
        String key = msg.getKey();
        if (key == null) {
            return new AckGetStringParam(props, false);
        }
        return new AckGetStringParam(key, _signStateConfig.getStateProperty(key), !props.containsKey(key));
    }

    public ProtocolMsg handleResetStringParam(ResetStringParam msg)
    {
        String key = msg.getKey();
        byte error = ErrorCodes.NO_ERROR;
        try {
            if (key == null) {
                _signStateConfig.clearStateProperties();
            } else {
                _signStateConfig.setStateProperty(key, "");
            }
        } catch (IOException e) {
            _log.warn("Could not reset " + key + ": " + e);
            error = ErrorCodes.FAIL;
        }
        return new AckResetStringParam(key, key == null ? null : _signStateConfig.getStateProperty(key), error);
    }

    public synchronized ProtocolMsg handleMarkClock(MarkClock msg)
    {
        _markSeq = msg.getSequenceNum();
        _markTime = System.currentTimeMillis();
        return new AckMarkClock(_markSeq);
    }

    public synchronized ProtocolMsg handleSyncClock(SyncClock msg)
    {
        long sinceMark = System.currentTimeMillis() - _markTime;
        byte error = AckSyncClock.NO_ERROR;
        if (_markTime == 0 || msg.getSequenceNum() != _markSeq) {
            error = AckSyncClock.ERROR_BAD_SEQ_NUM;
        } else if (sinceMark > AckSyncClock.MAX_DELAY_SINCE_LAST_MARK_MS) {
            error = AckSyncClock.ERROR_DELAY_TOO_HIGH;
        } else {
            try {
                _hal.setHardwareClock(msg.getEpochTimeMS() + sinceMark);
            } catch (HardwareException e) {
                _log.error("Could not set hardware clock: " + e);
            }
            _stateSaver.setTimezone(msg.getTimeZone());
        }
        return AckSyncClock.genAckSyncClock(msg.getSequenceNum(), error, _markTime - msg.getEpochTimeMS());
    }

    public ProtocolMsg handleNewFirmware(NewFirmware msg)
    {
        try {
            _firmwareDownloader.beginDownload(msg.getChecksum().intValue());
        } catch (IOException e) {
            _log.error("Could not begin firmware download: " + e);
            return null;
        }
        return new RequestFirmware(RequestFirmware.REASON_SERVER_ORDER);
    }

    public ProtocolMsg handleFirmwareCode(FirmwareCode msg)
    {
        try {
            if (msg.getCodeChunk().length > 0) {
                _firmwareDownloader.saveFirmware(msg.getSeqNum(), msg.getCodeChunk());
                return new AckFirmware(msg.getSeqNum());
            }
        } catch (IOException e) {
            _log.warn("Firmware chunk not saved: " + e);
            return null;
        }
        try {
            _firmwareDownloader.finishDownload();
        } catch (IOException e) {
            _log.error("Firmware download failed: " + e);
            return new RequestFirmware(RequestFirmware.REASON_BAD_APP_CRC);
        }
        _restarter.restart(AppRunning.REASON_NEW_FIRMWARE, false);
        return null;
    }

    public ProtocolMsg handleShellCommand(ShellCommand msg)
    {
        try {
            ProcessResults results = ProcessRunner.exec(msg.getCommand(), SHELL_POLL_MILLIS,
                SHELL_TIMEOUT_MILLIS, _hal.getWatchdog(), _log);
            return new AckShellCommand(msg.getCommandId(), (byte) results.getExitValue(),
                                       results.getStdout());
        } catch (IOException e) {
            _log.warn("Shell command failed: " + e);
            return new AckShellCommand(msg.getCommandId(), ErrorCodes.FAIL, e.toString());
        }
    }

    public ProtocolMsg handleAckAuthRequest(AckAuthRequest msg) { return unexpected(msg); }
    public ProtocolMsg handleAckClrStopCfg(AckClrStopCfg msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentCount(AckContentCount msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentDeleteAll(AckContentDeleteAll msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentDelete(AckContentDelete msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentMsg(AckContentMsg msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentQuery(AckContentQuery msg) { return unexpected(msg); }
    public ProtocolMsg handleAckContentSchedule(AckContentSchedule msg) { return unexpected(msg); }
    public ProtocolMsg handleAckFirmware(AckFirmware msg) { return unexpected(msg); }
    public ProtocolMsg handleAckGetCfgParam(AckGetCfgParam msg) { return unexpected(msg); }
    public ProtocolMsg handleAckMarkClock(AckMarkClock msg) { return unexpected(msg); }
    public ProtocolMsg handleAckPredictionV2(AckPredictionV2 msg) { return unexpected(msg); }
    public ProtocolMsg handleAckReboot(AckReboot msg) { return unexpected(msg); }
    public ProtocolMsg handleAckResetCfgParams(AckResetCfgParams msg) { return unexpected(msg); }
    public ProtocolMsg handleAckSetCfgParam(AckSetCfgParam msg) { return unexpected(msg); }
    public ProtocolMsg handleAckStopCfg(AckStopCfg msg) { return unexpected(msg); }
    public ProtocolMsg handleAckSyncClock(AckSyncClock msg) { return unexpected(msg); }
    public ProtocolMsg handleAckSetStringParam(AckSetStringParam msg) { return unexpected(msg); }
    public ProtocolMsg handleAckResetStringParam(AckResetStringParam msg) { return unexpected(msg); }
    public ProtocolMsg handleAckShellCommand(AckShellCommand msg) { return unexpected(msg); }
    public ProtocolMsg handleAckGetStringParam(AckGetStringParam msg) { return unexpected(msg); }
    public ProtocolMsg handleAckStopSchedule(AckStopSchedule msg) { return unexpected(msg); }
    public ProtocolMsg handleAppRunning(AppRunning msg) { return unexpected(msg); }
    public ProtocolMsg handleAppVersion(AppVersion msg) { return unexpected(msg); }
    public ProtocolMsg handleCustomLoaderVersion(CustomLoaderVersion msg) { return unexpected(msg); }
    public ProtocolMsg handleDebugMsg(DebugMsg msg) { return unexpected(msg); }
    public ProtocolMsg handleRequestFirmware(RequestFirmware msg) { return unexpected(msg); }
}
