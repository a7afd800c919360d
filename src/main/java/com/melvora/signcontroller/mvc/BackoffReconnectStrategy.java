package com.melvora.signcontroller.mvc;

/**
 * This implementation of <code>ReconnectStartegy</code>
 * will return exponentially increasing, periodic wait times.
 */
public class BackoffReconnectStrategy implements ReconnectStrategy
{
    private final long _startWait;
    private final long _maxWait;
    private final double _backoffFactor;
    private long _currWait;

    private static final long WAIT_INIT = -1;

    /**
     * The timer will first return the startWait value.  After every
     * call to <code>get</code> the wait time will be multiplied by
     * the backoff factor.  If the wait time exceeds the maxWait
     * value it will thereafter be set to maxWait milliseconds.
     *
     * @param startWait the number of milliseconds to wait ist
     * @param maxWait the maximum number of milliseconds to wait
     * @param backoffFactor the backoff factor
     */
    public BackoffReconnectStrategy(long startWait, long maxWait, double backoffFactor)
    {
        _startWait = startWait;
        _maxWait = maxWait;
        _backoffFactor = backoffFactor;

        _currWait = WAIT_INIT;
    }

    public long getReconnectWaitMillis()
    {
        if (_currWait == WAIT_INIT)
        {
            _currWait = _startWait;
            return _startWait;
        }

        _currWait = (long) (_currWait * _backoffFactor);
        if (_currWait > _maxWait) _currWait = _maxWait;
        return _currWait;
    }

    public void reset()
    {
        _currWait = WAIT_INIT;
    }

}
