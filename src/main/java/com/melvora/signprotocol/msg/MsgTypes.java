/*
 * Defines the one-byte type codes for protocol messages, grouped by direction, plus lookups over
 * them. Three structures are kept by hand alongside the constants. The MSG_NAMES map gives a code
 * its printable name. The direction arrays are scanned by the isValid methods. getMessageClass
 * turns a mapped name back into a class in this package by reflection. A new message therefore
 * needs its constant, a map entry and an array entry, and the name string must match the class's
 * simple name.
 */
package com.melvora.signprotocol.msg;

import java.util.HashMap;
import java.util.Map;

public class MsgTypes {
  
  /*
   * Messages sent from sign to server
   */
  public static final byte RequestFirmware = 0x02;
  public static final byte AckFirmware = 0x05;
  public static final byte AckReboot = 0x07;
  public static final byte AppRunning = 0x08;
  public static final byte AckStopCfg = 0x0F;
  public static final byte AckClrStopCfg = 0x11;
  public static final byte AckSetCfgParam = 0x13;
  public static final byte AckGetCfgParam = 0x15;
  public static final byte AckResetCfgParams = 0x17;
  public static final byte AckMarkClock = 0x19;
  public static final byte AckSyncClock = 0x1B;
  public static final byte DebugMsg = 0x1C;
  public static final byte CustomLoaderVersion = 0x1D;
  public static final byte AppVersion = 0x1E;
  public static final byte AckContentMsg = 0x21;
  public static final byte AckContentSchedule = 0x23;
  public static final byte AckContentDelete = 0x25;
  public static final byte AckContentCount = 0x27;
  public static final byte AckContentQuery = 0x2B;
  public static final byte AckContentDeleteAll = 0x2D;
  public static final byte AckPredictionV2 = 0x2F;
  public static final byte AckGetRamContents = 0x31;
  public static final byte AckAuthRequest = 0x33;
  public static final byte AckSetStringParam = 0x36;
  public static final byte AckResetStringParam = 0x38;
  public static final byte AckGetStringParam = 0x40;
  public static final byte AckStopSchedule = 0x42;
  public static final byte AckShellCommand = 0x51;
  
  // Bidirectional
  public static final byte Ping = 0x0A;
  public static final byte Pong = 0x0B;
  
  /*
   * Messages sent from server to sign
   */
  public static final byte Prediction = (byte)0x80;
  public static final byte NewFirmware = 0x01;
  public static final byte QueryVersion = 0x03;
  public static final byte Reboot = 0x06;
  public static final byte AckAppRunning = 0x09;
  public static final byte StopCfg = 0x0E;
  public static final byte ClearStopCfg = 0x10;
  public static final byte SetCfgParam = 0x12;
  public static final byte GetCfgParam = 0x14;
  public static final byte ResetCfgParams = 0x16;
  public static final byte MarkClock = 0x18;
  public static final byte SyncClock = 0x1A;
  public static final byte FirmwareCode = 0x1F;
  public static final byte ContentMsg = 0x20;
  public static final byte ContentSchedule = 0x22;
  public static final byte ContentDelete = 0x24;
  public static final byte ContentCount = 0x26;
  public static final byte ContentQuery = 0x2A;
  public static final byte ContentDeleteAll = 0x2C;
  public static final byte PredictionV2 = 0x2E;
  public static final byte GetRamContents = 0x30;
  public static final byte AuthRequest = 0x32;
  public static final byte AuthConfirm = 0x34;
  public static final byte SetStringParam = 0x35;
  public static final byte ResetStringParam = 0x37;
  public static final byte GetStringParam = 0x39;
  public static final byte StopSchedule = 0x41;
  public static final byte ShellCommand = 0x50;
  
  /**
   * Character bytes ending in carriage return and line feed (0x0D, 0x0A). They are collected with
   * the next two arrays into COMMON_SIGN_BAD_DATA.
   */
  public static final byte[] COMMON_SIGN_ERR1 = {
    'A', 
    'T',
    'E', 
    '0', 
    0x0D, 
    0x0A
  };

  public static final byte[] COMMON_SIGN_ERR2 = {
    'A', 
    'T',
    '$', 
    'R',
    'E', 
    'S',
    'E', 
    'T',
    0x0D, 
    0x0A
  };
  
  public static final byte[] COMMON_SIGN_ERR3 = {
    0x0D, 
    0x0A,
    0x0D, 
    0x0A
  };
    
  /**
   * Holds the three arrays above by reference, filled in the static block that follows. final
   * fixes only the outer reference, so the contents stay writable.
   */
  public static final byte[][] COMMON_SIGN_BAD_DATA = new byte[3][];
  
  static {
    COMMON_SIGN_BAD_DATA[0] = COMMON_SIGN_ERR1;
    COMMON_SIGN_BAD_DATA[1] = COMMON_SIGN_ERR2;
    COMMON_SIGN_BAD_DATA[2] = COMMON_SIGN_ERR3;
  }
  
  public static final String Unknown = "Unknown";
  public static final String Unparseable = "Unparseable";

  /**
   * Raw map from a boxed type code to a message name. Byte keys compare by value, so a freshly
   * boxed code in the lookups below finds the entry put here. Each string doubles as the simple
   * class name that getMessageClass loads.
   */
  private static final Map MSG_NAMES = new HashMap(50);
  static {
    MSG_NAMES.put(new Byte(RequestFirmware), "RequestFirmware");
    MSG_NAMES.put(new Byte(AckReboot), "AckReboot");
    MSG_NAMES.put(new Byte(AckFirmware), "AckFirmware");
    MSG_NAMES.put(new Byte(AppRunning), "AppRunning");
    MSG_NAMES.put(new Byte(AckAuthRequest), "AckAuthRequest");
    MSG_NAMES.put(new Byte(CustomLoaderVersion), "CustomLoaderVersion");
    MSG_NAMES.put(new Byte(AppVersion), "AppVersion");
    MSG_NAMES.put(new Byte(AckStopCfg), "AckStopCfg");
    MSG_NAMES.put(new Byte(AckClrStopCfg), "AckClrStopCfg");
    MSG_NAMES.put(new Byte(AckSetCfgParam), "AckSetCfgParam");
    MSG_NAMES.put(new Byte(AckGetCfgParam), "AckGetCfgParam");
    MSG_NAMES.put(new Byte(AckResetCfgParams), "AckResetCfgParams");
    MSG_NAMES.put(new Byte(AckMarkClock), "AckMarkClock");
    MSG_NAMES.put(new Byte(AckSyncClock), "AckSyncClock");
    MSG_NAMES.put(new Byte(DebugMsg), "DebugMsg");
    MSG_NAMES.put(new Byte(AckContentMsg), "AckContentMsg");
    MSG_NAMES.put(new Byte(AckContentSchedule), "AckContentSchedule");
    MSG_NAMES.put(new Byte(AckContentDelete), "AckContentDelete");
    MSG_NAMES.put(new Byte(AckContentCount), "AckContentCount");
    MSG_NAMES.put(new Byte(AckContentQuery), "AckContentQuery");
    MSG_NAMES.put(new Byte(AckContentDeleteAll), "AckContentDeleteAll");
    MSG_NAMES.put(new Byte(AckPredictionV2), "AckPredictionV2");
    MSG_NAMES.put(new Byte(AckSetStringParam), "AckSetStringParam");
    MSG_NAMES.put(new Byte(AckResetStringParam), "AckResetStringParam");
    MSG_NAMES.put(new Byte(AckGetStringParam), "AckGetStringParam");
    MSG_NAMES.put(new Byte(AckStopSchedule), "AckStopSchedule");
    MSG_NAMES.put(new Byte(AckShellCommand), "AckShellCommand");

    MSG_NAMES.put(new Byte(NewFirmware), "NewFirmware");
    MSG_NAMES.put(new Byte(QueryVersion), "QueryVersion");
    MSG_NAMES.put(new Byte(Reboot), "Reboot");
    MSG_NAMES.put(new Byte(FirmwareCode), "FirmwareCode");
    MSG_NAMES.put(new Byte(AckAppRunning), "AckAppRunning");
    MSG_NAMES.put(new Byte(AuthRequest), "AuthRequest");
    MSG_NAMES.put(new Byte(AuthConfirm), "AuthConfirm");
    MSG_NAMES.put(new Byte(Prediction), "Prediction");
    MSG_NAMES.put(new Byte(StopCfg), "StopCfg");
    MSG_NAMES.put(new Byte(ClearStopCfg), "ClearStopCfg");
    MSG_NAMES.put(new Byte(SetCfgParam), "SetCfgParam");
    MSG_NAMES.put(new Byte(GetCfgParam), "GetCfgParam");
    MSG_NAMES.put(new Byte(ResetCfgParams), "ResetCfgParams");
    MSG_NAMES.put(new Byte(MarkClock), "MarkClock");
    MSG_NAMES.put(new Byte(SyncClock), "SyncClock");
    MSG_NAMES.put(new Byte(ContentMsg), "ContentMsg");
    MSG_NAMES.put(new Byte(ContentSchedule), "ContentSchedule");
    MSG_NAMES.put(new Byte(ContentDelete), "ContentDelete");
    MSG_NAMES.put(new Byte(ContentCount), "ContentCount");
    MSG_NAMES.put(new Byte(ContentQuery), "ContentQuery");
    MSG_NAMES.put(new Byte(ContentDeleteAll), "ContentDeleteAll");
    MSG_NAMES.put(new Byte(PredictionV2), "PredictionV2");
    MSG_NAMES.put(new Byte(SetStringParam), "SetStringParam");
    MSG_NAMES.put(new Byte(ResetStringParam), "ResetStringParam");
    MSG_NAMES.put(new Byte(GetStringParam), "GetStringParam");
    MSG_NAMES.put(new Byte(StopSchedule), "StopSchedule");
    MSG_NAMES.put(new Byte(ShellCommand), "ShellCommand");

    MSG_NAMES.put(new Byte(Ping), "Ping");
    MSG_NAMES.put(new Byte(Pong), "Pong");
  }

  /**
   * Package-private direction lists that the isValid methods scan linearly; their order has no
   * effect on any result.
   */
  static final byte[] ALL_VALID_SIGN_MSGS = new byte[] {
    RequestFirmware,
    AckReboot,
    AckFirmware,
    AppRunning,
    AckAuthRequest,
    CustomLoaderVersion,
    AppVersion,
    AckStopCfg,
    AckClrStopCfg,
    AckSetCfgParam,
    AckGetCfgParam,
    AckResetCfgParams,
    AckMarkClock,
    AckSyncClock,
    DebugMsg,
    AckContentMsg,
    AckContentSchedule,
    AckContentDelete,
    AckContentCount,
    AckContentQuery,
    AckContentDeleteAll,
    AckPredictionV2,
    AckSetStringParam,
    AckResetStringParam,
    AckGetStringParam,
    AckStopSchedule,
    AckShellCommand
  };

  static final byte[] ALL_VALID_SERVER_MSGS = new byte[] {
    NewFirmware,
    QueryVersion,
    Reboot,
    FirmwareCode,
    AckAppRunning,
    AuthRequest,
    AuthConfirm,
    Prediction,
    StopCfg,
    ClearStopCfg,
    SetCfgParam,
    GetCfgParam,
    ResetCfgParams,
    MarkClock,
    SyncClock,
    ContentMsg,
    ContentSchedule,
    ContentDelete,
    ContentCount,
    ContentQuery,
    ContentDeleteAll,
    PredictionV2,
    SetStringParam,
    ResetStringParam,
    GetStringParam,
    StopSchedule,
    ShellCommand
  };

  static final byte[] ALL_VALID_BIDIRECTIONAL_MSGS = new byte[] {
    // Bidirectional
    Ping,
    Pong
  };

  /**
   * Accepts codes a sign may send: the bidirectional ones or those in ALL_VALID_SIGN_MSGS. For
   * example, Pong (0x0B) passes, while MarkClock (0x18), a server code, returns false.
   */
  public static boolean isValidSignMsg(byte msgID) {

    for ( int i = 0; i < ALL_VALID_BIDIRECTIONAL_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_BIDIRECTIONAL_MSGS[i])
        return true;
    }

    for ( int i = 0; i < ALL_VALID_SIGN_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_SIGN_MSGS[i])
        return true;
    }

    return false;
  }

  /**
   * Mirror of isValidSignMsg for server codes: MarkClock (0x18) is accepted here, but AckMarkClock
   * (0x19) is rejected.
   */
  public static boolean isValidServerMsg(byte msgID) {

    for ( int i = 0; i < ALL_VALID_BIDIRECTIONAL_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_BIDIRECTIONAL_MSGS[i])
        return true;
    }

    for ( int i = 0; i < ALL_VALID_SERVER_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_SERVER_MSGS[i])
        return true;
    }

    return false;
  }

  /**
   * Accepts a code listed in any of the three arrays, whatever its direction.
   */
  public static boolean isValidMsg(byte msgID) {

    for ( int i = 0; i < ALL_VALID_BIDIRECTIONAL_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_BIDIRECTIONAL_MSGS[i])
        return true;
    }

    for ( int i = 0; i < ALL_VALID_SERVER_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_SERVER_MSGS[i])
        return true;
    }

    for ( int i = 0; i < ALL_VALID_SIGN_MSGS.length; i++ ) {
      if (msgID == ALL_VALID_SIGN_MSGS[i])
        return true;
    }

    return false;
  }

  /**
   * Returns null when the code has no entry in MSG_NAMES, so callers must handle unknown codes
   * themselves.
   */
  public static String getMessageName(byte id) {

    Byte b = new Byte(id);
    String name = (String) MSG_NAMES.get(b);

    return name;
  }

  /**
   * Resolves a type code to its message class: 0x18 maps to "MarkClock", which loads
   * com.melvora.signprotocol.msg.MarkClock. It returns null for a code without a name.
   * Class.forName throws ClassNotFoundException if a mapped name has no matching class in this
   * package.
   */
  public static Class getMessageClass(byte msgType) 
    throws ClassNotFoundException {

    Byte b = new Byte(msgType);
    String name = (String) MSG_NAMES.get(b);
    if (name == null) {
      return null;
    }

    // Class.forName also initializes the class, running its static initializers on the first
    // lookup.
    Class c = Class.forName("com.melvora.signprotocol.msg."+name);

    return c;
  }

}
