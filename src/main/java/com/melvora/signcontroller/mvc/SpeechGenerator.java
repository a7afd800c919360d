package com.melvora.signcontroller.mvc;

/**
 * Generates a string of text for speech
 */
public interface SpeechGenerator {

    /**
     * Generates the spoken text for the message that the SpeechController
     * will speak aloud.
     */
    public String generateTextToSpeak();

    public static final String CLOCK_FMT = "h:mm a";

}
