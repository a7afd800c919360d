package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;

import java.util.Arrays;

/**
 * Represents a prediction message. Contains zero or more "deltas", where each delta is the 
 * number of seconds in the future that a vehicle is scheduled to arrive.	
 * Produced from a real-time source of information about predicted arrivals for a vehicle 
 * (bus or train) at a particular stop.
 * 
 * Encoding:
 *  - bits:
 *    1 - message type
 *    3 - number of deltas
 *    4 - stopId
 *    8 - delta1 (lower 7 bits), optional extension bit
 *    8 - delta1 extension
 *    ...
 */

public class Prediction extends ProtocolMsg
{
	private final byte _stopID;		// stopID for this prediction

	private final int[] _delta;	// array of time delta values, in units of DELTA_RES_SEC
								// Example: _delta[0]=the arrival prediction delta time
								// of the next scheduled vehicle
								// _delta[1] = the arrival delta time of the vehicle
								// scheduled after _delta[0]

	// The following member is a result of decoding. It is not encoded, and consequently,
	// not compared in the equals()
	private final int _bytesRead;	// also, the starting offset for next msg after this one

	public static final byte TYPE = MsgTypes.Prediction;			// msg type
	public static final int DELTA_RES_SEC = 15;			// delta time resolution
	public static final int MAX_DELTAS = 7;				// max num of deltas to encode
	public static final int EXT_DELTA_UNITS = 120;		// resolution of ext prediction, in delta units

	// The max time delta that can be successfully encoded/decoded:
	public static final int TOT_MAX_DELTA_TIME_SEC = 460905;
	public static final int TOT_MIN_DELTA_TIME_SEC = 0;		// min time delta to be deltated

	public byte getType() {return TYPE;}

	/**
	 * Construct a prediction message object.
	 * This constructor takes absolute times and encodes them as "deltas", about the reference
	 * time, now, in milliseconds.  The number of deltas is limited by maxNumPreds and/or the number
	 * of predictions in the preds array, for safety.
	 *    
	 * @param stopID
	 * @param maxNumPreds
	 * @param now
	 * @param preds
	 * @throws CodecException
	 */
	public Prediction(byte stopID, int maxNumPreds, long now, long[] preds) throws CodecException {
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
		this._stopID = stopID;
		this._delta = new int[numPreds];
		this._bytesRead = 0;

		if (numPreds == 0)
			return;

		long lastTime = now;	// first delta is the difference from the prediction (p[0]) to 'now';
								// second delta is the difference from the prediction in _delta[1] to _delta[0]

		for(int i=0;i<numPreds;i++) {
			// SPECIAL-CASE: if prediction now predicted to be in the past:
			long currPred = preds[i];
			if (currPred < lastTime)
				currPred = lastTime;

			long deltMillisec = currPred-lastTime;
			long deltSec = deltMillisec/1000;
			// SPECIAL-CASE: if delta time has become bigger than allowed,
			// throw an exception (this would likely mean that the predicted time is *way* too high)
			if ((deltSec > TOT_MAX_DELTA_TIME_SEC) || (deltSec < TOT_MIN_DELTA_TIME_SEC)) {
				String err = "prediction delta invalid: " + "p["+i+"]=" + preds[i] + ", p["+(i-1)+"]=" + lastTime;
				throw new CodecException(err);
			}
			this._delta[i] = ((int)deltSec)/DELTA_RES_SEC;
			// Special case: round off the remainder of the delta in seconds:
			long remainderMS = (int)(deltMillisec%(DELTA_RES_SEC*1000));
			if (remainderMS > (DELTA_RES_SEC*500))
				_delta[i]++;
			lastTime = currPred;
		}
	}

	private Prediction(byte stopID, int[] delta, int bytesRead) {
		this._stopID = stopID;
		if (delta == null)
			this._delta = new int[0];
		else
			this._delta = delta;
		this._bytesRead = bytesRead;
	}

	public byte getStopID() {return _stopID;}

	public int numDeltas() {return _delta.length;}

	/**
	 * Return the delta time, in seconds, of the vehicle scheduled at deltaNum
	 * argument.
	 * @param deltaNum index into _delta array, where the raw delta values are stored
	 */
	public int getDelta(int deltaNum) {
		// Adds up previous deltas:
		int delta=0;
		for(int i=0;i<=deltaNum;i++)
			delta += (_delta[i] * DELTA_RES_SEC);
		return delta;
	}

	public int getBytesRead() {return _bytesRead;}

	/**
	 * Encode the prediction in a byte array
	 * @return
	 */
	public byte[] encodePayload() {
		int numBytes = 1;
		int numDeltas = _delta.length;
		// Count the number of bytes to encode deltas:
		for(int i=0; i<numDeltas; i++) {
			numBytes++;
			if (_delta[i] > 127)
				numBytes++;
		}

		// Encode stopID and num deltas:
		byte[] buf = new byte[numBytes];
		buf[0] = (byte)(0x80 | (((numDeltas << 4) & 0x70) | (_stopID & 0x0f)));

		// Encode bytes of each delta:
		int byteIdx=1;
		for(int i=0;i<numDeltas;i++) {
			int diff = _delta[i]-127;
			if (diff > 0) {
				// If the delta can't be encoded within 7 bits, encode it as a whole number of
				// EXT_DELTA_UNITS in a separate extension byte, plus the remainder.
				// The extension value is capped at 255, so that it fits in one byte:
				int extendedDelta = _delta[i]/EXT_DELTA_UNITS;
				if (extendedDelta > 255)
					extendedDelta = 255;
				int delta = _delta[i]-(extendedDelta*EXT_DELTA_UNITS);
				// encode the delta value, and set the highest-order bit in this first byte:
				buf[byteIdx++] = (byte)(0x80 | (delta & 0x7f));
				// ... and then, encode the delta-extension:
				buf[byteIdx++] = (byte)(extendedDelta);
			} else {
				// This delta value can be encoded within 7 bits, so don't set the highest
				// order bit:
				buf[byteIdx++] = (byte)(_delta[i] & 0x7f);
			}
		}
		return buf;
	}

	/**
	 * Decode a prediction from a byte array
	 * @param buf
	 * @return
	 * @throws CodecException
	 */
	public static Prediction decodePayload(byte[] buf) throws CodecException {
		int buflen = buf.length;
		byte stopID = (byte)(buf[0] & 0x0f);
		byte numDeltas = (byte)((buf[0] >>> 4) & 0x07);
		int delta[] = new int[numDeltas];
		int deltasRead = 0;
		int index=1;
		int deltaUnits=0;
		int extDeltaUnits=0;
		int totalDeltaUnits=0;
		while(deltasRead < numDeltas) {
			if (index >= buflen) {
				throw new CodecException("Can't parse delta: exceeded array bounds: "
						+ "index=" + index + ", buflen=" + buflen);
			}
			deltaUnits = buf[index]&0x7f;
			extDeltaUnits = 0;
			if ((buf[index]&0x80) != 0) {
				index++;
				if (index >= buflen) {
					throw new CodecException("Can't parse extended delta: exceeded array bounds: "
							+ "index=" + index + ",buflen=" + buflen);
				}
				extDeltaUnits = (0xff&buf[index]);
			}
			// Calculate the delta as a whole number of EXT_DELTA_UNITS, times the
			// extension value, plus the regular delta:
			totalDeltaUnits = deltaUnits+extDeltaUnits*EXT_DELTA_UNITS;
			delta[deltasRead] = totalDeltaUnits;
			deltasRead++;
			index++;
		}
		// Note that the 'index' value is === bytes_read, hence,
		// it's also equal to the starting byte offset of the next message:
		int bytesRead = index;
		return new Prediction(stopID, delta, bytesRead);
	}


	public boolean equals(Object obj) {
		//sanity checks
		if (obj == this) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != getClass()))
			return false;
		Prediction p = (Prediction)obj;
		// Here is where we compare member variables:
		if (_stopID != p._stopID)
			return false;
		if (!Arrays.equals(_delta, p._delta))
			return false;

		return true;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString()).append(": ");
		buf.append("StopID=").append(_stopID);
		buf.append(",bytesRead=").append(_bytesRead);
		buf.append(",NumDeltas=").append(_delta.length);
		for(int i=0; i<_delta.length; i++) {
			buf.append(",DeltaTimeSec[").append(i).append("]=");
			buf.append(getDelta(i));
		}
		return buf.toString();
	}

	/**
	 * Return a comma-separated string of the predictions, in minutes.
	 * Ex: 3.0min, 12.0min, 19.0min
	 * @return
	 */
	public String formatPredictions() {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<numDeltas(); i++) {
			int delta = getDelta(i);
			double minutes = (double)delta/60;
			if (i > 0)
				buf.append(", ");
			buf.append(minutes+"min");
		}
		return buf.toString();
	}

	public static void main(String[] args) {
		try {
			// test decoding:
			byte[] buf = new byte[1];
			// stopID=8, num deltas = 0
			buf[0] = ((byte)136);
			Prediction p = decodePayload(buf);
			System.out.println(p);
		} catch(Exception e) {
			System.err.println(e);
		}
	}


}
