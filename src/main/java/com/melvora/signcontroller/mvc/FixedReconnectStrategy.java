package com.melvora.signcontroller.mvc;

/**
 * This implementation of <code>ReconnectStartegy</code>
 * will return the same wait time given in the constructor.
 */
public class FixedReconnectStrategy implements ReconnectStrategy
{
    private final long _wait;

    /**
     * @param wait the number of miniseconds to wait between reconnects
     */
    public FixedReconnectStrategy(long wait)
    {
        _wait = wait;
    }

    /**
     * Returns a constant wait time in milliseconds.
     */
    public long getReconnectWaitMillis()
    {
        return _wait;
    }

    /**
     * Does nothing since this strategy always has the same
     * wait time.
     */
    public void reset() {}

}
