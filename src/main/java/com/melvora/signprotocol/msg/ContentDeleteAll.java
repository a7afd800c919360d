package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

/**
 * Delete all content, either on one channel or on all channels.
 */
public class ContentDeleteAll extends ProtocolMsg {
    private final boolean _deleteAll;
    private final byte _channelID;
    
    /**
     * Creates instance when only one channel is to be deleted.
     * @param channelID
     */
    public ContentDeleteAll(byte channelID) {
        _deleteAll = false;
        _channelID = channelID;
    }
    
    /**
     * Creates instance where all channels are to be deleted.
     */
    public ContentDeleteAll() {
        _deleteAll = true;
        _channelID = 0;
    }

    /**
     * Creates instance with all parameters; used when decoding.
     * @param deleteAll
     * @param channelID
     */
    ContentDeleteAll(boolean deleteAll, byte channelID) {
		_deleteAll = deleteAll;
		_channelID = channelID;
	}
    
    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.ContentDeleteAll;
    }

    /**
     * Returns the channel or null if deleting all.
     * @return channel ID or null
     */
    public Byte getChannel() {
        if (_deleteAll) return null;
        return new Byte(_channelID);
    }

    /**
     * Encodes payload with ControlBits and AffectedChannel bytes.
     */
    public byte [] encodePayload() {
        byte [] buf = new byte[2];
        buf[0] = _deleteAll ? (byte)1 : (byte)0;
        buf[1] = _channelID;
        
        return buf;
    }

    /**
     * Decodes incoming byte buffer into a ContentDeleteAll.
     * @param buf must contain at least 2 bytes
     * @throws CodecException
     */
    public static ContentDeleteAll decodePayload(byte [] buf) throws CodecException {
        if (buf.length < 2) {
            throw new CodecException("invalid payload length");
        }
        byte controlBits = buf[0];
        boolean deleteAll = (controlBits & 0x01) == 1;
        byte channelID = buf[1];
        return new ContentDeleteAll(deleteAll, channelID);
    }

    public String toString() {
        return new StringBuffer().append(super.toString())
        	.append(": DeleteAll=").append(_deleteAll)
            .append(",ChannelID=").append(_channelID)
            .toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ContentDeleteAll other = (ContentDeleteAll)obj;
        if (_deleteAll != other._deleteAll) return false;
        if (_channelID != other._channelID) return false;
        
        return true;
    }
}
