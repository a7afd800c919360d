/*
 * Carries a channel byte and a chunk ID as a two-byte message body. encodePayload writes them in
 * that order, and decodePayload reads them back from the first two bytes and ignores any extra
 * bytes. equals compares both fields.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * ID x2A Content Query 
 */
public class ContentQuery extends ProtocolMsg {
	private final byte _channel;
	private final byte _chunkID;
	public static final int CHUNK_SIZE     = 128;
	

	public ContentQuery(byte channel, byte chunkID) {
		_channel = channel;
		_chunkID = chunkID;
	}

	public byte getType() {
		return MsgTypes.ContentQuery;
	}

	public byte getChunkId() {
		return _chunkID;
	}

	public byte getChannel() {
		return _channel;
	}

	public byte[] encodePayload() {
		byte[] bArray = new byte[2];
		bArray[0] = _channel;
		bArray[1] = _chunkID;
		return bArray;
	}

	public static ContentQuery decodePayload(byte[] buf) 
		throws CodecException 
	{
		// Fewer than two bytes cannot hold both fields, so the input is rejected with
		// CodecException.
		if (buf == null || buf.length < 2) {
			throw new CodecException("invalid payload length");
		}

		return new ContentQuery(buf[0], buf[1]);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		buf.append(": QueryChannel=0x");
		buf.append(HexUtils.byteToHex(_channel));
		// The chunk ID prints as a signed decimal byte, so values above 127 show as negative.
		buf.append(",ChunkID=")
			.append(_chunkID);
		return buf.toString();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		ContentQuery q = (ContentQuery)obj;
		if (_channel != q._channel) {
			return false;
		}
		if (_chunkID != q._chunkID) {
			return false;
		}
		return true;
	}
}
