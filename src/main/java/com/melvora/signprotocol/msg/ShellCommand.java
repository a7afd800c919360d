package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedShort;

/** 
 * ShellCommand is sent to instruct the receiver to run the shell command
 * included in the payload string.
 */
public class ShellCommand extends ProtocolMsg {
    private final byte _commandID;
    private final String _command;
    
    /**
     * Instantiate a ShellCommand message.  All parameters are required.
     * 
     * @param i message id  
     * @param c shell command to be run
     */
    public ShellCommand(byte i, String c) {
        this._commandID = i;
        this._command = c;
    }
    
    /** Get the message id of this ShellCommand. */
    public byte getCommandId() {
        return _commandID;
    }
    
    /** Get this ShellCommand's command string. */
    public String getCommand() {
        return _command;
    }
    
    @Override public byte getType() {
        return MsgTypes.ShellCommand;
    }

    /** getString provides subclasses with an interface to represent the class as 
     * a string. 
     */
    public String getString() {
        StringBuffer buf = new StringBuffer();
        buf.append("MsgID "); 
        buf.append(_commandID);
        buf.append(": ");
        buf.append(_command);
        return buf.toString();
    }
    
    @Override public byte[] encodePayload() {
        int stringLengthc = (_command == null) ? 0 : _command.length();
        char arr_command_str[] = (_command == null) ? new char[0] : _command.toCharArray();

        byte[] b = new byte[3 + stringLengthc];

        b[0] = _commandID;
        b[1] = (byte) (((stringLengthc >> 8) & 0xFF));
        b[2] = (byte) (stringLengthc & 0xFF);

        for (int i=0; i<stringLengthc; i++) {
            b[i+3] = (byte) arr_command_str[i];
        }

        return b;
    }
    
    /** decodePayload decodes a ShellCommand from a byte array buffer. */
    public static ShellCommand decodePayload(byte buf []) throws CodecException {
        if (buf == null || buf.length < 3) {
            throw new CodecException("invalid payload");
        }

        byte commandID = buf[0];
        int strlenc = UnsignedShort.toInt(buf[1], buf[2]);
        if (buf.length < 3 + strlenc) {
            throw new CodecException("invalid payload");
        }
        byte strc [] = new byte [strlenc];
        for (int i=0; i<strlenc; i++) {
            strc[i] = buf[3 + i];
        }

        return new ShellCommand(commandID, new String(strc)); 
    }

    @Override public String toString() {		
        StringBuffer buf = new StringBuffer();
        buf.append("MsgID "); 
        buf.append(_commandID);
        buf.append(": ");
        buf.append(_command);
        return buf.toString();
    }
    
    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((_command == null) ? 0 : _command.hashCode());
        result = prime * result + _commandID;
        return result;
    }
    
    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ShellCommand other = (ShellCommand)obj;
        if (_command == null) {
            if (other._command != null)
                return false;
        } else if (!_command.equals(other._command))
            return false;
        if (_commandID != other._commandID)
            return false;
    
        return true;
    }
    /**
     * @return get the command id
     */
	public byte getID() {
		return _commandID;
	}
    
}
