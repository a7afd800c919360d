/*
 * Builds, encodes and parses a content message: a 9-byte header (big-endian content ID, channel,
 * flag byte, big-endian booking ID and priority, payload count) followed by typed sub-payloads.
 * The full constructor encodes each string as ISO-8859-1 and wraps it with createContentPayload
 * into a type byte, a two-byte length and the data. Any part left out is stored as an empty array.
 * encodePayload writes the header and concatenates the wrapped parts. decodePayload walks the
 * parts by type and passes the decoded values back through the same constructor, so its checks and
 * defaults also apply to parsed input, and the getters strip the 3-byte prefix again.
 */
package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * ID x20 Content Payload
 */
public class ContentMsg extends ProtocolMsg {
	private final short _contentID;
	private final byte  _contentChannel;
	private final boolean _countImpressions;
	private final boolean _displayIndefinitely;
	private final short _bookingID;
	private final short _priority;

	/**
	 * Each payload array holds the wrapped form (type, length high, length low, data) or is empty
	 * when that part is absent; encodePayload counts only the non-empty ones.
	 */
	private final byte[] _textPayload;
	private final byte[] _phonemePayload;
	private final byte[] _soundURLPayload;
	private final byte[] _soundCheckPayload;
	private final byte[] _routeTagsPayload;
	private final byte[] _bitmapPayload;

	/**
	 * These are the channel values that descContentChannel names.
	 */
	public static final byte  MSG_CHANNEL             = 0x00;
	public static final byte  AD_CHANNEL              = 0x01;
	public static final byte  CLOCK_MSG_CHANNEL       = 0x02;

	public static final short PRIORITY_CRITICAL = (short)1;
	public static final short PRIORITY_HIGH     = (short)3;
	public static final short PRIORITY_NORMAL   = (short)5;
	public static final short PRIORITY_LOW      = (short)7;

	/**
	 * Checked against the character count of the text in the constructor, before encoding.
	 */
	public static final int TEXT_MAX_LEN = 255;

	public static final byte  QUERY_ALL_MSG_CHANNEL   = (byte)0xFF;

	/**
	 * The type byte goes first in each wrapped payload and is matched by the switch in
	 * decodePayload.
	 */
	static final byte  TEXT_PAYLOAD        = (byte)0x00;
	static final byte  PHONEME_PAYLOAD     = (byte)0x01;
	static final byte  BITMAP_PAYLOAD      = (byte)0x02;
	static final byte  SOUNDURL_PAYLOAD    = (byte)0x03;
	static final byte  SOUNDCHECK_PAYLOAD  = (byte)0x04;
	static final byte  ROUTES_PAYLOAD      = (byte)0x05;

	public static final String ENCODING = "ISO-8859-1";


	public ContentMsg(short contentID,
					  byte contentChannel,
					  String text,
					  String phoneme,
					  byte[] bitmap,
					  boolean countImpressions,
					  boolean displayIndefinitely,
					  short bookingID,
					  short priority)
			throws CodecException
	{
		// The empty routeTags string still produces no route-tags payload, because encoding ""
		// gives a zero-length buffer and createContentPayload returns an empty array for that.
		this(contentID, contentChannel, text, phoneme, null, null, "",  bitmap, countImpressions, displayIndefinitely, bookingID, priority);
	}

	public ContentMsg(short contentID,
					  byte contentChannel,
					  String text,
					  String phoneme,
					  String soundURL,
					  String soundCheck,
					  String routeTags,
					  byte[] bitmap,
					  boolean countImpressions,
					  boolean displayIndefinitely,
					  short bookingID,
					  short priority)
			throws CodecException
	{
		_contentID        = contentID;
		_contentChannel   = contentChannel;
		_countImpressions = countImpressions;
		_displayIndefinitely = displayIndefinitely;
		_bookingID        = bookingID;
		_priority         = priority;
		// Null or empty text becomes a single space, so every constructed message has a text
		// payload and encodePayload counts at least one payload.
		if (text == null || text.equals("")){
			text = " ";
		}
		// decodePayload also reaches this check, so a parsed text over 255 characters raises
		// CodecException.
		if (text.length() > TEXT_MAX_LEN){
			String msg = "Message length (" + text.length() + ") exceeds max length of " + TEXT_MAX_LEN;
			throw new CodecException(msg);
		}
		byte[] textBuf = encodeLatinString(text);
		_textPayload = createContentPayload(TEXT_PAYLOAD, textBuf);

		// Phoneme and sound URL are skipped when null or empty. Sound checksum and route tags
		// below test only null, but an empty string there also ends up empty, because
		// createContentPayload returns an empty array for a zero-length buffer.
		if (phoneme != null && !phoneme.equals("")) {
			byte[] phonemeBuf = encodeLatinString(phoneme);
			_phonemePayload = createContentPayload(PHONEME_PAYLOAD, phonemeBuf);
		} else {
			_phonemePayload = new byte[0];
		}

		if (soundURL != null && !soundURL.equals("")) {
			byte[] soundURLBuf = encodeLatinString(soundURL);
			_soundURLPayload = createContentPayload(SOUNDURL_PAYLOAD, soundURLBuf);
		} else {
			_soundURLPayload = new byte[0];
		}

		if (soundCheck == null){
			_soundCheckPayload = new byte[0];
		} else {
			byte[] soundCheckBuf = encodeLatinString(soundCheck);
			_soundCheckPayload = createContentPayload(SOUNDCHECK_PAYLOAD, soundCheckBuf);
		}

		if (routeTags == null){
			_routeTagsPayload = new byte[0];
		} else {
			byte[] routeTagsBuf = encodeLatinString(routeTags);
			_routeTagsPayload = createContentPayload(ROUTES_PAYLOAD, routeTagsBuf);
		}


		// The bitmap is wrapped as raw bytes with no text encoding.
		if (bitmap == null || bitmap.length == 0) {
			_bitmapPayload = new byte[0];
		} else {
			_bitmapPayload = createContentPayload(BITMAP_PAYLOAD, bitmap);
		}
	}

	/** Encode the buffer as a content payload for the sign. */
	byte[] createContentPayload(byte type, byte[] buf)
			throws CodecException
	{
		// An empty array marks the part as absent, instead of a header with length zero.
		if (buf == null || buf.length == 0) {
			return new byte[0];
		}
		// The length field is two bytes, so anything above 65535 bytes differs from its low 16
		// bits and is rejected; e.g. 300 bytes gives 0x01 and 0x2C as the length bytes.
		int trunclen = buf.length & 0xFFFF;
		if (buf.length != trunclen) {
			throw new CodecException("content payload too large");
		}
		byte[] newBuf = new byte[3 + trunclen];
		newBuf[0] = type;
		newBuf[1] = (byte)((trunclen & 0x0000FF00) >> 8);
		newBuf[2] = (byte)((trunclen & 0x000000FF));

		for (int i = 0; i < trunclen; i++) {
			newBuf[3 + i] = buf[i];
		}

		return newBuf;
	}

	public String getTextPayload(){
		if (_textPayload == null){
			return null;
		}
		// First 3 bytes: Message Type, plus byte count
		int len = _textPayload.length;
		// A constructed message always has at least 4 bytes here, so this guard only covers an
		// array shorter than the 3-byte prefix.
		if (len < 3) {
			return "";
		}
		// Now, build and return text from byte. Offset 3 means start of text = 3 bytes in.
		return decodeLatinString(_textPayload, 3, len-3);
	}

	public String getPhonemePayload(){
		// Absent parts are stored as empty arrays and return null; a present part always has at
		// least one data byte after the prefix.
		if (_phonemePayload == null || _phonemePayload.length == 0){
			return null;
		}
		// First 3 bytes: Message Type, plus byte count
		int len = _phonemePayload.length;
		// Now, build and return text from byte. Offset 3 means start of text = 3 bytes in.
		return decodeLatinString(_phonemePayload, 3, len-3);
	}

	public String getSoundURLPayload(){
		if (_soundURLPayload == null || _soundURLPayload.length == 0){
			return null;
		}
		// First 3 bytes: Message Type, plus byte count
		int len = _soundURLPayload.length;
		// Now, build and return text from byte. Offset 3 means start of text = 3 bytes in.
		return decodeLatinString(_soundURLPayload, 3, len-3);
	}

	public String getRouteTagsPayload(){
		if (_routeTagsPayload == null || _routeTagsPayload.length == 0){
			return null;
		}
		// First 3 bytes: Message Type, plus byte count
		int len = _routeTagsPayload.length;
		// Now, build and return text from byte. Offset 3 means start of text = 3 bytes in.
		return decodeLatinString(_routeTagsPayload, 3, len-3);
	}

	/**
	 * Unlike the other getters, an absent sound checksum yields an empty string rather than null.
	 */
	public String getSoundChecksumPayload(){
		if (_soundCheckPayload == null || _soundCheckPayload.length == 0){
			return "";
		}
		// First 3 bytes: Message Type, plus byte count
		int len = _soundCheckPayload.length;
		// Now, build and return text from byte. Offset 3 means start of text = 3 bytes in.
		return decodeLatinString(_soundCheckPayload, 3, len-3);
	}

	public void setBitmapPayload(byte[] bitmap)
			throws CodecException
	{
		// NOT YET IMPLEMENTED.
	}

	public byte getType() {
		return MsgTypes.ContentMsg;
	}

	public short getContentID() {
		return _contentID;
	}

	public byte getContentChannel() {
		return _contentChannel;
	}

	public String getContentChannelDesc(){
		return descContentChannel(_contentChannel);
	}

	public boolean getCountImpressions(){
		return _countImpressions;
	}

	public short getPriority(){
		return _priority;
	}

	/**
	 * Total size is the 9 header bytes plus every wrapped part; e.g. the text "Hi" alone gives a
	 * 5-byte part and a 14-byte message with count 1.
	 */
	public byte[] encodePayload() {
		byte[] buf = new byte[_textPayload.length + _phonemePayload.length +
				_bitmapPayload.length + _soundCheckPayload.length + _routeTagsPayload.length +_soundURLPayload.length + 9];
		buf[0] = (byte)((_contentID      & 0x0000FF00) >> 8);
		buf[1] = (byte)((_contentID      & 0x000000FF));
		buf[2] = _contentChannel;
		// In the flag byte, bit 0x01 is count impressions and bit 0x02 is display indefinitely;
		// decodePayload tests the same bits.
		buf[3] = 0;
		if (_countImpressions) {
			buf[3] |= 0x01;
		}
		if (_displayIndefinitely) {
			buf[3] |= 0x02;
		}
		buf[4] = (byte)((_bookingID      & 0x0000FF00) >> 8);
		buf[5] = (byte)((_bookingID      & 0x000000FF));
		buf[6] = (byte)((_priority & 0x0000FF00) >> 8);
		buf[7] = (byte)((_priority & 0x000000FF));
		// At most six parts can be present, so the count fits in the single count byte.
		byte numPayloads = 0;
		if (_textPayload.length > 0) {
			numPayloads++;
		}
		if (_phonemePayload.length > 0) {
			numPayloads++;
		}
		if (_bitmapPayload.length > 0) {
			numPayloads++;
		}
		if (_soundURLPayload.length > 0) {
			numPayloads++;
		}
		if (_soundCheckPayload.length > 0) {
			numPayloads++;
		}
		if (_routeTagsPayload.length > 0) {
			numPayloads++;
		}
		buf[8] =  numPayloads;
		int count = 9;

		// Parts are written in the order text, phoneme, sound checksum, sound URL, bitmap, route
		// tags; the decoder dispatches on each type byte, so parsing does not rely on this order.
		for(int i = 0; i < _textPayload.length; i++) {
			buf[count++] = _textPayload[i];
		}
		for(int i = 0; i < _phonemePayload.length; i++) {
			buf[count++] = _phonemePayload[i];
		}
		for(int i = 0; i < _soundCheckPayload.length; i++) {
			buf[count++] = _soundCheckPayload[i];
		}
		for(int i = 0; i < _soundURLPayload.length; i++) {
			buf[count++] = _soundURLPayload[i];
		}
		for(int i = 0; i < _bitmapPayload.length; i++) {
			buf[count++] = _bitmapPayload[i];
		}
		for(int i = 0; i < _routeTagsPayload.length; i++) {
			buf[count++] = _routeTagsPayload[i];
		}

		return buf;
	}

	public static ContentMsg decodePayload(byte[] buf)
			throws CodecException
	{
		// We need header size of 9 bytes. (along with payloads which may add bytes)

		if (buf.length < 9) {
			throw new CodecException("invalid payload length");
		}
		// Masking with 0xFF00 and 0xFF undoes sign extension of the bytes; e.g. 0x12 and 0xFE give
		// 0x12FE, while without the low mask 0xFE would widen to 0xFFFFFFFE and overwrite the high
		// byte.
		short contentID   = (short)((buf[0] << 8) & 0xFF00 | (buf[1] & 0xFF));
		byte contentChannel = buf[2];
		boolean countImpressions = false;
		boolean displayIndefinitely = false;
		if ((buf[3] & 0x01) != 0) {
			countImpressions = true;
		}
		if (( buf[3] & 0x02) != 0) {
			displayIndefinitely = true;
		}
		short bookingID   = (short)((buf[4] << 8) & 0xFF00 | (buf[5] & 0xFF));
		short priority   = (short)((buf[6] << 8) & 0xFF00 | (buf[7] & 0xFF));

		// Now for the payload processing.
		int numPayloads = UnsignedByte.toInt(buf[8]);
		// Parsing of the typed parts starts right after the 9 header bytes.
		int count = 9;
		// Now, convert byte buffer into text message.
		// These will be null up front, so they will do double duty as nulls or default values.
		String msgText = null;
		String phonemeText = null;
		String soundURLText = null;
		String soundChecksum = null;
		String routeTags = null;
		byte[] bitmap = null;

		try {
			// Each part is read as a type byte, a big-endian length and that many data bytes. A
			// count or length that runs past the end of buf raises ArrayIndexOutOfBoundsException,
			// which is turned into CodecException below. Bytes after the last declared part are
			// ignored.
			for(int payloadNum = 0; payloadNum < numPayloads; payloadNum++) {
				byte type = buf[count++];
				byte lengthHi = buf[count++];
				byte lengthLo = buf[count++];
				int length = (((lengthHi << 8) & 0x0000FF00) | (lengthLo & 0x000000FF));

				byte[] payload = new byte[length];
				for (int i = 0; i < length; i++) {
					payload[i] = buf[count++];
				}
				// Now, send it off to our string decoder.
				switch(type) {
					case TEXT_PAYLOAD:
						msgText = decodeLatinString(payload, 0, payload.length);
						break;
					case PHONEME_PAYLOAD:
						phonemeText = decodeLatinString(payload, 0, payload.length);
						break;
					case BITMAP_PAYLOAD:
						// Bitmap bytes are kept as raw binary.
						bitmap = payload;
						break;
					case SOUNDURL_PAYLOAD:
						soundURLText = decodeLatinString(payload, 0, payload.length);
						break;
					case SOUNDCHECK_PAYLOAD:
						soundChecksum = decodeLatinString(payload, 0, payload.length);
						break;
					case ROUTES_PAYLOAD:
						routeTags = decodeLatinString(payload, 0, payload.length);
				}
			}

			// Now build our message.
			return new ContentMsg(contentID, contentChannel, msgText, phonemeText,  soundURLText, soundChecksum, routeTags, bitmap, countImpressions, displayIndefinitely, bookingID, priority);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new CodecException("Could not parse content payload incorrect buffer size: " + e);
		}
	}

	/**
	 * Maps channel bytes to labels for toString and getContentChannelDesc; any other value,
	 * including QUERY_ALL_MSG_CHANNEL, falls to the default.
	 */
	public static String descContentChannel(byte msgChannel){
		switch (msgChannel){
			case MSG_CHANNEL:
				return "Standard Text Message";
			case AD_CHANNEL:
				return "Advertising Message";
			case CLOCK_MSG_CHANNEL:
				return "Clock Message";
			default:
				return "Unknown message type";
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString()).append(": ");
		buf.append("ContentID=0x");
		buf.append(HexUtils.shortToHex(_contentID));
		buf.append("(").append(_contentID).append(")");
		buf.append(",ContentChannel=0x");
		buf.append(HexUtils.byteToHex(_contentChannel));
		buf.append("(").append(descContentChannel(_contentChannel)).append(")");
		buf.append(",CountImpressions=").append(_countImpressions);
		buf.append(",DisplayIndefinitely=").append(_displayIndefinitely);
		buf.append(",BookingID=0x");
		buf.append(HexUtils.shortToHex(_bookingID));
		buf.append(",Priority=0x");
		buf.append(HexUtils.shortToHex(_priority));
		buf.append(",TextPayload=");
		// These strings are built with the platform default charset, not ENCODING, and skip the
		// 3-byte prefix; absent parts print nothing after the label.
		if (_textPayload.length >= 3) {
			buf.append(new String(_textPayload, 3, _textPayload.length - 3));
		}
		buf.append(",PhonemePayload=");
		if (_phonemePayload.length >= 3){
			buf.append(new String(_phonemePayload, 3, _phonemePayload.length-3));
		}
		buf.append(",soundURLPayload=");
		if (_soundURLPayload.length >= 3){
			buf.append(new String(_soundURLPayload, 3, _soundURLPayload.length-3));
		}
		buf.append(",soundMD5Payload=");
		if (_soundCheckPayload.length >= 3){
			buf.append(new String(_soundCheckPayload, 3, _soundCheckPayload.length-3));
		}
		buf.append(",routeTagsPayload=");
		if (_routeTagsPayload.length >= 3){
			buf.append(new String(_routeTagsPayload, 3, _routeTagsPayload.length-3));
		}

		// The bitmap is printed as hex of the whole wrapped array, prefix included.
		buf.append(",BitmapPayload=").append(HexUtils.bytesToHex(_bitmapPayload)).append(")");
		return buf.toString();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		ContentMsg c = (ContentMsg)obj;
		if (_contentID != c._contentID) {
			return false;
		}
		if (_contentChannel != c._contentChannel) {
			return false;
		}
		if (_countImpressions != c._countImpressions) {
			return false;
		}
		if (_displayIndefinitely != c._displayIndefinitely) {
			return false;
		}
		if (_bookingID != c._bookingID) {
			return false;
		}
		if (_priority != c._priority) {
			return false;
		}
		// Payloads are compared in their wrapped byte form, so two messages equal here also encode
		// to the same bytes.
		if (!Arrays.equals(_textPayload, c._textPayload)) {
			return false;
		}
		if (!Arrays.equals(_phonemePayload, c._phonemePayload)) {
			return false;
		}
		if (!Arrays.equals(_soundURLPayload, c._soundURLPayload)) {
			return false;
		}
		if (!Arrays.equals(_soundCheckPayload, c._soundCheckPayload)) {
			return false;
		}
		if (!Arrays.equals(_routeTagsPayload, c._routeTagsPayload)) {
			return false;
		}
		if (!Arrays.equals(_bitmapPayload, c._bitmapPayload)) {
			return false;
		}
		return true;
	}

	public static String decodeLatinString(byte[] array, int start, int length){
		// Returning null for zero length lets decodePayload treat an empty part as absent.
		if (array == null || length < 1){
			return null;
		}
		try {
			// Every Java platform must support ISO-8859-1, so this catch is not expected to run.
			return new String(array, start, length, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Could not decode Latin string " + e);
		}
	}

	public static byte[] encodeLatinString(String text) {
		if (text == null){
			return null;
		}
		try {
			return text.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Could not encode Latin string " + e);
		}
	}

	/**
	 * Prefixes the key with "m_"; e.g. "abc" becomes "m_abc".
	 */
	public static String appendSimpleHeader(String messageKey) {
		return "m_" + messageKey;
	}
}
