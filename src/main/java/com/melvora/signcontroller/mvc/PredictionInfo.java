package com.melvora.signcontroller.mvc;

import com.melvora.signcontroller.util.SmartSort;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.StopCfg;

public class PredictionInfo implements Comparable, SoundPayload
{
    private final StopCfg _stopCfg;

    private long _freshnessTimestamp;

    // A list of predictions, in epoch millis. If this field is null, then we
    // interpret that as non-prediction information to be displayed.
    private long[] _preds;

    PredictionInfo(StopCfg stopCfg)
    {
        _stopCfg = stopCfg;
    }

    /**
     * Get the title to display on the sign for this stop. For instance, "Front
     * & Third".
     */
    public String getTitle()
    {
        return _stopCfg.getTitle();
    }

    /**
     * Get the phoneme representation of the title. If there is none, then
     * return the regular text title.
     */
    public String getPhonemeTitle()
    {
        String phoneme = _stopCfg.getPhoneme();
        if (phoneme == null || phoneme.length() == 0)
            return _stopCfg.getTitle();

        return phoneme;
    }

    /**
     * The unique ID associated with this stop.
     * 
     */
    public byte getStopId()
    {
        return _stopCfg.getStopID();
    }

    /**
     * The text to display and say when countdown hits zero.
     */
    public String getZeroCountdownMsg()
    {
        return _stopCfg.getZeroCountdownMsg();
    }

    /**
     * Set the predictions for the next vehicle or vehicles. This uses the
     * protocol-specific version of predictions (time deltas in seconds); in
     * {@link #setPredictionsV2(long, long[])}, we use an array of absolute epoch times.
     * @param currentTimestamp
     *            The timestamp - usually the current time in epoch millis.
     * @param pred
     *            The prediction information, as sent from the controller
     */
    public synchronized void setPredictions(long currentTimestamp, Prediction pred)
    {
        _freshnessTimestamp = currentTimestamp;

        if (pred == null)
        {
            _preds = null;
            return;
        }

        int num = pred.numDeltas();
        _preds = new long[num];
        for (int i = 0; i < num; i++)
        {
            _preds[i] = currentTimestamp + pred.getDelta(i) * 1000L;
        }
    }

    /**
     * Set the predictions for the next vehicle or vehicles. This uses an
     * array of absolute epoch times; in
     * {@link #setPredictions(long, Prediction)} we use time deltas
     * (in seconds).
     * 
     * @param currentTimestamp
     *            the current epoch time
     * @param preds
     *            Predictions represented in epoch time. If this value is null, then
     *            this prediction contains non-prediction information, such as "not
     *            in service".
     */
    public synchronized void setPredictionsV2(long currentTimestamp,
            long[] preds)
    {
        _freshnessTimestamp = currentTimestamp;

        if (preds == null)
        {
            _preds = null;
        } 
        else
        {
            _preds = new long[preds.length];

            for (int i = 0; i < preds.length; i++)
            {
                _preds[i] = preds[i];
            }
        }
    }

    /**
     * Get the predictions for this stop, in epoch time.
     * 
     * @see #setPredictions(long, Prediction)
     */
    public synchronized long[] getPredictions()
    {
        return _preds;
    }

    /**
     * Compare this prediction info block with another prediction info block,
     * using a "smart" sort of the titles.
     */
    public int compareTo(Object o)
    {
        if (!(o instanceof PredictionInfo))
        {
            throw new ClassCastException("Object is a "
                    + o.getClass().toString() + ", not a PredictionInfo.");
        }

        PredictionInfo comp = (PredictionInfo) o;
        return SmartSort.compare(this.getTitle(), comp.getTitle(), false);
    }

    /**
     * Get the route associated with this prediction info.
     * 
     */
    public String getRoute()
    {
        return _stopCfg.getRouteTag();
    }

    /**
     * @see SoundPayload#getSoundChecksum()
     */
    public String getSoundChecksum()
    {
        return this._stopCfg.getSoundMD5();
    }

    /**
     * @see SoundPayload#getSoundUrl()
     */
    public String getSoundUrl()
    {
        return this._stopCfg.getSoundURL();
    }

    /**
     * @see MessageInfo#keyFromURL()
     * @see SoundPayload#getSoundId()
     */
    public String getSoundId() throws NoSoundException
    {
        if (getSoundUrl() == null) {
            throw new NoSoundException("No sound");
        }
        String[] parts = MessageInfo.split(getSoundUrl(), '=');
        return StopCfg.appendSimpleHeader(parts[parts.length - 1]);
    }

    /**
     * Returns true if the prediction is stale, and we therefore may not trust
     * it. Otherwise, returns false. If allowableFreshness is 0, just always
     * return false.
     * 
     * @param allowableFreshnessTimeMillis
     *            the age of the prediction that is still fresh
     * @param now
     *            current time in epoch milliseconds
     * @return true if the prediction is stale
     */
    public synchronized boolean isStale(int allowableFreshnessTimeMillis,
            long now)
    {
        if (allowableFreshnessTimeMillis == 0)
            return false;

        long delta = now - _freshnessTimestamp;
        if (delta > allowableFreshnessTimeMillis)
        {
            return true;
        } 
        else
        {
            return false;
        }
    }

    /**
     * Any predictions which are still remaining will let the sign know that
     * here is something to show, as opposed to nothing.
     * @return true if at least one prediction is later than now
     */
    public synchronized boolean isActive(long now)
    {
        if (_preds == null || _preds.length < 1)
        {
            return false;
        }

        // Now we know for sure there is at least one prediction.
        for (int i = 0; i < _preds.length; i++)
        {
            long p = _preds[i];
            if (p > now)
                return true;
        }
        return false;
    }

}
