package com.melvora.signcontroller.mvc;

import com.melvora.signprotocol.msg.AckContentCount;
import com.melvora.signprotocol.msg.ContentMsg;
import com.melvora.signprotocol.msg.ContentSchedule;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Encapsulates a message displayed on a sign. Note that Java imposes no limit
 * on the size of strings, but it best to avoid overflowing a LCD.
 */
public class MessageInfo implements SoundPayload {

	private final ContentMsg _msg;

	private ContentSchedule _sched;
	
	private long _lastTimeAudioPlayed;

	// impressions per hour of day, counted when the message asks for it
	private final int[] _impressions = new int[AckContentCount.NUM_COUNTS];

	public MessageInfo(ContentMsg msg) {
		_msg = msg;
		_sched = null;
		_lastTimeAudioPlayed = 0;
	}

	/**
	 * Get this message's id number.
	 */
	public short getId() {
		return _msg.getContentID();
	}

	public String getText() {
		return trimAfterPipe(_msg.getTextPayload());
	}

	public synchronized void countImpression(long now) {
		if (_msg.getCountImpressions()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			_impressions[c.get(Calendar.HOUR_OF_DAY)]++;
		}
	}

	public synchronized int[] getImpressionCounts() {
		return _impressions.clone();
	}

	public long getLastTimeAudioPlayed() {
		return _lastTimeAudioPlayed;
	}
	
	public void setLastTimeAudioPlayed(long lastTimeAudioPlayed) {
		_lastTimeAudioPlayed = lastTimeAudioPlayed;
	}
	
	/**
	 * Get the phoneme payload, falling back to the text payload when there
	 * is no phoneme.
	 */
	public String getPhoneme() {
		String phoneme = _msg.getPhonemePayload();
		if (phoneme == null || phoneme.length() == 0) {
			return _msg.getTextPayload();
		} else {
			return phoneme;
		}
	}

	public String getSoundChecksum() {
		return _msg.getSoundChecksumPayload();
	}

	public String getSoundUrl() {
		return _msg.getSoundURLPayload();
	}

	public ContentMsg getContentMsg() {
		return _msg;
	}

	/**
	 * @see SoundPayload#getSoundId()
	 */
	public String getSoundId() throws NoSoundException {
		// channel 2 is the clock channel
		if (_msg.getContentChannel() == ContentMsg.CLOCK_MSG_CHANNEL) {
			return CLK_FNAME;
		} else {
			// Generate the key from the URL
			String key = keyFromURL();
			return ContentMsg.appendSimpleHeader(key);
		}
	}

	public static final String CLK_FNAME = "m_clock";

	public synchronized boolean isActive(long now) {
		if (_sched == null) {
			return true;
		} else {
			return _sched.isActive(now);
		}
	}

	public synchronized void setSchedule(ContentSchedule sched) {
		_sched = sched;
	}

	/**
	 * A 'general' message is one with no route tags associated with it
	 * 
	 * @return true if this is a 'general' message
	 */
	public boolean isGeneral() {
		final String payload = getContentMsg().getRouteTagsPayload();
		return ((payload == null) || (payload.equalsIgnoreCase("")));
	}

	/**
     * Partitions the string based on the first pipe (|) and returns the first segment.
     * If the character is not present, then returns the whole input.
     * 
     * @param in
     * @return Input if the pipe is not present, the first part of the input if the
     *  pipe is present.
     */
    public static String trimAfterPipe(String in)
    {
        int pipeindex = in.indexOf('|');
        if (pipeindex == -1) return in;
        return in.substring(0,pipeindex);
    }
	
    public static void main(String[] argv){
        System.out.println(MessageInfo.trimAfterPipe(""));
    }
	/**
	 * Get the key name based on the URL. In general, the "key" name for sound
	 * files is something like "a1234". We can get that easily by looking at the
	 * URL's key name.
	 * 
	 * @throws NoSoundException
	 */
	private String keyFromURL() throws NoSoundException {
		String before = _msg.getSoundURLPayload();
		if (before == null) {
			throw new NoSoundException("No sound");
		}
		String[] parts = MessageInfo.split(before, '=');
		return parts[parts.length - 1];
	}

	static String[] split(String in, char ch) {
		StringTokenizer st = new StringTokenizer(in, String.valueOf(ch));
		int len = st.countTokens();
		String[] tokens = new String[len];
		for (int i = 0; (i <= (len - 1)); i++)
			tokens[i] = st.nextToken();

		return tokens;
	}

	public String toString() {
		return "MessageInfo [_msg=" + _msg + ", _sched=" + _sched + "]";
	}
}
