package com.melvora.signprotocol;

import com.melvora.signprotocol.msg.AckAppRunning;
import com.melvora.signprotocol.msg.AckAuthRequest;
import com.melvora.signprotocol.msg.AckClrStopCfg;
import com.melvora.signprotocol.msg.AckContentCount;
import com.melvora.signprotocol.msg.AckContentDelete;
import com.melvora.signprotocol.msg.AckContentDeleteAll;
import com.melvora.signprotocol.msg.AckContentMsg;
import com.melvora.signprotocol.msg.AckContentQuery;
import com.melvora.signprotocol.msg.AckContentSchedule;
import com.melvora.signprotocol.msg.AckFirmware;
import com.melvora.signprotocol.msg.AckGetCfgParam;
import com.melvora.signprotocol.msg.AckGetStringParam;
import com.melvora.signprotocol.msg.AckMarkClock;
import com.melvora.signprotocol.msg.AckPredictionV2;
import com.melvora.signprotocol.msg.AckReboot;
import com.melvora.signprotocol.msg.AckResetCfgParams;
import com.melvora.signprotocol.msg.AckResetStringParam;
import com.melvora.signprotocol.msg.AckSetCfgParam;
import com.melvora.signprotocol.msg.AckSetStringParam;
import com.melvora.signprotocol.msg.AckShellCommand;
import com.melvora.signprotocol.msg.AckStopCfg;
import com.melvora.signprotocol.msg.AckStopSchedule;
import com.melvora.signprotocol.msg.AckSyncClock;
import com.melvora.signprotocol.msg.AppRunning;
import com.melvora.signprotocol.msg.AppVersion;
import com.melvora.signprotocol.msg.AuthConfirm;
import com.melvora.signprotocol.msg.AuthRequest;
import com.melvora.signprotocol.msg.ClearStopCfg;
import com.melvora.signprotocol.msg.ContentCount;
import com.melvora.signprotocol.msg.ContentDelete;
import com.melvora.signprotocol.msg.ContentDeleteAll;
import com.melvora.signprotocol.msg.ContentMsg;
import com.melvora.signprotocol.msg.ContentQuery;
import com.melvora.signprotocol.msg.ContentSchedule;
import com.melvora.signprotocol.msg.CustomLoaderVersion;
import com.melvora.signprotocol.msg.DebugMsg;
import com.melvora.signprotocol.msg.FirmwareCode;
import com.melvora.signprotocol.msg.GetCfgParam;
import com.melvora.signprotocol.msg.GetStringParam;
import com.melvora.signprotocol.msg.MarkClock;
import com.melvora.signprotocol.msg.NewFirmware;
import com.melvora.signprotocol.msg.Ping;
import com.melvora.signprotocol.msg.Pong;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.PredictionV2;
import com.melvora.signprotocol.msg.ProtocolMsg;
import com.melvora.signprotocol.msg.ProtocolMsgFactory;
import com.melvora.signprotocol.msg.QueryVersion;
import com.melvora.signprotocol.msg.Reboot;
import com.melvora.signprotocol.msg.RequestFirmware;
import com.melvora.signprotocol.msg.ResetCfgParams;
import com.melvora.signprotocol.msg.ResetStringParam;
import com.melvora.signprotocol.msg.SetCfgParam;
import com.melvora.signprotocol.msg.SetStringParam;
import com.melvora.signprotocol.msg.ShellCommand;
import com.melvora.signprotocol.msg.StopCfg;
import com.melvora.signprotocol.msg.StopSchedule;
import com.melvora.signprotocol.msg.SyncClock;

/**
 * RawProtocolMsgHandler parses a raw protocol message into a protocol
 * message and dispatches it to the ProtocolMsgHandler by message type.
 *
 */

public class RawProtocolMsgHandler {

    private final ProtocolMsgHandler _handler;  // delegate handler

    /**
     * Create a protocol msg handler with the specified delegate handler
     *
     * @param handler The delegate msg handler
     */
    public RawProtocolMsgHandler(ProtocolMsgHandler handler) {
        _handler = handler;
    }
    
    /**
     * Parse the raw message and pass it to the matching delegate method.
     *
     * @throws CodecException if the message type is unknown
     */
    public ProtocolMsg handleRawProtocolMsg(RawProtocolMsg rawmsg) throws CodecException {
       
        byte type = rawmsg.getType();
        
        ProtocolMsg msg = null;
        msg  = ProtocolMsgFactory.create(rawmsg);

        _handler.handleParsedMsg(msg);
        
        switch (type) {
            case 9    : return _handler.handleAckAppRunning((AckAppRunning)msg);
            case 51   : return _handler.handleAckAuthRequest((AckAuthRequest)msg);
            case 17   : return _handler.handleAckClrStopCfg((AckClrStopCfg)msg);
            case 39   : return _handler.handleAckContentCount((AckContentCount)msg);
            case 45   : return _handler.handleAckContentDeleteAll((AckContentDeleteAll)msg);
            case 37   : return _handler.handleAckContentDelete((AckContentDelete)msg);
            case 33   : return _handler.handleAckContentMsg((AckContentMsg)msg);
            case 43   : return _handler.handleAckContentQuery((AckContentQuery)msg);
            case 35   : return _handler.handleAckContentSchedule((AckContentSchedule)msg);
            case 5    : return _handler.handleAckFirmware((AckFirmware)msg);
            case 21   : return _handler.handleAckGetCfgParam((AckGetCfgParam)msg);
            case 25   : return _handler.handleAckMarkClock((AckMarkClock)msg);
            case 47   : return _handler.handleAckPredictionV2((AckPredictionV2)msg);
            case 7    : return _handler.handleAckReboot((AckReboot)msg);
            case 23   : return _handler.handleAckResetCfgParams((AckResetCfgParams)msg);
            case 19   : return _handler.handleAckSetCfgParam((AckSetCfgParam)msg);
            case 15   : return _handler.handleAckStopCfg((AckStopCfg)msg);
            case 27   : return _handler.handleAckSyncClock((AckSyncClock)msg);
            case 54   : return _handler.handleAckSetStringParam((AckSetStringParam)msg);
            case 56   : return _handler.handleAckResetStringParam((AckResetStringParam)msg);
            case 81   : return _handler.handleAckShellCommand((AckShellCommand)msg);
            
            case 8    : return _handler.handleAppRunning((AppRunning)msg);
            case 30   : return _handler.handleAppVersion((AppVersion)msg);
            case 52   : return _handler.handleAuthConfirm((AuthConfirm)msg);
            case 50   : return _handler.handleAuthRequest((AuthRequest)msg);
            case 16   : return _handler.handleClearStopCfg((ClearStopCfg)msg);
            case 38   : return _handler.handleContentCount((ContentCount)msg);
            case 44   : return _handler.handleContentDeleteAll((ContentDeleteAll)msg);
            case 36   : return _handler.handleContentDelete((ContentDelete)msg);
            case 32   : return _handler.handleContentMsg((ContentMsg)msg);
            case 42   : return _handler.handleContentQuery((ContentQuery)msg);
            case 34   : return _handler.handleContentSchedule((ContentSchedule)msg);
            case 29   : return _handler.handleCustomLoaderVersion((CustomLoaderVersion)msg);
            case 28   : return _handler.handleDebugMsg((DebugMsg)msg);
            case 31   : return _handler.handleFirmwareCode((FirmwareCode)msg);
            case 20   : return _handler.handleGetCfgParam((GetCfgParam)msg);
            case 24   : return _handler.handleMarkClock((MarkClock)msg);
            case 1    : return _handler.handleNewFirmware((NewFirmware)msg);
            case 10   : return _handler.handlePing((Ping)msg);
            case 11   : return _handler.handlePong((Pong)msg);
            case -128 : return _handler.handlePrediction((Prediction)msg);
            case 53   : return _handler.handleSetStringParam((SetStringParam)msg);
            case 55   : return _handler.handleResetStringParam((ResetStringParam)msg);
            case 80   : return _handler.handleShellCommand((ShellCommand)msg);

            case 46   : int crcChecksum = rawmsg.getChecksum();
                        return _handler.handlePredictionV2((PredictionV2)msg, crcChecksum);
            case 3    : return _handler.handleQueryVersion((QueryVersion)msg);
            case 6    : return _handler.handleReboot((Reboot)msg);
            case 2    : return _handler.handleRequestFirmware((RequestFirmware)msg);
            case 22   : return _handler.handleResetCfgParams((ResetCfgParams)msg);
            case 18   : return _handler.handleSetCfgParam((SetCfgParam)msg);
            case 14   : return _handler.handleStopCfg((StopCfg)msg);
            case 26   : return _handler.handleSyncClock((SyncClock)msg);
            case 57   : return _handler.handleGetStringParam((GetStringParam)msg);
            case 64   : return _handler.handleAckGetStringParam((AckGetStringParam)msg);
            case 65   : return _handler.handleStopSchedule((StopSchedule)msg);
            case 66   : return _handler.handleAckStopSchedule((AckStopSchedule)msg);
            
            
            default   : throw new CodecException("Unknown message type " + type);
        }
    }
}
