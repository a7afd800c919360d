package com.melvora.signcontroller;

import com.melvora.signcontroller.hal.AtmelHAL;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.TechnologicHAL;

/**
 * Class used to handle paths to system files and locations.
 */
public class Paths {
    
    private static final String BASE_DIR = System.getProperty("nextbus.base.dir", "/root");
    
    public static final String DEF_LOGFILE = "/var/log/sign";
    public static final String DEF_LOGFILE_MESSAGES = "/var/log/messages";

    public static final String FATAL_ERROR_FILE = BASE_DIR + "/fatalerror.txt";
    public static final String LAST_FATAL_ERROR_FILE = BASE_DIR + "/lastfatalerror.txt";
    public static final String TMP_FIRMWARE_DOWNLOAD_NAME =  BASE_DIR + "/newfirmware.tar.gz.tmp";
    public static final String FINAL_FIRMWARE_DOWNLOAD_NAME = BASE_DIR + "/newfirmware.tar.gz";

    /**
     * Path for the firmware config file in the base directory (sign.cfg).
     */
    public static final String SIGN_CONFIG_FILE = BASE_DIR + "/sign.cfg";

    /**
     * Path for the state of the firmware in the base directory (sign.state).
     */
    public static final String SIGN_STATE_FILE = BASE_DIR + "/sign.state";

    public static final String MODEM_CONFIG_FILE = "/etc/ppp/modem-params";
    public static final String ATMEL_NETWORK_CONFIG_FILE = "/usr/local/etc/interfleet.conf";

    public static final String SPEECH_OUTPUT_FILE = "/var/sounds/nb_text";
    public static final String TEXT_TO_SPEECH_CMD = BASE_DIR + "/firmware/tts/launch.sh";

    public static final String SYSTEM_ISSUE_FILE = "/etc/issue";
    public static final String SYSTEM_ISSUE_ATMEL = "Grey Island";
    
    public static final String MAC_ADDRESS_SHELL_COMMAND = "/sbin/ifconfig eth0 | /bin/grep HWaddr | /usr/bin/awk '{print $5}'";
    
    /** 
     * The full path to the shell interpreter located on the sign.
     */
    public static final String SHELL_COMMAND = "/bin/sh";
 
    // full path names for audio playing command
    private static final String PLAY_AUDIO_COMMAND_ATMEL = "/usr/bin/mplayer";  // Mediaplayer
    private static final String PLAY_AUDIO_COMMAND_TECHNOLOGIC = "/usr/bin/aplay"; // ALSA Sound player on Linux 
    
    // full file directories for audio playing
    private static final String AUDIO_FILE_DIR_ATMEL = "/usr/local/etc/audio/";  //Atmel
    private static final String AUDIO_FILE_DIR_TECHNOLOGIC = "/usr/local/etc/audio/"; //Technologic
    
    // Audio Paths will be set depending on the type of HardwareInterface
    private final String _audioFileDir;
    private final String _audioPlayBinary;

    /**
     * @return the directory path on the sign where the audio files can be found as a String.
     */
    public String getAudioFileDir() {
        return _audioFileDir;
    }

    /**
     * @return the full filepath to the command used to play audio on the sign as a String.
     */
    public String getAudioPlayBinary() {
        return _audioPlayBinary;
    }

    /**
     * Creates a Paths object.
     * @param hal HardwareInterface
     */
    public Paths(HardwareInterface hal) {
        if (hal instanceof TechnologicHAL) {
            _audioFileDir = AUDIO_FILE_DIR_TECHNOLOGIC;
            _audioPlayBinary = PLAY_AUDIO_COMMAND_TECHNOLOGIC;
        } else if (hal instanceof AtmelHAL) {
            _audioFileDir = AUDIO_FILE_DIR_ATMEL;
            _audioPlayBinary = PLAY_AUDIO_COMMAND_ATMEL;
        } else {
            _audioFileDir = "";
            _audioPlayBinary = "";
        }
    }
}
