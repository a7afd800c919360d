package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.UnsignedShort;

/**
 * This message is sent in acknowledgment to ShellCommand messages
 */
public class AckShellCommand extends ProtocolMsg {
    
    private final byte _commandId;
    private final byte _exitcode;
    private final String _stdout;

    // ACK type = 0x51
    // shell command id|exit code|length of stdout|stdout
    // Where: shell command id: 8 bit value
    //        exit code: 8 bit value
    //        length of stdout: length prefix string
    
    public AckShellCommand( byte commandId, byte exitcode, String stdout ) {
        super();
        _commandId = commandId;
        _exitcode = exitcode;
        stdout = stdout == null ? "" : stdout;
        _stdout = stdout;
    }
    
    public byte getType() {
        return MsgTypes.AckShellCommand;
    }

    public byte[] encodePayload() {
        int stringLengthStdout = _stdout == null ? 0 : _stdout.length();
        char[] stdoutChars = _stdout.toCharArray();
        byte[] b = new byte[4+stringLengthStdout];

        b[0] = _commandId;
        b[1] = _exitcode;
        b[2] = (byte) ((stringLengthStdout>>8) & 0xff);
        b[3] = (byte) (stringLengthStdout & 0xff);
        for (int i=0; i<stringLengthStdout; i++) {
              b[i+4] = (byte) stdoutChars[i];
        }
        return b;
    }
    
    public static AckShellCommand decodePayload( byte[] buf ) throws CodecException {
        if ((buf == null) || (buf.length < 4)) {
            throw new CodecException( "invalid payload" );
        }
        
        byte commandId = buf[0];
        byte exitCode = buf[1];
        int stdoutLen = UnsignedShort.toInt( buf[2], buf[3]);
        if (buf.length < 4+stdoutLen) {
            throw new CodecException( "invalid payload" );
        }
        byte[] stdoutBytes = new byte[stdoutLen];
        for (int i=0; i<stdoutLen; i++) {
            stdoutBytes[i] = buf[4+i];
        }
        return new AckShellCommand( commandId, exitCode, new String(stdoutBytes) );
    }
    
    public String toString() {
        return super.toString() + "  ID:" +_commandId + " Exitcode:" + _exitcode +
               " Stdout:" + _stdout; 
    }
    
    public byte getCommandId() {
        return _commandId;
    }
    
    public short getExitCode() {
        return (short) _exitcode;
    }
    
    public String getStdout() {
        return _stdout;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _commandId;
        result = prime * result + _exitcode;
        result = prime * result
                + ((_stdout == null) ? 0 : _stdout.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final AckShellCommand other = (AckShellCommand) obj;
        if (_commandId != other._commandId) return false;
        if (_exitcode != other._exitcode) return false;
        if (_stdout == null) {
            if (other._stdout != null) return false;
        } else if (!_stdout.equals(other._stdout)) return false;
        return true;
    }

    
}
