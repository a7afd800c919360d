package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.Compare;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.UnsignedByte;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A controller sends a Sync Clock Message to synchronize the
 * clocks on receiving controllers.
 *
 *  The format of the Sync Clock Message is as follows:
 *
 *   byte	Controller Sequence Number (0-255)
 *   byte	EPOCH time (UNIX) HI Byte
 *   byte	2nd EPOCH time (UNIX) Byte
 *   byte	3rd EPOCH time (UNIX) Byte
 *   byte	Lo EPOCH time (UNIX) Byte
 *   byte	Zone Offset
 *   byte	Size of Zone ID name string (optional)
 *   (bytes)    Zone ID name string (optional)
 *
 * The 'Zone Offset' value indicates how much wall clock time
 * differs from UTC time for a given time zone, in quarter hour increments.
 * A value of 16 indicates a time zone offset of +4 hours; a value of -16
 * indicates a time zone offset of -4 hours.
 *
 * The 'Zone ID' name string (if supplied) contains the Java time zone Id
 * (e.g. PST, etc.).  This string is optional.  If not supplied or not
 * recognized, the 'Zone Offset' value will be used to create a GMT
 * offset time zone.
 *
 */
public class SyncClock extends ProtocolMsg
{
    private final byte _seqNum;
    // Epoch time in seconds, not milliseconds.
    private final long _epochTimeSec;
    private final byte _zoneOffset;
    private final TimeZone _javaTimezone;
    // Time zone name received in the message, if any.
    private final transient String _parsedTimezone;

    public SyncClock(byte seqNum, long epochTimeMillisec, TimeZone zone) {
        this(seqNum, epochTimeMillisec, zone, null);
    }

    public SyncClock(byte seqNum,
                     long epochTimeMillisec,
                     TimeZone zone,
                     String parsedTimezone)
    {
        _seqNum = seqNum;
        _epochTimeSec = (epochTimeMillisec / 1000) & ~0L;
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        // Zone offset at the given instant, in quarter hours.
        _zoneOffset = (byte) (zone.getOffset(epochTimeMillisec) / (15 * 60 * 1000));
        _javaTimezone = zone;
        _parsedTimezone = parsedTimezone;
    }

    public byte getType() {
        return MsgTypes.SyncClock;
    }

    public byte getSequenceNum() {
        return _seqNum;
    }

    public long getEpochTimeMS() {
        return _epochTimeSec * 1000;
    }

    public TimeZone getTimeZone() {
        return _javaTimezone;
    }

    // Return time zone name received in the message.  May be null.
    public String getParsedTimeZone() {
        return _parsedTimezone;
    }

    // Compute GMT offset time zone id (e.g. GMT+05:30) from an offset
    // given in minutes.
    public static String genGMTOffset(int minuteOffset) {

        int hours = Math.abs(minuteOffset) / 60;
        int min = Math.abs(minuteOffset) %  60;

        String mod = (minuteOffset > 0 ? "+" : "-");
        String hourStr = (hours <= 9 ? "0" + hours : "" + hours);
        String minStr = (min <= 9 ? "0" + min : "" + min);

        String tzid = "GMT" + mod + hourStr + ":" + minStr;

        return tzid;
    }

    public byte[] encodePayload()
    {
        byte[] tz = new byte[0];
        if (_javaTimezone != null) {
            tz = _javaTimezone.getID().getBytes();
        }
        int numBytes = 7 + tz.length;
        byte[] buf = new byte[numBytes];
        buf[0] = _seqNum;
        buf[1] = (byte) ((_epochTimeSec & 0x00000000FF000000L) >> 24);
        buf[2] = (byte) ((_epochTimeSec & 0x0000000000FF0000L) >> 16);
        buf[3] = (byte) ((_epochTimeSec & 0x000000000000FF00L) >> 8);
        buf[4] = (byte) (_epochTimeSec & 0x00000000000000FFL);
        buf[5] = _zoneOffset;
        buf[6] = (byte) tz.length;
        // Append the time zone id.
        System.arraycopy(tz, 0, buf, 7, tz.length);
        return buf;
    }

    public static SyncClock decodePayload(final byte[] buf)
        throws CodecException
    {
        if (buf == null || buf.length < 6) {
            throw new CodecException("invalid payload");
        }
        byte seqNum = buf[0];

        // epoch second is from 00:00:00 UTC (GMT).
        long epochTimeSec =
            ((buf[1] << 24) & 0xFF000000L) |
            ((buf[2] << 16) & 0x00FF0000) |
            ((buf[3] << 8) & 0x0000FF00) |
            (buf[4] & 0x000000FF);
        byte zoneOffset = buf[5];
        String parsedTZ = null;
        if (buf.length > 6) {
            int len = UnsignedByte.toInt(buf[6]);
            byte [] tzbytes = new byte[len];
            try {
                System.arraycopy(buf, 7, tzbytes, 0, len);
                parsedTZ = new String(tzbytes);
            }
            catch(Exception e) {
                throw new CodecException("Could not parse tz name: " + e);
            }
        }

        // Try to set timezone to parsed timezone string.  If the
        // retrieved id is not the same as the one supplied (unknown ids
        // fall back to GMT), create the timezone using the GMT offset
        // computed from the transmitted offset.
        //
        TimeZone tz = null;
        if (parsedTZ != null) {
            tz = TimeZone.getTimeZone(parsedTZ);
            if (!parsedTZ.equals(tz.getID())) {
                tz = null;
            }
        }
        if (tz == null) {
            String tzstr = genGMTOffset(zoneOffset * 15);
            tz = TimeZone.getTimeZone(tzstr);
        }

        return new SyncClock(seqNum, epochTimeSec * 1000, tz, parsedTZ);
    }

    public String toString() {
        final SimpleDateFormat fmt =
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        TimeZone tz = getTimeZone();
        fmt.setTimeZone(tz);
        Date date = new Date(_epochTimeSec * 1000);
        String dateStr = fmt.format(date);

        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(": ");
        buf.append("SequenceNumber=0x");
        buf.append(HexUtils.byteToHex(_seqNum));
        buf.append(",EpochTime=").append(_epochTimeSec);
        buf.append("(").append(dateStr).append(")");
        buf.append(",ZoneOffset=").append(_zoneOffset);
        buf.append(",ParsedTimezone=").append(_parsedTimezone);
        buf.append(",JavaTimezone=").append(_javaTimezone);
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

        SyncClock s = (SyncClock) obj;
        if (_seqNum != s._seqNum
            || _epochTimeSec != s._epochTimeSec
            || _zoneOffset != s._zoneOffset
            || !Compare.equals(_javaTimezone, s._javaTimezone))
        {
            return false;
        }
        return true;
    }

    public int hashCode()
    {
        return _seqNum + 31 * (int) _epochTimeSec;
    }
}
