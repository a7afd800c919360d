package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

/**
 * Content Delete Message.
 *
 */
public class ContentDelete extends ProtocolMsg {
    private final short _contentID;

    /**
     * Creates instance with a content id to delete.
     * @param contentID
     */
    public ContentDelete(short contentID) {
        _contentID = contentID;
    }
    
    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.ContentDelete;
    }

    /**
     * Returns the content id to be deleted.
     * @return 16-bit contentID
     */
    public short getContentID() {
        return _contentID;
    }

    /**
     * Encodes the contentID as a 2 byte long sign-protocol payload.
     */
    public byte [] encodePayload() {
        byte [] buf = new byte[2];
        buf[0] = (byte)((_contentID & 0xff00) >> 8);
        buf[1] = (byte)(_contentID & 0xff);
        return buf;
    }

    /**
     * Decodes an incoming byte buffer into a ContentDelete.
     * @param buf
     * @throws CodecException
     */
    public static ContentDelete decodePayload(byte [] buf) throws CodecException {
        if (buf.length < 2) {
            throw new CodecException("invalid payload length");
        }
        short contentID = (short)(
                ((buf[0] << 8) & 0x00ff00) | (buf[1] & 0xff));
        return new ContentDelete(contentID);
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
        ContentDelete other = (ContentDelete)obj;
        if (_contentID != other._contentID) return false;
        return true;
    }
}
