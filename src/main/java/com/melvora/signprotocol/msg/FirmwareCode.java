package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;
import com.melvora.signprotocol.UnsignedShort;

import java.util.Arrays;

/**
 * Payload carrying a chunk of firmware code in binary form for a
 * destination address.
 */
public class FirmwareCode extends ProtocolMsg {
    private final int _seq;
    private final short _destAddr;
    private final int _numBytes;
    private final byte[] _codeChunk;

    /**
     * Creates a FirmwareCode block containing all or some of the bytes 
     * of the firmware buffer passed in.  
     *
     * @param seq the seq for this payload, which can be used to re-request
     * this block if necessary.
     * @param destAddr the destination address of code chunk.
     * @param numBytes  the number of bytes to take from the codeBuffer
     * @param firmwareBuffer the array of bytes from which to take a slice
     * @param start a non negative offset from the start of the buffer to
     * start taking the slice
     */
    public FirmwareCode(int seq,
                       int destAddr,
                       int numBytes,
                       byte[] firmwareBuffer,
                       int start) {
        _seq = seq;
        _destAddr = (short)(destAddr & 0xffff);
        _numBytes = numBytes & 0xffff;

        _codeChunk = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            _codeChunk[i] = firmwareBuffer[start + i];
        }
    }

    public byte getType() {
        return MsgTypes.FirmwareCode;
    }

    public int getSeqNum() {
        return _seq;
    }

    public short getDestAddr() {
        return _destAddr;
    }

    public byte[] getCodeChunk() {
        return _codeChunk;
    }

    public byte[] encodePayload() {
        byte[] buf = new byte[1+2+2+_numBytes];
        buf[0] = (byte)_seq;
        buf[1] = (byte)((_destAddr >> 8) & 0xff);
        buf[2] = (byte)(_destAddr & 0xff);
        buf[3] = (byte)((_numBytes >> 8) & 0xff);
        buf[4]= (byte)(_numBytes & 0xff);

        int buflen = _codeChunk.length;
        for (int i=0; i < _numBytes; i++) {
            if (i > buflen) {
                buf[1+2+2+i] = (byte)0;
            } else {
                buf[1+2+2+i] = _codeChunk[i];
            }
        }

        return buf;
    }

    public static FirmwareCode decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 5) {
            throw new CodecException("invalid payload");
        } else {
            byte seq = buf[0];
            int seqI = UnsignedByte.toInt(seq);
            int destAddr = UnsignedShort.toInt(buf[1], buf[2]);
            int numBytes = UnsignedShort.toInt(buf[3], buf[4]);
            if (buf.length < 5 + numBytes) {
                throw new CodecException("invalid payload: code chunk not long enough.  buflen must be: 5" + numBytes);
            }

            byte codeChunk[] = new byte[numBytes];

            for (int i = 0; i < numBytes; i++ ) {
                codeChunk[i] = buf[5+i];
            }

            return new FirmwareCode(seqI, destAddr, numBytes, codeChunk, 0);
        }
    }

    public String toString() {
        return toString(false);
    }

    public String toString(boolean verbose) {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());

        buf.append(": SequenceNumber=0x");
        buf.append(Integer.toHexString(_seq));

        buf.append(",DestAddr=0x");
        buf.append(HexUtils.shortToHex(_destAddr));

        buf.append(",NumBytes=");
        buf.append(_numBytes);

        if (verbose) {
            buf.append(",CodeChunk=").append(HexUtils.bytesToHex(_codeChunk));
        } else {
            buf.append(",CodeChunk=(omitted)");
        }

        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        FirmwareCode f = (FirmwareCode)obj;

        if (_seq != f._seq) {
            return false;
        } else if (_destAddr != f._destAddr) {
            return false;
        } else if (_numBytes != f._numBytes) {
            return false;
        }

        if (!Arrays.equals(_codeChunk, f._codeChunk)) {
            return false;
        }

        return true;
    }
}
