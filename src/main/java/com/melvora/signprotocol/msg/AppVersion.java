package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

/**
 * App Version Message.
 * Older clients use one combined version/date string. Newer clients use
 * a separate version string and protocol version string.
 */
public class AppVersion extends ProtocolMsg {
    private final String _version;
    private final String _protocolVersion;
    private final String _dateTime;
    private final String _optData;

    private static final String APP_VERSION_PREFIX = "App version ";
    private static final String COMPILED_PREFIX = ";Compiled ";

    /**
     * Creates instance with an app version, date time and optional data
     * for older clients.
     * @param version
     * @param dateTime
     * @param optData
     */
    public AppVersion(String version, String dateTime, String optData) {
        _version = version == null ? "" : version;
        _dateTime = dateTime == null ? "" : dateTime;
        _optData = optData == null ? "" : optData;
        _protocolVersion = "";
    }

    /**
     * Creates message for newer clients with a version string
     * and a protocol version string.
     * @param version
     * @param protocolVersion
     */
    public AppVersion(String version, String protocolVersion) {
    	_version = version == null ? "" : version;
    	_protocolVersion = protocolVersion == null ? "" : protocolVersion;
    	_optData = ""; 
    	_dateTime = "";
    }

    /**
     * Returns the message type constant.
     */
    public byte getType() {
        return MsgTypes.AppVersion;
    }

    /**
     * Returns the app version.
     * Always returns a non-null string.
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Returns protocol version.
     * @return protocol version
     */
    public String getProtocolVersion() {
    	return _protocolVersion;
    }

    /**
     * Returns the build date and time.
     * <p>
     * Always returns a non-null string, but may be empty.
     * @return build date/time
     */
    public String getDateTime() {
        return _dateTime;
    }

    /**
     * Returns the variable length string.
     */
    public byte[] encodePayload() {
    	String version = null;
    	if (!_protocolVersion.equals("")) {
    		version = new StringBuffer().append(_version).append("\r\n").
    			append(_protocolVersion).toString();
    	} else {
    		version = new StringBuffer().
    			append(APP_VERSION_PREFIX).
    			append(_version).
    			append(COMPILED_PREFIX).
    			append(_dateTime).
    			append("\r\n").
    			append(_optData).toString();
    	}
        return version.getBytes();
    }

    /**
     * Decodes and returns this version message from the payload.
     * @param buf
     * @throws CodecException
     */
    public static AppVersion decodePayload(byte[] buf) throws CodecException {
        String versionStr = new String(buf);
        try {
            /*
             * String is in one of the following formats:
             *      App version <version>;Compiled <dateTime><crlf><optData>
             * or
             *      <version><crlf><protocolVersion>
             * Some fields may be missing.
             */
            
            /*
             * Break into the components by looking for CRLFs
             */
            String crlf = "\r\n";
            int idx = versionStr.indexOf(crlf);
            String versionAndDate = (idx == -1) ? 
                    versionStr : versionStr.substring(0, idx);
            String optData = (idx == -1) ? 
                    "" : versionStr.substring(idx+crlf.length());

            /* 
             * Split version string from compiled date by looking for the
             * string ";Compiled".
             */
            idx = versionAndDate.indexOf(COMPILED_PREFIX);
            String fullVersion = (idx == -1) ? 
                    versionAndDate : versionAndDate.substring(0, idx);
            String dateTime = (idx == -1) ?
                    "" : versionAndDate.substring(idx + COMPILED_PREFIX.length());
            
            String version = fullVersion;          
            idx = fullVersion.indexOf(APP_VERSION_PREFIX);
            /*
             * If missing "App version " prefix, we have a protocol string, 
             * and not a version string.
             */
            if (idx != -1) {
                version = fullVersion.substring(idx + APP_VERSION_PREFIX.length());
                return new AppVersion(version, dateTime, optData);
            } else {
                return new AppVersion(version, optData);
            }
        } catch (IndexOutOfBoundsException e) {
            throw new CodecException(
            	"Unexpected problem parsing version: " + e);
        }
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": Version=").append(_version);
        buf.append(",ProtocolVersion=").append(_protocolVersion);
        buf.append(",Compiled=").append(_dateTime);
        buf.append(",OptData=").append(_optData);
        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AppVersion other = (AppVersion)obj;
        if (!_version.equals(other._version)) return false;
        if (!_dateTime.equals(other._dateTime)) return false;
        if (!_optData.equals(other._optData)) return false;
        if (!_protocolVersion.equals(other._protocolVersion)) return false;
        return true;
    }
}
