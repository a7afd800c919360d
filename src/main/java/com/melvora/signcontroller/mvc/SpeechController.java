package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.audio.AudioAssembler;
import com.melvora.signcontroller.audio.FileRetriever;
import com.melvora.signcontroller.audio.WavProfile;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.util.ProcessResults;
import com.melvora.signcontroller.util.ProcessRunner;

import java.io.IOException;

/**
 * Handles receipt of a button press and generates audio. This class utilizes
 * the AudioAssembler to generate the audio.
 */
public class SpeechController implements ButtonObserver {

    /** The interface to the hardware **/
    private final HardwareInterface _hal;
    private final Log _log;
    private final StateModel _stateModel;
    private final StateSaver _savedState;
    private final ConfigParams _config;
    private final WavProfile _profile;
    /** Sign configuration. Needed by AudioAssembler. **/
    private final SignStateConfig _signStateConfig;

    /** Do not allow button threads to overlap **/
    private boolean _handlingButtonPress;

    private static final String CNAME = "SpeechController";
    private final static int CMD_INTERVAL_MILLIS = 500;
    private final static int CMD_TIMEOUT_MILLIS = 60 * 4 * 1000;

    /**
     * Creates the speech controller
     * @param hal
     * @param log
     */
    public SpeechController(HardwareInterface hal, Log log, StateModel stateModel,
                            StateSaver savedState, WavProfile profile, ConfigParams cp,
                            SignStateConfig signStateConfig) {
        _hal = hal;
        _log = new LogWrapper(log, "SpeechController: ");
        _handlingButtonPress = false;
        _savedState = savedState;
        _stateModel = stateModel;
        _profile = profile;
        _config = cp;
        _signStateConfig = signStateConfig;
    }

    /**
     * Retrieves the filename where the input message's audio file is located.
     * The file is located in the audio file directory of the hardware paths.
     * It is assumed that the input file has been preloaded to the system.
     *
     * @throws NoSoundException
     */
    public String getAudioFilename(MessageInfo msgInfo) throws NoSoundException {
        String file = FileRetriever.createFilePath(_hal.getPaths().getAudioFileDir(), msgInfo.getSoundId() + "");
        return file;
    }


    /**
     * This method is called when the sign detects a button press. It uses the paths stored
     * in this class to retrieve the audio files.
     */
    public void handleButtonPress() {
        synchronized (this) {
            if (_handlingButtonPress) return;
            _handlingButtonPress = true;
        }
        try {
            Paths halpaths = _hal.getPaths();
            //m_clock is the title of the message
            String titlePlayFile = halpaths.getAudioFileDir() + "m_clock";
            String RTPPlayFile = halpaths.getAudioFileDir() + "real_time_predictions";
            //un-mute the dac
            _hal.mute(false);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
                _log.error("Thread interrupted", ie);
            }
            //start threaded audio play, play title first, then rtp predictions
            ThreadedPlay t = new ThreadedPlay(titlePlayFile, RTPPlayFile);
            t.start();
            _log.debug("Started threaded title audio play with file:" + titlePlayFile);
            //generate the rtp audio file
            try {
                AudioAssembler assembler = new AudioAssembler(_hal, _log, _stateModel, _savedState, _config, _signStateConfig);
                assembler.generateAudio("/var/sounds/nb_text", _profile);
            } catch (IOException ioe) {
                _log.error("Problem while generating audio: " + ioe);
                _hal.mute(true);
                return;
            }
            while (t.isAlive()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            String filename = "/var/sounds/nb_text";
            playAudio(filename, false);
            _hal.mute(true);
        } finally {
            synchronized (this) {
                _handlingButtonPress = false;
            }
        }
    }

    public void playAudioForMessage(MessageInfo msgInfo) {
        try {
            String filename = getAudioFilename(msgInfo);
            playAudio(filename, true);
        } catch (NoSoundException nse) {
            _log.error("Could not play audio file: " + msgInfo + ": " + nse);
        }
    }

    public void playActivationAudioIfConfigured(Paths paths) {
        String activationFile = _signStateConfig.getAudioActivateFile();
        _log.debug("Audio Activation file param:" + activationFile);

        if (activationFile == null || "".equals(activationFile)) {
            return;
        }

        playAudio(activationFile, true);
    }


    private synchronized void playAudio(String audioFileFullpath, boolean handleMutes) {
        boolean skipAudioWhenNetworkDown = _signStateConfig.getSkipAudioWhenNetworkDown();
        if (skipAudioWhenNetworkDown && !_stateModel.isConnectedToServer()) {
            _log.warn("Not playing audio: not connected to server (file=" +
                         audioFileFullpath + ")");
            return;
        }

        int exitCode = 1;
        int tries = 0;
        int maxtries = 5;
        String exittext = "";
        Paths paths = _hal.getPaths();
        String cmd = paths.getAudioPlayBinary() + " " + audioFileFullpath;
        if (handleMutes) {
            _hal.mute(false);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
            }
        }
        while (exitCode != 0) {
            tries++;
            if (tries >= maxtries) {
                _log.error("Audio play command " + cmd + " failed after " + (tries - 1) +
                              " attempts!");
                break;
            }
            try {
                WatchdogInterface watchdog = _hal.getWatchdog();
                ProcessResults result = null;
                _log.debug("Executing speech command: " + cmd);
                result = ProcessRunner.exec(cmd, CMD_INTERVAL_MILLIS, CMD_TIMEOUT_MILLIS,
                                            watchdog, _log);
                exitCode = result.getExitValue();
                exittext = "stdout: " + result.getStdout() + "  " + "stderr: " +
                           result.getStderr();
            } catch (IOException e) {
                _log.error("Problem speaking clip: " + e.getMessage());
            }
            if (exitCode != 0) {
                _log.debug("Non-zero exit code: " + exitCode + "  " + exittext);
            } else {
                _log.debug("Done speaking Message. Exit code: " + exitCode);
            }
        }
        if (handleMutes) {
            _hal.mute(true);
        }
    }

    /**
     * Plays up to two audio files in sequence on a separate thread.
     */
    private class ThreadedPlay extends Thread {

        private final String _audioFileOne;
        private final String _audioFileTwo;

        /**
         * Plays the supplied audio files. The mute() and sleep() commands are left to the
         * main method to control.
         * @param fileOne
         * @param fileTwo
         */
        public ThreadedPlay(String fileOne, String fileTwo) {
            _audioFileOne = fileOne;
            _audioFileTwo = fileTwo;
        }

        public void run() {
            playAudio(_audioFileOne, false);
            if (_audioFileTwo != null) {
                playAudio(_audioFileTwo, false);
            }
        }
    }//end ThreadedPlay class

}
