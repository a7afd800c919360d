package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Indicates that sign experienced a problem updating firmware, OR
 * that server wants firmware on this sign upgraded.
 * 
 *  Payload:
 *  Reason field is used to differentiate between problem-reports and "please-upgrade" notices.
 * 	Currently recognized values for this field:
 *	RequestFirmware.REASON_BAD_APP_CRC    = 0x01;     	// indicates sender experienced a problem at this update request
 *	RequestFirmware.REASON_SERVER_ORDER = 0x02;			// indicates server simply wants to update this sign
 */

public class RequestFirmware extends ProtocolMsg
{
	private final byte _reason;
	
	// Example uses of the payload:
	public final static byte REASON_BAD_APP_CRC = 0x01;
	public final static byte REASON_SERVER_ORDER = 0x02;	// force-update by server

	public byte getType() {return MsgTypes.RequestFirmware;}
	
	public RequestFirmware(byte reason) {
		_reason = reason;
	}

	public byte getReason() {return _reason;}
	public String getReasonStr() {
		switch(_reason) {
		case REASON_BAD_APP_CRC:
			return "Bad application CRC";
		case REASON_SERVER_ORDER:
			return "Server ordered";
		default:
			return "Unknown reason: " + _reason;
		}
	}
	
	public byte[] encodePayload() {
		byte[] bArray = new byte[1];
		bArray[0] = _reason;
		return bArray;
	}

	public static RequestFirmware decodePayload(byte[] buf) throws CodecException {
		if (buf == null || buf.length < 1) {
			throw new CodecException("invalid payload length");
		}
		return new RequestFirmware(buf[0]);
	}

	public String toString() {
		return super.toString() + ": Reason=0x" + HexUtils.byteToHex(_reason) + ":" + getReasonStr();
	}


	public boolean equals(Object obj) {
		//sanity checks
		if (obj == this) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != getClass()))
			return false;
		RequestFirmware r = (RequestFirmware)obj;

		// Compare member variables:
		if (_reason != r._reason)
			return false;
		return true;
	}

}
