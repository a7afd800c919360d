/*
 * Turns a RawProtocolMsg into a typed ProtocolMsg through ProtocolMsgFactory and routes it to the
 * ProtocolMsgHandler method for its type byte. Each call first hands the parsed message to the
 * delegate's generic handleParsedMsg, then to exactly one type-specific method, whose return value
 * becomes the result. The type byte from the raw message, not the parsed object, picks the case,
 * so the factory must return the class each case casts to. Types with no case end in a
 * CodecException.
 */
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
import com.melvora.signprotocol.msg.MsgTypes;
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

    /**
     * Receives both the generic notification and the type-specific call for every message; being
     * final, the same delegate serves all calls on this instance.
     */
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
       
        // Read from the raw message before parsing, so the dispatch below keys off the wire type
        // byte.
        byte type = rawmsg.getType();
        
        // If the factory throws, the delegate sees nothing and no case runs.
        ProtocolMsg msg = ProtocolMsgFactory.create(rawmsg);

        // Runs for every parsed message before dispatch, including one whose type has no case
        // below, so the delegate sees it even when this call then throws CodecException.
        _handler.handleParsedMsg(msg);
        
        // Each case casts to the class named by its constant; a factory result of another class
        // throws ClassCastException after handleParsedMsg has already run. Java rejects duplicate
        // case constants, so each type byte maps to one handler and case order does not matter.
        switch (type) {
            // Acknowledgement types: one cast, one delegate call, and the delegate's result is
            // returned unchanged to the caller.
            case MsgTypes.AckAppRunning: return _handler.handleAckAppRunning((AckAppRunning)msg);
            case MsgTypes.AckAuthRequest: return _handler.handleAckAuthRequest((AckAuthRequest)msg);
            case MsgTypes.AckClrStopCfg: return _handler.handleAckClrStopCfg((AckClrStopCfg)msg);
            case MsgTypes.AckContentCount: return _handler.handleAckContentCount((AckContentCount)msg);
            case MsgTypes.AckContentDeleteAll: return _handler.handleAckContentDeleteAll((AckContentDeleteAll)msg);
            case MsgTypes.AckContentDelete: return _handler.handleAckContentDelete((AckContentDelete)msg);
            case MsgTypes.AckContentMsg: return _handler.handleAckContentMsg((AckContentMsg)msg);
            case MsgTypes.AckContentQuery: return _handler.handleAckContentQuery((AckContentQuery)msg);
            case MsgTypes.AckContentSchedule: return _handler.handleAckContentSchedule((AckContentSchedule)msg);
            case MsgTypes.AckFirmware: return _handler.handleAckFirmware((AckFirmware)msg);
            case MsgTypes.AckGetCfgParam: return _handler.handleAckGetCfgParam((AckGetCfgParam)msg);
            case MsgTypes.AckMarkClock: return _handler.handleAckMarkClock((AckMarkClock)msg);
            case MsgTypes.AckPredictionV2: return _handler.handleAckPredictionV2((AckPredictionV2)msg);
            case MsgTypes.AckReboot: return _handler.handleAckReboot((AckReboot)msg);
            case MsgTypes.AckResetCfgParams: return _handler.handleAckResetCfgParams((AckResetCfgParams)msg);
            case MsgTypes.AckSetCfgParam: return _handler.handleAckSetCfgParam((AckSetCfgParam)msg);
            case MsgTypes.AckStopCfg: return _handler.handleAckStopCfg((AckStopCfg)msg);
            case MsgTypes.AckSyncClock: return _handler.handleAckSyncClock((AckSyncClock)msg);
            case MsgTypes.AckSetStringParam: return _handler.handleAckSetStringParam((AckSetStringParam)msg);
            case MsgTypes.AckResetStringParam: return _handler.handleAckResetStringParam((AckResetStringParam)msg);
            case MsgTypes.AckShellCommand: return _handler.handleAckShellCommand((AckShellCommand)msg);
            
            // Request and notification types follow the same pattern as the acknowledgements
            // above.
            case MsgTypes.AppRunning: return _handler.handleAppRunning((AppRunning)msg);
            case MsgTypes.AppVersion: return _handler.handleAppVersion((AppVersion)msg);
            case MsgTypes.AuthConfirm: return _handler.handleAuthConfirm((AuthConfirm)msg);
            case MsgTypes.AuthRequest: return _handler.handleAuthRequest((AuthRequest)msg);
            case MsgTypes.ClearStopCfg: return _handler.handleClearStopCfg((ClearStopCfg)msg);
            case MsgTypes.ContentCount: return _handler.handleContentCount((ContentCount)msg);
            case MsgTypes.ContentDeleteAll: return _handler.handleContentDeleteAll((ContentDeleteAll)msg);
            case MsgTypes.ContentDelete: return _handler.handleContentDelete((ContentDelete)msg);
            case MsgTypes.ContentMsg: return _handler.handleContentMsg((ContentMsg)msg);
            case MsgTypes.ContentQuery: return _handler.handleContentQuery((ContentQuery)msg);
            case MsgTypes.ContentSchedule: return _handler.handleContentSchedule((ContentSchedule)msg);
            case MsgTypes.CustomLoaderVersion: return _handler.handleCustomLoaderVersion((CustomLoaderVersion)msg);
            case MsgTypes.DebugMsg: return _handler.handleDebugMsg((DebugMsg)msg);
            case MsgTypes.FirmwareCode: return _handler.handleFirmwareCode((FirmwareCode)msg);
            case MsgTypes.GetCfgParam: return _handler.handleGetCfgParam((GetCfgParam)msg);
            case MsgTypes.MarkClock: return _handler.handleMarkClock((MarkClock)msg);
            case MsgTypes.NewFirmware: return _handler.handleNewFirmware((NewFirmware)msg);
            case MsgTypes.Ping: return _handler.handlePing((Ping)msg);
            case MsgTypes.Pong: return _handler.handlePong((Pong)msg);
            // Prediction gets no extra arguments here; RawProtocolMsg encodes this type from its
            // attached Prediction rather than from the payload.
            case MsgTypes.Prediction: return _handler.handlePrediction((Prediction)msg);
            case MsgTypes.SetStringParam: return _handler.handleSetStringParam((SetStringParam)msg);
            case MsgTypes.ResetStringParam: return _handler.handleResetStringParam((ResetStringParam)msg);
            case MsgTypes.ShellCommand: return _handler.handleShellCommand((ShellCommand)msg);

            // PredictionV2 is the only case that passes framing data along. The checksum is an
            // unsigned 16-bit value when the raw message came from the package-private
            // constructor, or the value extracted from the framed buffer when built from type and
            // payload. The local variable's scope is the whole switch block, but only this case
            // uses it.
            case MsgTypes.PredictionV2: int crcChecksum = rawmsg.getChecksum();
                        return _handler.handlePredictionV2((PredictionV2)msg, crcChecksum);
            case MsgTypes.QueryVersion: return _handler.handleQueryVersion((QueryVersion)msg);
            case MsgTypes.Reboot: return _handler.handleReboot((Reboot)msg);
            case MsgTypes.RequestFirmware: return _handler.handleRequestFirmware((RequestFirmware)msg);
            case MsgTypes.ResetCfgParams: return _handler.handleResetCfgParams((ResetCfgParams)msg);
            case MsgTypes.SetCfgParam: return _handler.handleSetCfgParam((SetCfgParam)msg);
            case MsgTypes.StopCfg: return _handler.handleStopCfg((StopCfg)msg);
            case MsgTypes.SyncClock: return _handler.handleSyncClock((SyncClock)msg);
            case MsgTypes.GetStringParam: return _handler.handleGetStringParam((GetStringParam)msg);
            // These string-parameter and stop-schedule types sit after the others, which has no
            // effect on which case runs.
            case MsgTypes.AckGetStringParam: return _handler.handleAckGetStringParam((AckGetStringParam)msg);
            case MsgTypes.StopSchedule: return _handler.handleStopSchedule((StopSchedule)msg);
            case MsgTypes.AckStopSchedule: return _handler.handleAckStopSchedule((AckStopSchedule)msg);
            
            
            // The type is concatenated as a signed byte, so a type byte of 0x80 appears as -128 in
            // the exception message.
            default   : throw new CodecException("Unknown message type " + type);
        }
    }
}
