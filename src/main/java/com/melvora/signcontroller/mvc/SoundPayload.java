package com.melvora.signcontroller.mvc;

/**
 * Sound-related information of a message
 */
public interface SoundPayload {
    /**
     * Retrieves the sound URl accociated with this message
     */
    public String getSoundUrl();

    /**
     * Retrieves the relative path of the cached sound file
     */
    public String getSoundId() throws NoSoundException;

    /**
     * Retrieves the checksum of the sound
     */
    public String getSoundChecksum();

}
