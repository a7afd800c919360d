package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.Compare;
import com.melvora.signprotocol.HexUtils;

/** 
 * StopCfg represents the configuration of a Stop, which includes the stop's title, phoneme, and 
 * optional zero countdown message, route tag and sound information. 
 */
public class StopCfg extends ProtocolMsg {
    private final byte _stopId;
    private final String _title;
    private final String _phoneme;
    private final String _routeTag;
    private final String _sndmd5;
    private final String _sndurl;
    private final String _zeroCountdownMsg;
    /* Default zero countdown message. */
    private static final String DEF_ZERO_COUNTDOWN_MSG = "Arriving";

    /**
     * Instantiate a StopCfg message.
     * 
     * @param s the id of the stop configured.
     * @param t the title of the stop displayed in the sign's first line, trimmed to length by sign.
     * @param p the phoneme (pronounciation) of the stop trimmed to length by sign.
     * @param z the zero countdown message of the stop trimmed to length by sign.
     * @param rt the routeTag of the stop trimmed to length by sign.
     * @param md5 the MD5 checksum of the stop sound.
     * @param sndurl the URL of the sound on a webserver.
     */
    public StopCfg(byte s, String t, String p, String z, String rt, String md5, String sndurl) {
        this._stopId = s;
        this._title = t;
        this._phoneme = p;
        this._routeTag = rt;
        this._zeroCountdownMsg = z;
        this._sndmd5 = md5;
        this._sndurl = sndurl;
    }
    
    @Override public byte getType() {
        return MsgTypes.StopCfg;
    }

    /** getStopID() returns the ID of the stop configured. */
    public byte getStopID() {
        return _stopId;
    }
    
    /** getTitle() returns the stop's title. */
    public String getTitle() {
        return _title;
    }
    
    /** getPhoneme() returns the stop's pronounciation. */
    public String getPhoneme() {
        return _phoneme;
    }

    /** getRouteTag() returns the routeTag of the stop. */
    public String getRouteTag() {
        return _routeTag;
    }

    /** getSoundMD5() returns the MD5 checksum of the stop's sound. */
    public String getSoundMD5() {
        return _sndmd5;
    }

    /** getSoundURL() returns the URL of the stop's sound on a webserver. */
    public String getSoundURL() {
        return _sndurl;
    }
    
    /** 
     * getZeroCountdownMsg() returns the message to be displayed at zero countdown, or the default
     * message if not set.
     */
    public String getZeroCountdownMsg() {
        if (_zeroCountdownMsg == null) {
            return DEF_ZERO_COUNTDOWN_MSG;
        }
        return _zeroCountdownMsg;
    }

    @Override public byte[] encodePayload() {
        byte[] titleBytes = ContentMsg.encodeLatinString(_title);
        byte[] phonemeBytes = ContentMsg.encodeLatinString(_phoneme);
        byte[] zeroCountBytes = ContentMsg.encodeLatinString(_zeroCountdownMsg);
        byte[] tagBytes = ContentMsg.encodeLatinString(_routeTag);
        byte[] md5Bytes = ContentMsg.encodeLatinString(_sndmd5);  
        byte[] urlBytes = ContentMsg.encodeLatinString(_sndurl);  

        int titleLen = (titleBytes == null) ? 0 : titleBytes.length;      
        int phonemeLen = (phonemeBytes == null) ? 0 : phonemeBytes.length;      
        int zeroMsgLen = 0;
        int tagLen = (tagBytes == null) ? 0 : tagBytes.length;      
        int md5Len = (md5Bytes == null) ? 0 : md5Bytes.length;      
        int urlLen = (urlBytes == null) ? 0 : urlBytes.length;      
        int totalLen = 1 + 1 + 1 + titleLen + phonemeLen;
        
        if (_zeroCountdownMsg != null) {
            zeroMsgLen = _zeroCountdownMsg.length();      
            totalLen += 1 + zeroMsgLen;
        }
        
        if (_routeTag != null) {
            tagLen = _routeTag.length();      
            totalLen += 1 + tagLen;            
        }  
        
        if (_sndmd5 != null) {
        	md5Len = _sndmd5.length();      
            totalLen += 1 + md5Len;    
        }
        
        if (_sndurl != null) {
        	urlLen = _sndurl.length();      
            totalLen += 1 + urlLen;    
        }
   
        byte[] b = new byte[totalLen]; 
        int offset = 0;
        int index = 0;
        b[index++] = _stopId;
        b[index++] = (byte)(0xFF & titleLen);
        b[index++] = (byte)(0xFF & phonemeLen);
                
        for (int i=0; i < titleLen; i++) {
            b[index+i] = titleBytes[i];
        }
        
        index += titleLen;
        for (int i=0; i < phonemeLen; i++) {
            b[index+i] = phonemeBytes[i];
        }
        
        if (zeroCountBytes != null) { 
            offset = 3 + titleLen + phonemeLen;
            b[offset] = (byte)(0xFF & zeroMsgLen);

            offset = 3 + titleLen + phonemeLen + 1;
            for (int i=0; i < zeroMsgLen; i++) {
                b[offset+i] = zeroCountBytes[i];
            }            
        }
        
        if (tagBytes != null) { 
            offset = 4 + titleLen + phonemeLen + zeroMsgLen;
            b[offset]  = (byte)(0xFF & tagLen);
    
            offset += 1;
            for (int i=0; i < tagLen; i++) {
                b[offset+i] = tagBytes[i];
            }   
            
        }
        
        if (md5Bytes != null) {
        	offset = 5 + titleLen + phonemeLen + zeroMsgLen + tagLen;
        	b[offset]  = (byte)(0xFF & md5Len);
        	offset += 1;
        	for (int i=0; i < md5Len; i++) {
                b[offset+i] = md5Bytes[i];
            }
        }
        
        if (urlBytes != null) {
        	offset = 6 + titleLen + phonemeLen + zeroMsgLen + tagLen + md5Len;
        	b[offset]  = (byte)(0xFF & urlLen);
        	offset += 1;
        	for (int i=0; i < urlLen; i++) {
                b[offset+i] = urlBytes[i];
            }
        }
 
        return b;
    }

    /** decodePayload decodes a StopCfg from a byte array buffer. */
    public static StopCfg decodePayload(byte[] buf) throws CodecException {
        if (buf == null || buf.length < 3) {
            throw new CodecException("invalid payload");
        }
        byte id = buf[0];
        int tLen = buf[1] & 0xFF;
        int pLen = buf[2] & 0xFF;
        byte titleBytes[] = new byte[tLen];
        byte phonemeBytes[] = new byte[pLen];

        int reqLength = 3 + tLen + pLen;
        if (buf.length < reqLength) {
            throw new CodecException("invalid payload: code chunk not " +
                                     "long enough.  buflen must be: " +
                                     reqLength);
        }

        /* Optional zero countdown message field */
        int zLen = -1;
        if (buf.length > reqLength) {
            zLen = buf[reqLength] & 0xFF;
            int expectedLen = reqLength + 1 + zLen;
            if (buf.length < expectedLen) {
                throw new CodecException("invalid payload: code " +
                                         "chunk not long enough for new field.  buflen " +
                                         "must be: " + expectedLen);
            }
        }

        /* Optional route tag field */
        int rtLen = -1;
        if (buf.length > reqLength + 1 + zLen) {
            rtLen = buf[reqLength + 1 + zLen] & 0xFF;

            int expectedLen = reqLength + 1 + zLen + rtLen + 1;
            if (buf.length < expectedLen) {
                throw new CodecException("invalid payload: code " +
                                         "chunk not long enough for new field.  buflen " +
                                         "must be: " + expectedLen);
            }
        }

        /* Optional sound MD5 field */
        int md5Len = -1;
        if (buf.length > reqLength + 1 + zLen + rtLen + 1) {
            md5Len = buf[reqLength + 1 + zLen + rtLen + 1] & 0xFF;

            int expectedLen = reqLength + 1 + zLen + rtLen + 1 + md5Len + 1;
            if (buf.length < expectedLen) {
                throw new CodecException("invalid payload: code " +
                                         "chunk not long enough for new field.  buflen " +
                                         "must be: " + expectedLen);
            }
        }

        /* Optional sound URL field */
        int urlLen = -1;
        if (buf.length > reqLength + 1 + zLen + rtLen + 1 + md5Len + 1) {
            urlLen = buf[reqLength + 1 + zLen + rtLen + 1 + md5Len + 1] & 0xFF;

            int expectedLen = reqLength + 1 + zLen + rtLen + 1 + md5Len + 1 + urlLen + 1;
            if (buf.length < expectedLen) {
                throw new CodecException("invalid payload: code " +
                                         "chunk not long enough for new field.  buflen " +
                                         "must be: " + expectedLen);
            }
        }


        int index = 3;
        for (int i=0; i<tLen; i++) {
            titleBytes[i] = buf[index + i];
        }
        String titleStr = ContentMsg.decodeLatinString(titleBytes, 0, titleBytes.length);

        index += tLen;
        for (int i=0; i<pLen; i++) {
            phonemeBytes[i] = buf[index+i];
        }
        String phonemeStr = ContentMsg.decodeLatinString(phonemeBytes, 0, phonemeBytes.length);
        String zeroMsgStr = null;

        if (zLen >= 0) {
            byte[] zeroMsgBytes = new byte[zLen];
            index = 3 + tLen + pLen + 1;
            for (int i=0; i<zLen; i++) {
                zeroMsgBytes[i] = buf[index+i];
            }	
            zeroMsgStr = ContentMsg.decodeLatinString(zeroMsgBytes, 0, zeroMsgBytes.length);
        }

        String tagStr = (rtLen == -1) ? null : "";
        if (rtLen > 0) {
            byte [] tagBytes = new byte[rtLen];
            index = 3 + tLen + pLen + 1 + zLen + 1;
            for (int i=0; i<rtLen; i++) {
                tagBytes[i] = buf[index+i];
            }		        
            tagStr = ContentMsg.decodeLatinString(tagBytes, 0, tagBytes.length);
        }
        
        String md5Str = (md5Len == -1) ? null : "";
        if (md5Len > 0) {
            byte [] md5Bytes = new byte[md5Len];
            index = 3 + tLen + pLen + 1 + zLen + 1 + rtLen + 1;
            for (int i=0; i<md5Len; i++) {
                md5Bytes[i] = buf[index+i];
            }		        
            md5Str = ContentMsg.decodeLatinString(md5Bytes, 0, md5Bytes.length);
        }
        
        String urlStr = (urlLen == -1) ? null : "";
        if (urlLen > 0) {
        	byte [] urlBytes = new byte[urlLen];
            index = 3 + tLen + pLen + 1 + zLen + 1 + rtLen + 1 + md5Len + 1;
            for (int i=0; i<urlLen; i++) {
                urlBytes[i] = buf[index+i];
            }		        
            urlStr = ContentMsg.decodeLatinString(urlBytes, 0, urlBytes.length);
        }
        
        return new StopCfg(id, titleStr, phonemeStr, zeroMsgStr, tagStr, md5Str, urlStr);
    }

    /**
     * Append a simple string prefix to the provided String key.
     * @param key key to prefix, such as a route tag
     */
    public static String appendSimpleHeader(String key) {
        return "r_" + key;
    }
    
    @Override public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": StopID=0x");
        buf.append(HexUtils.byteToHex(_stopId));
        buf.append(",Title=").append(_title);
        buf.append(",Phoneme=").append(_phoneme);
        buf.append(",ZeroCountdownMsg=");
        buf.append(_zeroCountdownMsg);
        buf.append(",RouteTag=");
        buf.append(_routeTag);
        buf.append(",SoundMD5=");
        buf.append(_sndmd5);
        buf.append(",SoundURL=");
        buf.append(_sndurl);

        return buf.toString();
    }
    
    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null ||
            obj.getClass() != this.getClass()) {
            return false;
        }
        StopCfg c = (StopCfg) obj;
        if (_stopId != c._stopId) {
            return false;
        }
        if (!Compare.equals(_title, c._title)) {
            return false;
        }
        if (!Compare.equals(_phoneme, c._phoneme)) {
            return false;
        }
        if (!Compare.equals(_zeroCountdownMsg, 
                         c._zeroCountdownMsg)) {
            return false;
        }
        if (!Compare.equals(_routeTag, 
                         c._routeTag)) {
            return false;
        }
        if (!Compare.equals(_sndurl, 
                        c._sndurl)) {
        	return false;
        }
        if (!Compare.equals(_sndmd5, 
                        c._sndmd5)) {
        	return false;
        }
        return true;
    }
}
