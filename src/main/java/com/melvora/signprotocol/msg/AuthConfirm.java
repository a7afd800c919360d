package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.NetworkByteOrder;
import com.melvora.signprotocol.UnsignedByte;
import com.melvora.signprotocol.UnsignedShort;

import java.util.Arrays;

/**
 * Authentication Confirmation Message.
 * Can be used to redirect a device.
 *
 */
public class AuthConfirm extends ProtocolMsg {
    private final byte _confCode;
    private final byte [] _address;
    private final int _port;

    public static final byte AUTH_ACCEPTED = 0x00;
    public static final byte AUTH_REDIRECT = 0x01;
    public static final byte AUTH_DENIED   = 0x02;
    
    /**
     * Converts a confirmation code to a human-readable string.
     * @param code
     * @return string version of the given code
     */
    public static final String descCode(byte code) {
        switch(code) {
        case AUTH_ACCEPTED:
            return "ACCEPTED";
        case AUTH_REDIRECT:
            return "REDIRECT";
        case AUTH_DENIED:
            return "DENIED";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Creates an instance with the given confirmation code, server ip and port.
     * When denied, the server ip and port are unused.
     * @param confCode
     * @param addr
     * @param port
     */
    public AuthConfirm(byte confCode, byte [] addr, int port) {
        _confCode = confCode;
        
        _address = new byte[4];
        if (addr != null && addr.length == 4) {
            _address[0] = addr[0];
            _address[1] = addr[1];
            _address[2] = addr[2];
            _address[3] = addr[3];
        }
        
        _port = port;
    }

    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.AuthConfirm;
    }

    /**
     * Returns AUTH_ACCEPTED, REDIRECT or DENIED codes.
     * @return confirmation code
     */
    public byte getConfCode() {
        return _confCode;
    }

    /**
     * Returns the 4 byte IP address in network byte order.
     * Only relevent for {@link #AUTH_REDIRECT}.
     * @return byte array of length 4
     */
    public byte [] getIPAddress() {
        return _address;
    }

    public String getIPAddressString() {
    	return ipToString(_address);
    }
    
    /**
     * Returns the destination port for the auth server.
     */
    public int getPort() {
        return _port;
    }

    /**
     * Encodes to 1-byte confirmation code, 4-byte ip address and 2 byte port.
     */
    public byte [] encodePayload() {
        byte [] buf = new byte[7];
        buf[0] = _confCode;
        buf[1] = _address[0];
        buf[2] = _address[1];
        buf[3] = _address[2];
        buf[4] = _address[3];
        NetworkByteOrder.htons((short)_port, buf, 5);
        return buf;
    }

    /**
     * Decodes from the given byte buffer and returns an AuthConfirm.
     * @param buf
     * @throws CodecException
     * @return new AuthConfirm
     */
    public static AuthConfirm decodePayload(byte [] buf) throws CodecException {
        if (buf.length < 7) {
            throw new CodecException("invalid payload length");
        }
        byte confCode = buf[0];
        byte [] ip = new byte[4];
        ip[0] = buf[1];
        ip[1] = buf[2];
        ip[2] = buf[3];
        ip[3] = buf[4];
        short portS = NetworkByteOrder.ntohs(buf, 5);
        int port = UnsignedShort.toInt(portS);
        return new AuthConfirm(confCode, ip, port);
    }
    
    public static String ipToString(byte [] address) {
    	StringBuffer buf = new StringBuffer();
    	buf.append(UnsignedByte.toInt(address[0])).append(".");
    	buf.append(UnsignedByte.toInt(address[1])).append(".");
    	buf.append(UnsignedByte.toInt(address[2])).append(".");
    	buf.append(UnsignedByte.toInt(address[3]));
    	return buf.toString();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        buf.append("confCode=0x");
        buf.append(HexUtils.byteToHex(_confCode));
        buf.append("(").append(descCode(_confCode)).append(")");
        buf.append(",redirectAddress=");
        buf.append(ipToString(_address));
        buf.append(",redirectPort=").append(_port);
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AuthConfirm other = (AuthConfirm)obj;
        if (_confCode != other._confCode) return false;
        if (!Arrays.equals(_address, other._address)) return false;
        if (_port != other._port) return false;
        return true;
    }
}
