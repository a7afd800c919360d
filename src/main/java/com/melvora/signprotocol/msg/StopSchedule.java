package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The Head Sign Controller (HSC) may communicate a stop schedule to a given
 * sign through a series of one or more Stop Schedule messages.
 *
 * Note that the start (arrival) and stop (departure) times are only encoded
 * at whole second (not millisecond) granularity. I.e. a time of
 * 6:32:22.500pm will be encoded as 6:32:22pm.
 *
 * Format of Stop Schedule message is as follows:
 *
 *   byte		stopID HI Byte
 *   byte		stopID LO Byte
 *
 *   byte		Number of start/stop times that follow.
 *              If stop is scheduled indefinitely, value shall be 0xFF.
 *              Maximum allowed value shall be 254.
 *
 *   byte                           HI Byte of 40-bit time (Epoch time in seconds)
 *   byte                           NO  Byte of 40-bit time
 *   byte                           NO  Byte of 40-bit time
 *   byte                           NO  Byte of 40-bit time
 *   byte                           LO  Byte of 40-bit time
 *
 *   byte x <n>		HI Byte for start delta time. Six byte sets of these values
 *                  shall be repeated for each time in schedule.
 *   byte x <n>		2nd Byte for start delta time
 *   byte x <n>		LO Byte for start delta time
 *   byte x <n>		HI Byte for stop delta time
 *   byte x <n>		2nd Byte for stop delta time
 *   byte x <n>		LO Byte for stop delta time
 *
 */
public class StopSchedule extends ProtocolMsg
{
    private final short _stopID;
    private final List _startStopTimes;
    // Holds min scheduled time, epoch time in milliseconds.
    private final long _minTimeMillis;

    // Maximum allowed number of start/stop times. The number is encoded as
    // an unsigned byte, with 255 (0xFF) reserved for indefinite flag (see below).
    static final int MAX_TIMES = 254;
    // This value of num times indicate that stop is scheduled indefinitely.
    static final byte INDEFINITE_CODE = (byte) 0xFF;
    // Based on 24 bits holding delta time maximum milliseconds representable.
    private static final long MAX_TIME_SPAN_MILLIS = ((long) Math.pow(2, 24) - 1) * 1000;

    private StopSchedule(short stopID, List startStopTimes)
    {
        _stopID = stopID;
        _startStopTimes = startStopTimes;
        long minTime = Long.MAX_VALUE;
        for (int i = 0; startStopTimes != null && i < startStopTimes.size(); i++) {
            Schedule s = (Schedule) startStopTimes.get(i);
            if (s.start < minTime) {
                minTime = s.start;
            }
        }
        _minTimeMillis = minTime;
    }

    public static StopSchedule createIndefiniteContentSchedule(short stopID)
    {
        return new StopSchedule(stopID, null);
    }

    public byte getType() {
        return MsgTypes.StopSchedule;
    }

    public short getStopID() {
        return _stopID;
    }

    boolean isScheduledIndefinitely()
       { return (_startStopTimes == null ? true : false); }

    public boolean isActive(long now)
    {
        if (_startStopTimes == null) {
            return true;
        }

        int size = _startStopTimes.size();
        for (int i = 0; i < size; i++) {
            Schedule s = (Schedule) _startStopTimes.get(i);
            if (s.isActive(now)) {
                return true;
            }
        }
        return false;
    }

    public byte[] encodePayload()
    {
        byte buf[] = null;

        int numTimes = (_startStopTimes == null ? 0 : _startStopTimes.size());
        if (numTimes > MAX_TIMES) {
            numTimes = MAX_TIMES;
        }

        if (numTimes == 0) {
            buf = new byte[3];
        } else {
            buf = new byte[8 + (numTimes * 6)];
        }

        buf[0] = (byte) ((_stopID & 0xFF00) >> 8);
        buf[1] = (byte) (_stopID & 0xFF);

        if (_startStopTimes == null) {
            buf[2] = INDEFINITE_CODE;
            return buf;
        }

        if (numTimes == 0) {
            buf[2] = (byte) 0x0;
            return buf;
        }

        // Encode number of traversals scheduled into set.
        buf[2] = (byte) (numTimes & 0xFF);

        // Encode 40-bit (5 byte) base epoch seconds.
        //
        // Use long to avoid sign issues during bit manipulation.  Then
        // cast into int prior to byte assignment.
        long minTime = (_minTimeMillis / 1000) & 0x000000FFFFFFFFFFL;
        buf[3] = (byte) ((minTime & 0x000000FF00000000L) >> 32);
        buf[4] = (byte) ((minTime & 0x00000000FF000000L) >> 24);
        buf[5] = (byte) ((minTime & 0x0000000000FF0000L) >> 16);
        buf[6] = (byte) ((minTime & 0x000000000000FF00L) >> 8);
        buf[7] = (byte) ((minTime & 0x00000000000000FFL));

        int count = 8;
        for (int i = 0; i < numTimes; i++) {
            Schedule sched = (Schedule) _startStopTimes.get(i);
            long startDelta = sched.start - _minTimeMillis;
            long stopDelta = sched.stop - _minTimeMillis;
            // Encode 24-bit (3 byte) deltas in seconds.
            long iStartDelta = (startDelta / (long) 1000) & 0x0000000000FFFFFFL;
            long iStopDelta = (stopDelta / (long) 1000) & 0x0000000000FFFFFFL;
            buf[count++] = (byte) ((iStartDelta & 0x0000000000FF0000) >> 16);
            buf[count++] = (byte) ((iStartDelta & 0x000000000000FF00) >> 8);
            buf[count++] = (byte) ((iStartDelta & 0x00000000000000FF));
            buf[count++] = (byte) ((iStopDelta & 0x0000000000FF0000) >> 16);
            buf[count++] = (byte) ((iStopDelta & 0x000000000000FF00) >> 8);
            buf[count++] = (byte) ((iStopDelta & 0x00000000000000FF));
        }
        return buf;
    }

    public static StopSchedule decodePayload(byte[] buf)
        throws CodecException
    {
        if (buf == null || buf.length < 3) {
            throw new CodecException("invalid payload length");
        }
        short stopID =
            (short) ((buf[0] << 8) & 0x0000FF00 | (buf[1] & 0x000000FF));
        // Number of times is encoded as an unsigned byte.
        int numDeltas = buf[2] & 0xFF;
        if (numDeltas == (INDEFINITE_CODE & 0xFF)) {
            // Stop is scheduled indefinite (content always available)
            return new StopSchedule(stopID, null);
        }

        List schedules = new LinkedList();
        if (numDeltas == 0) {
            return new StopSchedule(stopID, schedules);
        }

        if (buf == null || buf.length < 8 + (numDeltas * 6)){
            throw new CodecException("invalid payload length");
        }

        // 40-bit baseTime is stored in epoch milliseconds.
        // Convert from encoded epoch seconds upon retrieval.
        long baseTime = (((long) buf[3] << 32) & 0x000000FF00000000L) |
            ((buf[4] << 24) & 0x00000000FF000000L) |
            ((buf[5] << 16) & 0x0000000000FF0000L) |
            ((buf[6] << 8) & 0x000000000000FF00L) |
            (buf[7] & 0x00000000000000FFL);
        baseTime = baseTime * 1000;

        int count = 8;
        for (int i = 0; i < numDeltas; i++) {
            // Use long for retrieval to avoid sign issues.
            long startDelta =
                ((buf[count++] << 16) & 0x0000FF0000L) |
                ((buf[count++] << 8) & 0x000000FF00L) |
                (buf[count++] & 0x00000000FFL);
            long stopDelta =
                ((buf[count++] << 16) & 0x0000FF0000) |
                ((buf[count++] << 8) & 0x000000FF00) |
                (buf[count++] & 0x00000000FF);
            startDelta = startDelta * 1000;
            stopDelta = stopDelta * 1000;
            Schedule sched =
                new Schedule(baseTime +  startDelta, baseTime + stopDelta);
            schedules.add(sched);
        }
        return new StopSchedule(stopID, schedules);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        int size = (_startStopTimes == null ? 0 : _startStopTimes.size());

        buf.append(super.toString());
        buf.append(": ");
        buf.append("StopID=0x");
        buf.append(HexUtils.shortToHex(_stopID));
        buf.append("(").append(_stopID).append(")");
        buf.append(",ScheduledIndefinitely=")
            .append(isScheduledIndefinitely());
        buf.append(",StartStopTimes: size=").append(size);
        buf.append(",values=\n");

        for (int i = 0; i < size; i++) {
            Schedule sched = (Schedule) _startStopTimes.get(i);
            buf.append(sched.toString()).append("\n");
        }
        return buf.toString();
    }

    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        StopSchedule s = (StopSchedule) obj;
        if (_stopID != s._stopID) {
            return false;
        }

        // Quick check on min time before comparing all times.
        if (_minTimeMillis != s._minTimeMillis) {
            return false;
        }

        if (_startStopTimes == null && s._startStopTimes == null) {
            return true;
        } else if (_startStopTimes == null) {
            return false;
        } else if (s._startStopTimes == null) {
            return false;
        }

        return _startStopTimes.equals(s._startStopTimes);
    }

    public static class StopScheduleFactory
    {
        private final short _stopId;
        private List _startStopTimes;
        // Min/max values of start/stop times in epoch milliseconds.
        private long _minTime;
        private long _maxTime;

        public StopScheduleFactory(short stopId)
        {
            _stopId = stopId;
            _startStopTimes = new LinkedList();
            _minTime = Long.MAX_VALUE;
            _maxTime = Long.MIN_VALUE;
        }

        // Time arguments shall be in epoch milliseconds.
        public void addStartStopTime(long start, long stop)
            throws CodecException
        {
            if (_startStopTimes.size() >= MAX_TIMES) {
                throw new CodecException("Too many times encoded");
            }

            if (start > stop) {
                throw new CodecException("Start time greater than stop time");
            }

            // Round off on second granularity for efficient encoding.
            start = start - (start % 1000);
            stop = stop - (stop % 1000);

            long oldMin = _minTime;
            long oldMax = _maxTime;
            if (start < _minTime) {
                _minTime = start;
            }
            if (stop > _maxTime) {
                _maxTime = stop;
            }

            long diff = _maxTime - _minTime;
            if (diff > MAX_TIME_SPAN_MILLIS) {
                _minTime = oldMin;
                _maxTime = oldMax;
                throw new CodecException("Maximum time span exceeded");
            }
            Schedule sched = new Schedule(start, stop);
            _startStopTimes.add(sched);
        }

        public StopSchedule createStopSchedule()
        {
            return new StopSchedule(_stopId, new LinkedList(_startStopTimes));
        }
    }

    // A single start/stop time pair.
    private static class Schedule
    {
        private final long start;
        private final long stop; // stop is an exclusive boundary

        /** start and stop shall be in epoch millis */
        Schedule(long start, long stop)
        {
            this.start = start;
            this.stop = stop;
        }

        public boolean isActive(long now) {
            if (now >= start && now < stop) {
                return true;
            }
            return false;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (this.getClass() != o.getClass()) {
                return false;
            }
            Schedule s = (Schedule) o;
            if (this.start != s.start) {
                return false;
            }
            if (this.stop != s.stop) {
                return false;
            }
            return true;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(start);
            buf.append(":").append(new Date(start));
            buf.append("/").append(stop);
            buf.append(":").append(new Date(stop));
            return buf.toString();
        }
    }
}
