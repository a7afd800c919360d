/*
 * Wraps a loader version string as a protocol message whose payload is the string's bytes with no
 * length prefix. A null or empty version encodes to an empty payload, and an empty payload decodes
 * back to a null version. Decoding stops at the first zero byte, so trailing zero padding is
 * dropped.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

public class CustomLoaderVersion extends ProtocolMsg {
    private final String _version;

    public CustomLoaderVersion(String version) {
        _version = version;
    }

    public byte getType() {
        return MsgTypes.CustomLoaderVersion;
    }

    public String getVersion() {
        return _version;
    }

    public byte[] encodePayload() {
        if (_version == null || _version.length() == 0) {
            return new byte[0];
        }
        // Uses the platform default charset, the same one the String constructor in decodePayload
        // uses.
        return _version.getBytes();
    }

    public static CustomLoaderVersion decodePayload(byte[] buf) throws CodecException {
        String version = null;

        if (buf == null || buf.length == 0) {
            // An empty payload yields null, not an empty string, so a version of "" comes back as
            // null after a round trip.
            version = null;
        } else {
            // Truncate at the first 0x00
            int length = buf.length;
            for (int i=0; i < buf.length; i++) {
                if (buf[i] == 0x00) {
                    // For a five-byte buffer whose fourth byte is 0x00, length becomes 3; with no
                    // zero byte the whole buffer is used.
                    length = i;
                    break;
                }
            }
            version = new String(buf, 0, length);
        }

        return new CustomLoaderVersion(version);
    }

    public String toString() {
        return new StringBuffer()
                .append(super.toString())
                .append(": Version=").append(_version)
                .toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        CustomLoaderVersion c = (CustomLoaderVersion)obj;

        if (_version == null) {
            if (c._version != null) {
                return false;
            }
        } else if (!_version.equals(c._version)) {
            return false;
        }

        return true;
    }
}
