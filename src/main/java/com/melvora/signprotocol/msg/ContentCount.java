package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Content Count Message
 *
 */
public class ContentCount extends ProtocolMsg {
    private final short _contentID;

    /**
     * Creates instance with one short payload.
     * @param contentID
     */
    public ContentCount(short contentID) {
        _contentID = contentID;
    }

    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.ContentCount;
    }

    /**
     * Returns the 16-bit contentID.
     * @return content id
     */
    public short getContentID() {
        return _contentID;
    }

    /**
     * Encodes the 2-byte payload containing {@link #getContentID()}.
     */
    public byte [] encodePayload() {
        byte [] buf = new byte[2];
        buf[0] = (byte)((_contentID & 0xff00) >> 8);
        buf[1] = (byte)(_contentID & 0xff);
        return buf;
    }

    /**
     * Decodes 2-byte buffer into a ContentCount instance.
     * @param buf must be at least 2 bytes
     * @return a new content count
     * @throws CodecException
     */
    public static ContentCount decodePayload(byte [] buf) throws CodecException {
        if (buf.length < 2) {
            throw new CodecException("invalid payload length");
        }
        short contentID = (short)(
                ((buf[0] << 8) & 0x00ff00) | (buf[1] & 0xff));
        return new ContentCount(contentID);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        buf.append("ContentID=0x");
        buf.append(HexUtils.shortToHex(_contentID));
        buf.append("(").append(_contentID).append(")");
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ContentCount other = (ContentCount)obj;
        if (_contentID != other._contentID) return false;
        return true;
    }
}
