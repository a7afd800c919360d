package com.melvora.signprotocol;

/**
 * SavedBuffer.java
 *
 * An "expiring" buffer of bytes.  Calling save() stores
 * a buffer, which can then be retrived with a subsequent call
 * to merge, as long as it hasn't expired due to the lapse of
 * more than _saveTime ms between the save and merge.  merge
 * prepends the saved buffer to a subsequent buffer.  _saveTime should
 * specify the maximum length of time between save and merge in order
 * for the merge to occur.
 *
 */

public class SavedBuffer
{
    private final long _saveTime;
    private long       _lastSaved;
    private byte[]     _savedBuffer;
    
    public SavedBuffer(long saveTime)
    {
        _saveTime = saveTime;
        _savedBuffer = new byte[0];
    }

    /**
     * Merge a new input byte array with the buffer saved during
     * a previous call to save().  If more than _saveTime ms have elapsed
     * between the save and the current call to merge, then no previously
     * saved buffer will be used.  This is in order to prevent this buffer
     * from polluting the input stream in case the data it contains is "old".
     * 
     * @param newBuffer The buffer containing new bytes to append
     * @param newBufLength The number of bytes to use from the new buffer
     * @param now The time of the call to this method
     * @return Returns a new byte array with the old buffer prepended
     */
    public byte[] merge(byte[] newBuffer, int newBufLength, long now)
    {
        int savedLength = 0;
            
        if (!isStale(now)) {
            savedLength = _savedBuffer.length;
        }
        
        int totalLength  = savedLength + newBufLength;
        byte[] mergeBuf  = new byte[totalLength];

        System.arraycopy(_savedBuffer, 0, mergeBuf, 0,           savedLength);
        System.arraycopy(newBuffer,    0, mergeBuf, savedLength, newBufLength);

        return mergeBuf;
    }

    /**
     * Store a byte array's contents for consumption by merge() during
     * a subsequent call.
     * 
     * @param newBuffer The new byte array.
     * @param start The offset from the start of the buffer from which to copy bytes.
     * @param numBytes The number of bytes to use from the new buffer
     * @param now The time of the call to save()
     */
    public void save(byte[] newBuffer, int start, int numBytes, long now)
    {
        _lastSaved = now;

        if (newBuffer == null || numBytes == 0 || start >= newBuffer.length) {
            _savedBuffer = new byte[0];
        }
        else {
            if ((start+numBytes) > newBuffer.length) {
                numBytes = newBuffer.length-start;
            }
            _savedBuffer = new byte[numBytes];
            System.arraycopy(newBuffer, start, _savedBuffer, 0, numBytes);
        }
    }

    /**
     * Clear the contents of this buffer
     *
     */
    public void clear()
    {
        _savedBuffer = new byte[0];
    }
    
    /**
     * Get the saved byte buffer
     *
     */
    public byte[] getSavedBuffer()
    {
        return _savedBuffer;
    }

    /**
     * Get the last saved time
     *
     */
    public long getLastSavedTime()
    {
        return _lastSaved;
    }

    /**
     * Return whether the saved buffer is "stale", i.e. whether the saved
     * buffer has expired.
     * 
     * @param now The current time.
     * @return Returns true if more than _saveTime ms have elapsed since the last save.
     */
    public boolean isStale(long now)
    {
        return ((now - _lastSaved) > _saveTime);
    }
    
} // SavedBuffer
