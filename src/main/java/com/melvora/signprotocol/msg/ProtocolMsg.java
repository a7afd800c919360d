package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.Codec;

public abstract class ProtocolMsg {

	/**
	 * Return a string representation of the message type.
	 * @return string type name
	 */
	public String getName() {
		byte type = getType();
		return MsgTypes.getMessageName(type);
	}

	public abstract byte getType();

	/**
	 * Encode the complete message, as it would appear in the encoded packet.
	 * @return encoded message
	 */
	public final byte[] encode() {return Codec.encode(this);}

	/**
	 * Encode the payload portion only (message type and length bytes are not included).
	 * Sub-classes with a payload override this.
	 * @return encoded contents
	 */
	public byte[] encodePayload() {return null;}

	/**
	 * override standard JAVA method
	 */
	public abstract boolean equals(Object obj);

	/**
	 * Print the name of the class of the message...override to show more info
	 */
	public String toString() {
		return MsgTypes.getMessageName(getType());
	}

}
