package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.BitString;
import com.melvora.signprotocol.CodecException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TimeZone;

/**
 * Represents a prediction (v2) message. Contains zero or more "deltas", where each delta is the 
 * number of seconds in the future since the previous delta.	
 * Produced from a real-time source of information about predicted arrivals for a vehicle 
 * (bus or train) at a set of stops.
 * 
 * Encoding:
 *  	- bits:
 *    	6	- minute number part of the basetime of predictions [0-59]
 *    	2	- number of stops [1-3]; if 0, the number of stops follows in the next 7 bits
 *    	7	- (optional) number of stops; 0 means 128
 *    	7	- stopId1
 *    	3	- numDeltas1 [0-7]
 *    	9	- delta11
 *    	9	- delta12
 *    	...
 *    	7	- stopId2
 *    	3	- numDeltas2 [0-7]
 *    	9	- delta21
 *    	...
 * 
 *      - after calculating the deltas in seconds, the sections of code in this class that do
 *        the encoding/decoding, have to convert them to/from encoded delta units,
 *        which are multiples of 10 seconds (encoded deltas < 240), and multiples of 60 seconds
 *        (encoded deltas >= 240)
 */

public class PredictionV2 extends ProtocolMsg
{

	private final HashMap _encodedPredictionDeltas;	// contains one entry for each stop ID;  key = stopid (Byte), value = delta array (int[])

	private final int _basetimeMinute; // base time of the predictions, minute-of-the-hour portion only
	private final long _basetimeEpoch; // complete UTC time number of millisec, aligned on the
						// minute of _basetimeMinute (seconds and ms are stripped off).
						// Encoded predictions can only be decoded with the addition of an absolute epoch time,
						// so it is kept available in the decoded message.

	// The following member is a result of decoding. It is not encoded, and consequently,
	// not compared in the equals()
	private final int _bytesRead;	// also, the starting offset for next msg after this one

	public static final byte TYPE = MsgTypes.PredictionV2;			// msg type
	
	public static final int DELTA_RES_SEC = 10;			// internally-used delta time resolution; min delta can be 0
	public static final int MAX_DELTAS = 7;				// max num of deltas to encode
	public static final int MAX_STOP_ID_VALUE = 127;		// max value stop IDs can have [0-127]; (7 bits)
	public static final int MAX_ENCODED_DELTA = 511;		// == 2^9 -1
	
	// The max time delta that can be successfully encoded/decoded:
	public static final int TOT_MAX_DELTA_TIME_SEC = 18660;
	public static final int TOT_MIN_DELTA_TIME_SEC = 0;		// min time delta to be deltated
	
	// private constants:
	private static final int SEC_PER_MIN = 60;
	private static final int SEC_PER_HOUR = SEC_PER_MIN*60;
	private static final int SEC_PER_DAY = SEC_PER_HOUR*24;
	private static final int MILLISEC_PER_HOUR = SEC_PER_HOUR*1000;

	public byte getType() {return TYPE;}
	
	/**
	 * Construct an empty prediction message object, with the given base time.
	 * Predictions are added afterwards with addPredictions().
	 *    
	 * @param basetime the base time of any future prediction, in UTC epoch milliseconds time
	 */
	public PredictionV2(long basetime) {
		// force the basetime to an even remainder of a minute:
		_basetimeEpoch = basetime/60000 * 60000;
		_basetimeMinute = extractMinuteFromMillisEpoch(_basetimeEpoch);
		_bytesRead = 0;
		_encodedPredictionDeltas = new LinkedHashMap();
	}

	/**
	 * Add the predictions for a stop. The absolute prediction times are encoded as deltas,
	 * the first one from the basetime, each following one from the previous prediction.
	 * 
	 * @param stopId the stop ID [0-127]
	 * @param maxNumPreds max number of predictions to encode
	 * @param preds array of absolute prediction times, as UTC epoch milliseconds
	 * @throws CodecException
	 */
	public void addPredictions(byte stopId, int maxNumPreds, long[] preds) throws CodecException {
		int numPreds;
		if ((preds == null))
			numPreds = 0;
		else if (preds.length < maxNumPreds)
			numPreds = preds.length;
		else {
			numPreds = maxNumPreds;
		}
		if ((numPreds < 0) || (numPreds > MAX_DELTAS))
			throw new CodecException("invalid # predictions: " + numPreds);
		if ((stopId > MAX_STOP_ID_VALUE) || (stopId < 0))
			throw new CodecException("invalid stopId=" + stopId);
		int encodedDeltas[] = new int[numPreds];

		long lastTimeMillis = _basetimeEpoch;	// first delta is the difference from basetime to preds[0];
								// second delta is the difference from preds[0] to preds[1]

		for(int i=0;i<numPreds;i++) {
			// get the current absolute prediction time stamp:
			long currAbsolutePred = preds[i];
			// SPECIAL-CASE: if the prediction is before the previous one, use the previous one:
			if (currAbsolutePred < lastTimeMillis)
				currAbsolutePred = lastTimeMillis;

			// Calculate the delta in milliseconds between the current vs. last prediction:
			long deltaMillis = currAbsolutePred-lastTimeMillis;
			
			// Convert the delta to seconds, rounded off to the nearest second:
			int deltaSeconds = (int)(deltaMillis/1000);
			if (deltaMillis%1000 >= (1000/2))
				deltaSeconds++;
			
			// SPECIAL-CASE: if delta time has become bigger than allowed,
			// throw an exception (this would likely mean that the predicted time is *way* too high)
			if ((deltaSeconds > TOT_MAX_DELTA_TIME_SEC) || (deltaSeconds < TOT_MIN_DELTA_TIME_SEC)) {
				String err = "prediction delta invalid: " + "p["+i+"]=" + preds[i] + ", p["+(i-1)+"]=" + lastTimeMillis;
				throw new CodecException(err);
			}
			// Convert the actual delta into the external encoded delta:
			int encodedDelta = encodeDelta(deltaSeconds);
			
			// The encoded delta is rounded, so the next delta is calculated from the
			// decoded value, so that rounding errors don't accumulate:
			int decodedDelta = decodeDelta(encodedDelta);
			
			if (encodedDelta > MAX_ENCODED_DELTA)
				throw new CodecException("encoded delta=" + encodedDelta + " exceeds max=" + MAX_ENCODED_DELTA);
			encodedDeltas[i] = encodedDelta;
			// Advance the last prediction time by the decoded delta:
			lastTimeMillis += (decodedDelta*1000L);
		}
		_encodedPredictionDeltas.put(new Byte(stopId), encodedDeltas);
	}

	static int encodeDelta(int seconds) {
		int encodedDelta=0;
		if (seconds < 240*10) { // val<2400 => round to whole number of 10 sec
			encodedDelta = seconds/10;
			// Rounding, default method:
			if (seconds%10 >= 5)
				encodedDelta++;
		} else {
			encodedDelta = seconds / 60 + 200; // val>=2400 => round to whole number of minute
			if (seconds % 60 >= 30)
				encodedDelta++; // round off
		}
		return encodedDelta;
	}

	static int decodeDelta(int encodedSeconds) {
		if (encodedSeconds < 240) 	// encval < 240 means the delta is represented in 10-second units
			return  encodedSeconds * 10;
		else
			return (encodedSeconds - 200) * 60; // delta is represented in 1-minute units.
	}

	public long getBasetimeEpoch() {return _basetimeEpoch;}
	
	public int getBasetimeMinute() {return _basetimeMinute;}

	/**
	 * Get the list of stops, found in this prediction.
	 * @return the list of stopID (Byte) objects.
	 */
	public Set getStopIDs() {
		return _encodedPredictionDeltas.keySet();
	}
	
	/**
	 * Return the delta prediction times (in seconds) of the vehicles approaching a given stop.
	 * @param stopId
	 * @return
	 */
	public int[] getDecodedDeltas(byte stopId) {
		int[] encDeltas = (int[])_encodedPredictionDeltas.get(new Byte(stopId));
		if (encDeltas == null)
			return null;
		if (encDeltas.length ==0)
			return encDeltas;
		int[] decodedDeltas = new int[encDeltas.length];
		int prevDeltaSec = 0;
		for(int i=0; i<encDeltas.length; i++) {
			int decodedDeltaSec = decodeDelta(encDeltas[i]);
			decodedDeltas[i] = decodedDeltaSec+prevDeltaSec;
			prevDeltaSec += decodedDeltaSec;
		}
		return decodedDeltas;
	}
	
	/**
	 * Return the absolute prediction times of the vehicles approaching a given stop.
	 * @param stopId
	 * @return
	 */
	public long[] getPredictions(byte stopId) {
		int[] encDeltas = (int[])_encodedPredictionDeltas.get(new Byte(stopId));
		if (encDeltas == null)
			return null;
		if (encDeltas.length ==0)
			return new long[0];
		long[] predictions = new long[encDeltas.length];
		int prevDeltaSec = 0;
		for(int i=0; i<encDeltas.length; i++) {
			int decodedDeltaSec = decodeDelta(encDeltas[i]);
			decodedDeltaSec += prevDeltaSec;
			prevDeltaSec = decodedDeltaSec;
			predictions[i] = decodedDeltaSec*1000 + _basetimeEpoch;
		}
		
		return predictions;
	}
	
	public int getBytesRead() {return _bytesRead;}

	/**
	 * Encode the prediction in a byte array
	 * @return
	 */
	public byte[] encodePayload() {
		// Start stashing-away bit strings
		//  - assemble all bit strings, and encode them as bytes at the end
		StringBuffer sb = new StringBuffer();

		// Encode the minute of the basetime value, adds to StringBuffer:
		String unsignedBits = BitString.toUnsignedBitString(_basetimeMinute, 6);
		sb.append(unsignedBits);

		Set stopIds = _encodedPredictionDeltas.keySet();
		int numStopIds = stopIds.size();
		
		if (numStopIds == 0)
			throw new RuntimeException("No stop predictions to encode");
		
		if (numStopIds > 3) {
			// This is the encoding of more than 3 stops:
			// The encoding is denoted by setting the 2-bit field to zero
			unsignedBits = BitString.toUnsignedBitString(0, 2);
			sb.append(unsignedBits);
			// Encode the 7 bits of the number of stops
			unsignedBits = BitString.toUnsignedBitString(numStopIds, 7);
			sb.append(unsignedBits);
		} else {
			// This is the encoding of a smaller number of stops:
			// the 2-bit field holds the actual number of encoded stops [1-3]:
			unsignedBits = BitString.toUnsignedBitString(numStopIds, 2);
			sb.append(unsignedBits);
		}
		
		Iterator it = stopIds.iterator();
		while(it.hasNext()) {
			Byte stopId = (Byte)it.next();
			int[] deltas = (int[])_encodedPredictionDeltas.get(stopId);
			int numDeltas = deltas.length;
			
			unsignedBits = BitString.toUnsignedBitString(stopId.intValue(), 7);
			sb.append(unsignedBits);
			
			unsignedBits = BitString.toUnsignedBitString(numDeltas, 3);
			sb.append(unsignedBits);

			// Encode each delta in 9 bits:
			for(int i=0;i<numDeltas;i++) {
				int encDelta = deltas[i];
				unsignedBits = BitString.toUnsignedBitString(encDelta, 9);
				sb.append(unsignedBits);
			}
		}
		return BitString.toByteArray(sb.toString());
	}

	/**
	 * Decode a prediction from a byte array, using the current time for completion of the 
	 * absolute basetime, from the minute-portion in the message.
	 * @param buf
	 * @return
	 * @throws CodecException
	 */
	public static PredictionV2 decodePayload(byte[] buf) throws CodecException {
		long now = System.currentTimeMillis();
		return decodePayload(buf, now);
	}
	
	/**
	 * Decode a prediction from a byte array, using the given time for completion of the 
	 * absolute basetime, from the minute-portion in the message.
	 * @param buffer
	 * @param epochTimeNow UTC epoch time used to align the basetime of predictions, by matching
	 * the minute portion in the message, with the time nearest to epochTimeNow
	 * @return
	 * @throws CodecException
	 */
	public static PredictionV2 decodePayload(byte[] buffer, long epochTimeNow) throws CodecException {
		int currBit=0;
		// decode the minute portion of the basetime:
		int basetimeMin = BitString.unpackBits(buffer, buffer.length, 6, currBit);
		currBit += 6;
		long basetimeEpoch = calcNearestEpochWithMinute(epochTimeNow, basetimeMin);
		PredictionV2 predMsg = new PredictionV2(basetimeEpoch);

		int numStops = BitString.unpackBits(buffer, buffer.length, 2, currBit);
		currBit += 2;
		if (numStops == 0) {
			// This encoding of numStops indicates a greater number of stop IDs encoded in this message.
			// The decoded 2-bit value is all zero, hence the number of stops is encoded in the next 7 bits:
			numStops = BitString.unpackBits(buffer, buffer.length, 7, currBit);
			currBit += 7;
			if (numStops == 0)
				numStops = 128;
		}
		for (int stopNum=0; stopNum<numStops; stopNum++) {
			int stopId = BitString.unpackBits(buffer, buffer.length, 7, currBit);
			currBit += 7;
			if (stopId > MAX_STOP_ID_VALUE)
				throw new CodecException("stopId=" + stopId + " exceeds max");
			
			int numDeltas = BitString.unpackBits(buffer, buffer.length, 3, currBit);
			currBit += 3;
			if (numDeltas > MAX_DELTAS)
				throw new CodecException("numDeltas=" + numDeltas + " exceeds max");
		
			int[] encodedDeltas = new int[numDeltas];
			for(int deltaNum=0; deltaNum<numDeltas; deltaNum++) {
				int encDelta = BitString.unpackBits(buffer, buffer.length, 9, currBit);
				currBit += 9;
				encodedDeltas[deltaNum] = encDelta;
			}
			Byte stopIdByte = new Byte((byte)stopId);
			predMsg._encodedPredictionDeltas.put(stopIdByte, encodedDeltas);
		}
		return predMsg;
	}
	

	public boolean equals(Object obj) {
		//sanity checks
		if (obj == this) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != getClass()))
			return false;
		PredictionV2 p = (PredictionV2)obj;
		// Here is where we compare member variables:
		if ((_basetimeEpoch != p._basetimeEpoch) || (_basetimeMinute != p._basetimeMinute))
			return false;
		Set stops1 = _encodedPredictionDeltas.keySet();
		Set stops2 = p._encodedPredictionDeltas.keySet();
		if (stops1.size() != stops2.size())
			return false;
		Iterator it = stops1.iterator();
		while(it.hasNext()) {
			Byte stop = (Byte)it.next();
			if (!p._encodedPredictionDeltas.containsKey(stop))
				return false;
			int[] delta1 = (int[])_encodedPredictionDeltas.get(stop);
			int[] delta2 = (int[])p._encodedPredictionDeltas.get(stop);
			
			if (!Arrays.equals(delta1,delta2))
				return false;
		}

		return true;
	}
	
	/**
	 * Return a comma-separated list of prediction deltas, in elapsed time format.
	 * @param stopId
	 * @return comma-separated list of prediction deltas, or null
	 */
	public String formatDeltas(byte stopId) {
		int[] deltas = getDecodedDeltas(stopId);
		if (deltas == null)
			return null;
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<deltas.length; i++) {
			int delta = deltas[i];
			if (i > 0)
				buf.append(",");
			long deltaMillis = delta*1000L;
			buf.append(formatElapsedTime(deltaMillis));
		}
		return buf.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString()).append(": ");
		buf.append(",basetimeMinute=").append(_basetimeMinute);
		buf.append(",basetimeEpoch=").append(_basetimeEpoch);

		Set stopIds = _encodedPredictionDeltas.keySet();
		buf.append(",numStops=").append(stopIds.size());
		Iterator it = stopIds.iterator();
		while(it.hasNext()) {
			Byte stopId = (Byte)it.next();
			int[] encDeltas = (int[])_encodedPredictionDeltas.get(stopId);
			buf.append(",{stopId=").append(stopId);
			buf.append(",numDeltas=").append(encDeltas.length);
			buf.append(",encodedDeltas=[");
			if (encDeltas != null)
				for(int i=0; i<encDeltas.length; i++) {
				if (i != 0)
					buf.append(",");
				buf.append(encDeltas[i]);
				}
			buf.append("],decodedDeltas=[");
			buf.append(formatDeltas(stopId.byteValue()));
			buf.append("]}");
		}
		return buf.toString();
	}

	/**
	 * Given an epoch time, and a minute-portion value, return the nearest epoch time,
	 * that is aligned with the given minute value.
	 * @param inputEpoch
	 * @param minute
	 * @return epoch time, nearest to inputEpoch, and that has its minute set to minute, with seconds and
	 * milliseconds set to zero.
	 */
	public static long calcNearestEpochWithMinute(long inputEpoch, int minute) {

		// Calculate the millisecond value of a matching basetimeMinute, from the UTC clock time, nearest
		// to the input time:
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(new Date(inputEpoch));
		// Zero out any time elements finer than minutes:
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, minute);
		// Hours are already set to inputEpoch hours
		long result = cal.getTime().getTime();

		// The calculated value is within an hour of the input time; adjust it by an hour
		// if needed, to make it nearest to the input time:
		if (result - inputEpoch > 0.5*MILLISEC_PER_HOUR)
			result = result - MILLISEC_PER_HOUR;
		else if (inputEpoch - result > 0.5*MILLISEC_PER_HOUR)
			result = result + MILLISEC_PER_HOUR;

		return result;
	}
	
	/**
	 * Calculate the minute portion of an epoch-millisecond time (whose clock value is UTC).
	 * @param epochTime
	 * @return minute value in the range [0-59]
	 */
	public static int extractMinuteFromMillisEpoch(long epochTime) {
		long timeOfDaySec = (epochTime/1000)%SEC_PER_DAY;
		long minute = (timeOfDaySec%SEC_PER_HOUR)/SEC_PER_MIN;
		return (int)minute;
	}
		
	/**
	 * Return a string representation of the input elapsed time, expressed in milliseconds
	 * Output = [-][Dd ]HH:MM:SS
	 * @param millis
	 * @return
	 */
	public static String formatElapsedTime (long millis) {
	    // String buffer for the result
	    String s;

	    // Detect negative values:
	    if (millis<0) {
	    	s = "-";
	    	millis = -millis;
	    } else {
	    	s = "";
	    }
	    
	    // Convert to seconds:
	    long secs = millis/1000;
	    
	    // extract millisecond portion:
	    millis -= secs*1000;
	    
	    long mins = secs/60;
	    
	    // extract second portion:
	    secs -= mins*60;
	    
	    long hrs = mins/60;		
	    
	    // extract minute portion:
	    mins -= hrs*60;
	    
	    long days = hrs/24;
	    
	    // extract hour portion:
	    hrs -= days*24;
	    
	    s += (days > 0 ? days + "d " : "");
	    s += (hrs < 10 ? "0" : "") + hrs;
	    s += ":" + (mins < 10 ? "0" : "") + (mins );
	    s += ":" + (secs < 10 ? "0" : "") + (secs );
	    return s;
	}	

}
