package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.HexUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A ContentSchedule Protocol Message shall be sent from the server to the
 * display to indicate the display time(s) for any frame displayed on screen.
 * The ContentSchedule does not necessarily have a one-to-one association with
 * an individual frame or frame buffer.
 * <p>
 * ContentSchedules only contain start and stop minute times.  Second
 * and millisecond values of start and stop times are not conveyed
 * over the wire, and are ignored.
 */
public class ContentSchedule extends ProtocolMsg {
    private final short _contentID;
    private final List _startStopTimes;
    private final long _minTime;

    final static int MAX_TIMES = 254;
    final static byte INDEFINITE_CODE = -1;
    // Largest span expressible as an unsigned 16-bit minute delta.
    final static long MAX_TIME_SPAN = 3932100000L; // ~45 days

    private ContentSchedule(short contentId,
                            List startStopTimes) {
        _contentID = contentId;
        _startStopTimes = startStopTimes;
        long minTime = Long.MAX_VALUE;
        for (int i=0; startStopTimes != null && i < startStopTimes.size(); i++) {
            Schedule s = (Schedule)startStopTimes.get(i);
            if (s.start < minTime) {
                minTime = s.start;
            }
        }
        _minTime = minTime;
    }

    /**
     * Use a ContentScheduleFactory to generate an instance
     * of this object, or use this constructor to generate
     * a <tt>ContentSchedule</tt> for an indefinite display.
     */
    public static ContentSchedule createIndefiniteContentSchedule(short contentId) {
        return new ContentSchedule(contentId, null);
    }

    public byte getType() {
        return MsgTypes.ContentSchedule;
    }

    /**
     *The ContentID field shall be used to specify which content (in this case, frame or frame buffer) the Display Schedule is associated with. The ContentID field is intended to allow for one or more ContentSchedules for frames, and one or more ContentSchedules for animations to be transferred.
     * @return short
     */
    public short getContentID() {
        return _contentID;
    }

    boolean isAlwaysActive() {
        if (_startStopTimes == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the content for which this schedule applies
     * is active indefinitely, or for the given timestamp.
     * @param timestamp a time, specified in such as it is consumable
     * by {@link java.util.Date#setTime(long)}.
     */
    public boolean isActive(long timestamp) {
        if (isAlwaysActive()) {
            return true;
        } else {
            int size = _startStopTimes.size();
            if (size == 0) {
                return false;
            } else {
                for (int i=0; i < size; i++) {
                    Schedule s = (Schedule)_startStopTimes.get(i);
                    if (s.isActive(timestamp)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    public byte[] encodePayload() {
        byte[] buf = null;

        int numTimes =
                (_startStopTimes == null) ? 0 : _startStopTimes.size();

        if (numTimes > MAX_TIMES) {
            numTimes = MAX_TIMES;
        }


        if (numTimes == 0) {
            buf = new byte[3];
        } else {
            buf = new byte[3 + 4 + (4 * numTimes)];
        }

        // payload content


        // ContentID
        buf[0] = (byte)((_contentID & 0xff00) >> 8);
        buf[1] = (byte)((_contentID & 0x00ff));

        // Number of times
        if (_startStopTimes == null) {
            buf[2] = INDEFINITE_CODE;
            return buf;
        }

        if (numTimes == 0) {
            buf[2] = (byte)0;
            return buf;
        }

        buf[2] = (byte)(numTimes & 0x00ff);;

        // MinTime in seconds (the deltas after this are encoded as minutes).
        int minTime = (int)((_minTime / 1000L) & 0xffffffffL);
        buf[3] = (byte)((minTime & 0xff000000) >> 24);
        buf[4] = (byte)((minTime & 0x00ff0000) >> 16);
        buf[5] = (byte)((minTime & 0x0000ff00) >> 8);
        buf[6] = (byte)( minTime & 0x000000ff);

        int count = 7;

        // and numTimes each start/stop time deltas.   Unsigned short
        for (int i=0; i < numTimes; i++) {
            Schedule sched = (Schedule)_startStopTimes.get(i);
            long startDelta = sched.start - _minTime;
            long stopDelta = sched.stop - _minTime;

            int iStartDelta = (int)((startDelta / 60000L) & 0x0000ffffL);
            int iStopDelta= (int)((stopDelta  / 60000L) & 0x0000ffffL);

            buf[count++] = (byte)((iStartDelta & 0x0000ff00) >> 8);
            buf[count++] = (byte)(iStartDelta & 0x000000ff);
            buf[count++] = (byte)((iStopDelta & 0x0000ff00) >> 8);
            buf[count++] = (byte)(iStopDelta & 0x000000ff);
        }

        return buf;
    }

    public static ContentSchedule decodePayload(byte[] buf) throws CodecException {

        if (buf == null || buf.length < 3) {
            throw new CodecException("invalid payload length");
        }


        // ContentID and NumTimes
        short contentId = (short)(((buf[0] << 8) & 0x0000ff00) |
                                  (buf[1] & 0x000000ff) );
        byte numDeltas = buf[2];

        if (numDeltas == INDEFINITE_CODE) {

            return createIndefiniteContentSchedule(contentId);

        } else {

            List schedules = new LinkedList();

            if (numDeltas == (byte)0) {
                return new ContentSchedule(contentId, schedules);
            }

            // The count is unsigned on the wire (up to MAX_TIMES).
            int numTimes = numDeltas & 0xff;

            if (buf == null || buf.length < 3 + 4 + (numTimes * 4)) {
                throw new CodecException("invalid payload length");
            }

            long baseTime = (((buf[3] << 24) & 0xff000000L) |
                    ((buf[4] << 16) & 0x00ff0000) |
                    ((buf[5] << 8)  & 0x0000ff00) |
                    (buf[6] & 0x000000ff) );

            // Scale back to ms
            baseTime *= 1000L;

            int count = 7;
            for (int i=0; i < numTimes; i++ ) {
                long startDelta = (((buf[count++] << 8) & 0xff00) |
                        (buf[count++] & 0xff) );

                long stopDelta = (((buf[count++] << 8) & 0xff00) |
                        (buf[count++] & 0xff) );

                startDelta *= 60000L;
                stopDelta *= 60000L;

                Schedule sched = new Schedule(baseTime + startDelta, baseTime + stopDelta);
                schedules.add(sched);
            }

            return new ContentSchedule(contentId, schedules);
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        boolean indef = _startStopTimes == null;
        int size = _startStopTimes == null ? 0 : _startStopTimes.size();

        buf.append(super.toString());
        buf.append(": ");

        buf.append("ContentID=0x").append(HexUtils.shortToHex(_contentID)).append("(").append(_contentID).append(")");
        buf.append(",DisplayIndefinitely=").append(indef);

        buf.append(",StartStopTimes: ");
        buf.append("size=").append(size);

        buf.append(",values=\n");
        for (int i=0; i < size; i++) {
            Schedule sched = (Schedule)_startStopTimes.get(i);
            buf.append(sched.toString()).append("\n");
        }

        return buf.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        ContentSchedule s = (ContentSchedule)obj;

        if (_contentID != s._contentID) {
            return false;
        } else if (_minTime != s._minTime) {
            return false;
        } else if (_startStopTimes == null && s._startStopTimes == null) {
            return true;
        } else if (_startStopTimes == null) {
            return false;
        } else if (s._startStopTimes == null) {
            return false;
        }

        return _startStopTimes.equals(s._startStopTimes);
    }


    /**
     * Use this factory to create a ContentSchedule.  This class
     * provides methods so times can be added incrementally.
     * Seconds values are ignored and not encoded onto the wire.
     *
     */
    public static class ContentScheduleFactory {
        private final short _contentId;
        private List _startStopTimes;
        private long _minTime;
        private long _maxTime;

        public ContentScheduleFactory(short contentId) {
            _contentId = contentId;
            _startStopTimes = new LinkedList();
            _minTime = Long.MAX_VALUE;
            _maxTime = Long.MIN_VALUE;
        }

        /**
         * Adds a start/stop time pair.  
         *
         * @param start the start time.  Seconds and ms values are not encoded.
         * @param stop the stop time.  Seconds and ms values are not encoded.
         * @throws CodecException if the maximum number of start/stop times is exceeded, 
         * or the time span between the earliest and latest times is too great.
         */
        public void addStartStopTime(long start, long stop) 
                throws CodecException {

            if (_startStopTimes.size() >= MAX_TIMES) {
                throw new CodecException("Too many times encoded");
            }
            
            if (start > stop) {
                throw new CodecException("Start time greater than stop time");
            }

            start -= (start % 60000L);
            stop -= (stop % 60000L);

            long oldMin = _minTime;
            long oldMax = _maxTime;
            if (start < _minTime) {
                _minTime = start;
            }

            if (stop > _maxTime) {
                _maxTime = stop;
            }

            long diff = _maxTime - _minTime;

            if (diff > MAX_TIME_SPAN) {
                _minTime = oldMin;
                _maxTime = oldMax;
                throw new CodecException("Maximum time span exceeded");
            }

            Schedule sched = new Schedule(start,stop);
            _startStopTimes.add(sched);
        }

        public ContentSchedule createContentSchedule() {
            return new ContentSchedule(_contentId, new LinkedList(_startStopTimes));
        }
    }

    private static class Schedule {
        private final long start;
        private final long stop;

        Schedule(long startTime, long stopTime) {
            this.start = startTime;
            this.stop = stopTime;
        }

        public boolean isActive(long now) {
            if (now >= start && now < stop) {
                return true;
            } else {
                return false;
            }
        }

        public boolean equals(Object o) {

            if (o == this) {
                return true;
            } else if (o == null) {
                return false;
            } else if (getClass() != o.getClass()) {
                return false;
            }

            Schedule s = (Schedule)o;
            if (start != s.start) {
                return false;
            } else if (stop != s.stop) {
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
