package com.melvora.signcontroller;

import com.melvora.signcontroller.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Class which contains state information from the current execution. This information is
 * not intended to be read/modified by the user, but rather provides a way for the UI to pass
 * information into the main sign program.
 */
public class SignStateConfig
{
    private final Properties _properties = new Properties();
    private final String _filename;
    private final String _loadingError;
    private static SignStateConfig _singleton = new SignStateConfig();

    private static final String DEF_STATEFILE = "/root/sign-state.cfg";

    
    // file keys
    private static final String K_2LINE_STYLE = "2line_style";
    private static final String K_4LINE_STYLE = "4line_style";
    private static final String K_AUDIO_ACTIVATE_FILE = "audio_activate_file";
    private static final String K_BRIGHTNESS_ARRAY = "brightness_array";
    private static final String K_BRIGHTNESS_PCT = "brightness_pct";
    private static final String K_CLOCK_FORMAT_OVERRIDE = "clock_format";
    private static final String K_CLOCK_SCREEN_FRAME_TIME_MILLIS =          // displays current time
        "clock_screen_frame_time_millis";
    private static final String K_COMMUNICATION_DOWN_MSG = "communication_down_msg";
    private static final String K_DOWNTIME = "downtime";
    private static final String K_LARGE_DISPLAY_FRAME_TIME_MILLIS = "large_display_frame_time_millis";     // frame time for large display
    private static final String K_LEAD_ZERO = "lead_zero";
    private static final String K_LEFT_JUSTIFY = "left_justify";
    private static final String K_NO_PRED_MODE = "no_pred_mode";
    private static final String K_PREDICTION_FRAME_TIME_MILLIS =            // frame time for predictions
        "prediction_frame_time_millis";
    private static final String K_PREDICTION_SEPARATOR = "prediction_separator";
    private static final String K_MESSAGE_FRAME_TIME_MILLIS = "message_frame_time_millis"; // frame time for messages
    private static final String K_MESSAGE_JUSTIFICATION = "message_justification";
    private static final String K_NETWORK_DEVICE_GRACE_TIME_MILLIS = "network_device_grace_time_millis";     // Number of ms to wait before declaring network device dead 
    private static final String K_ROUTE_MESSAGING = "route_messaging";
    private static final String K_ROUTE_SEPARATOR = "route_separator";
    private static final String K_SKIP_AUDIO_WHEN_NET_DOWN = "skip_audio_when_net_down";
    private static final String K_TERM_TEXT = "term_text";
    private static final String K_VERTICAL_SCROLL_HEAD_SECS = "vertical_scroll_head_secs";    // number of seconds to pause on each screen-full of text before scrolling
    private static final String K_VERTICAL_SCROLL_LINE_SECS = "vertical_scroll_line_secs";    // number of seconds to pause after each line scroll
    private static final String K_ZERO_PRED_TEXT = "zero_pred_text";
    
    // value for 'no_pred_mode' item.
    private static final String NO_PRED_MODE_TITLE_OVERRIDE = "title_override"; 


    private SignStateConfig()
    {
        _filename = DEF_STATEFILE;
        String loadingError = null;
        
        // Load properties
        try (FileInputStream fileIn = new FileInputStream(_filename)) {
            _properties.load(fileIn);
            
        } catch (FileNotFoundException nfe) {
            loadingError = "Could not find state config file " + _filename + ": " + nfe.getMessage();
            
        } catch (IOException ioe) {
            loadingError = "IO Error while loading state config file " + _filename + ": " + ioe.getMessage();
        }
        
        _loadingError = loadingError;
    }
    
    /** Constructor for testing which uses properties already in the given string */
    private SignStateConfig(String params)
    {
        _filename = null;
        String loadingError = null;
        
        // Load properties
        try {
            _properties.load(new ByteArrayInputStream(params.getBytes()));
        } catch (IOException ioe) {
            loadingError = ioe.getMessage();
        }
        
        _loadingError = loadingError;
    }

    /**
     * Retrieves the singleton instance.
     */
    public static synchronized SignStateConfig getInstance()
    {
        return _singleton;
    }
    
    /**
     * Retrieves an instance of SignStateConfig suitable for testing, using
     * the given set of params from a Java Properties file.
     * @param params In the format used in params on the disk
     */
    public static SignStateConfig getTestInstance(String params)
    {
        return new SignStateConfig(params);
    }

    
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
    
    
    /**
     * If an error occurred while loading the state config, this method
     * will return non-null text describing the error.  If no error occurred
     * during loading, this method will return null.
     * @return The message describing the error encountered while loading the state config but null if no error occured
     */
    public String getSignStateError()
    {
        return _loadingError;
    }
    

    /** Retrieves 'K_2LINE_STYLE' config option (null if not set) */
    public String get2LineStyle()
    {
        return _properties.getProperty(K_2LINE_STYLE);
    }
    

    /** Retrieves 'K_4LINE_STYLE' config option (null if not set) */
    public String get4LineStyle()
    {
        return _properties.getProperty(K_4LINE_STYLE);
    }


    /** Retrieves path to file used for audio card activation, or null if not set */
    public String getAudioActivateFile()
    {
        return _properties.getProperty(K_AUDIO_ACTIVATE_FILE);
    }
    
    
    /** 
     * Retrieves 'brightness_array' array of brightness bins of ints in the range [0,96],
     * or null if the item is not set.  Exactly 5 values are required; otherwise a
     * ParseException is thrown.
     */
    public int[] getBrightnessBins() throws ParseException
    {
    	final int maxNumBins = 5;
        final int minVal = 0;
        final int maxVal = 96;
        
        final String arrStr = _properties.getProperty(K_BRIGHTNESS_ARRAY);
        if ((arrStr == null) || "".equals(arrStr)) {
            return null;
        }
        
        String[] arr = StringUtil.split(arrStr, ',');
        if (arr == null) {
            arr = new String[0];
        }
        if (arr.length != maxNumBins) {
            throw new ParseException("Expected "+maxNumBins+" brightness bins but found " + arr.length, 0);
        }
        
        final int[] arrInt = new int[arr.length];
        
        for (int i = 0; i < arr.length; i++) {
            String valueStr = arr[i];
            try {
                int value = Integer.parseInt(valueStr);
                if (value < minVal) {
                    throw new ParseException("Brightness value " + value + " is less then lowest allowed value " + minVal, i);
                }
                else if (value > maxVal) {
                    throw new ParseException("Brightness value " + value + " is greater then highest allowed value " + maxVal, i);
                }
                
                arrInt[i] = value;
                
            } catch (NumberFormatException nfe) {
                throw new ParseException("Could not parse brightness value " + valueStr, i);
            }
        }
        
        return arrInt;
    }
    
    
    /** 
     * Retrieves 'brightness_pct' item.
     * @return Brightness percent for sign or null if not set or error
     */
    public Integer getBrightnessPercent()
    {
        return getIntegerStateProperty(K_BRIGHTNESS_PCT);
    }
    
    
    public String getClockFormatOverride() 
    {
        return _properties.getProperty(K_CLOCK_FORMAT_OVERRIDE);
    }


    /** Retrives K_CLOCK_SCREEN_FRAME_TIME_MILLIS item. */
    public Integer getClockScreenFrameTimeMillis()
    {
        return getIntegerStateProperty(K_CLOCK_SCREEN_FRAME_TIME_MILLIS);
    }
    
    
    /** Retrieves K_COMMUNICATION_DOWN_MSG item, or null if not set. */
    public String getCommunicationDownMessage()
    {
        return _properties.getProperty(K_COMMUNICATION_DOWN_MSG);
    }


    /** Retrieves 'downtime' item, or null if not set */
    public Integer getDowntimeMillis()
    {
        return getIntegerStateProperty(K_DOWNTIME);
    }
    
    /** Retrieves K_LARGE_DISPLAY_FRAME_TIME_MILLIS item. */
    public Integer getLargeDisplayFrameTimeMillis()
    {
        return getIntegerStateProperty(K_LARGE_DISPLAY_FRAME_TIME_MILLIS);
    }
    
    /** Retrieves K_MESSAGE_FRAME_TIME_MILLIS item. */
    public Integer getMessageFrameTimeMillis()
    {
        return getIntegerStateProperty(K_MESSAGE_FRAME_TIME_MILLIS);
    }
    
    
    public char getMessageJustification() 
    {
        final String s = _properties.getProperty(K_MESSAGE_JUSTIFICATION);
        if (s == null || s.length() == 0) {
            return 'C';      // default
        }    
        return s.charAt(0);
    }

    /** 
     * Retrieves K_NETWORK_DEVICE_GRACE_TIME_MILLIS item or null on error. Number of milliseconds to wait 
     * with no comms from the network device before deciding it is dead or malfunctioning.
     * Minimum is 1 minute; lower values yield null.
     */
    public Integer getNetworkDeviceGraceTimeMillis()
    {
        final Integer val = getIntegerStateProperty(K_NETWORK_DEVICE_GRACE_TIME_MILLIS);
        return (val == null || (val.intValue() < 60000)) ? null : val;    // enforce minimum val
    }


    /** Retrieves K_PREDICTION_FRAME_TIME_MILLIS item. */
    public Integer getPredictionFrameTimeMillis()
    {
        return getIntegerStateProperty(K_PREDICTION_FRAME_TIME_MILLIS);
    }
    

    /** 
     * Retrieves K_PREDICTION_SEPARATOR item, which is the text to put between multiple predicitons.
     * If the item isn't set, this method returns ","
     */
    public String getPredictionSeparator() 
    {
        String val = _properties.getProperty(K_PREDICTION_SEPARATOR);
        return ((val == null) || "".equals(val)) ? "," : val;
    }


    /**
     * Retrieves K_ROUTE_SEPARATOR item, the separator used in signs in which the route number 
     * and name are printed on the display at the same time.  If item is not found, defaults to " ".
     */
    public String getRouteNumberNameSeparator()
    {
        final String val = _properties.getProperty(K_ROUTE_SEPARATOR);
        return ((val == null) || "".equals(val)) ? " " : val;
    }

    /** True iff the audio should be skipped if the network is down when the message needs to be announced.  Default is false. */
    public boolean getSkipAudioWhenNetworkDown()
    {
        return getBooleanStateProperty(K_SKIP_AUDIO_WHEN_NET_DOWN);
    }
    
    /** Retreives K_TERM_TEXT option (null if not set) */
    public String getTerminationText()
    {
        return _properties.getProperty(K_TERM_TEXT);
    }
    
    /** Retreives K_VERTICAL_SCROLL_HEAD_SECS option (null on error) */
    public Integer getVerticalScrollHeadSecs()
    {
        return getIntegerStateProperty(K_VERTICAL_SCROLL_HEAD_SECS);
    }
    
    /** Retreives K_VERTICAL_SCROLL_LINE_SECS option (null on error) */
    public Integer getVerticalScrollLineSecs()
    {
        return getIntegerStateProperty(K_VERTICAL_SCROLL_LINE_SECS);
    }
    
    /** Retrieves K_ZERO_PRED_TEXT item, or null if not set. */
    public String getZeroPredText()
    {
        return _properties.getProperty(K_ZERO_PRED_TEXT);
    }


    /** True iff the leading zero-minute for wide digits should be displayed */
    public boolean isLeadingZeroWideEnabled()
    {
        return getBooleanStateProperty(K_LEAD_ZERO);
    }

    /** True iff wide digits should be left-justified */
    public boolean isLeftJustifyWideEnabled()
    {
        return getBooleanStateProperty(K_LEFT_JUSTIFY);
    }
    
    /** True iff route-based messaging is enabled */
    public boolean isRouteMessagingEnabled()
    {
        return getBooleanStateProperty(K_ROUTE_MESSAGING);
    }
    
    /**
     * True iff 'no_pred_mode' is set to show the route title when no predictions are available.  If the property 
     * value is not found or any other value, the default value (false) is used.
     */
    public boolean isShowRouteTitleWhenNoPredictionsEnabled()
    {
        String val = _properties.getProperty(K_NO_PRED_MODE);
        return NO_PRED_MODE_TITLE_OVERRIDE.equals(val);
    }
    
    /**
     * Retrieves a boolean property.  If the value cannot be found, this will
     * return false.
     * @param key The property key to retrieve.
     * @return The value of the property or false
     */
    private synchronized boolean getBooleanStateProperty(String key)
    {
        String value = _properties.getProperty(key);
        if (value == null) {
            return false;
        }
        
        return "true".equalsIgnoreCase(value);
    }
    
    /**
     * Retrieves an integer property.  If the value cannot be found, this will
     * return null.
     * @param key The property key to retrieve.
     * @return The value of the property, or null on error
     */
    private synchronized Integer getIntegerStateProperty(String key)
    {
        String valueStr = _properties.getProperty(key);
        if (valueStr == null) {
            return null;
        }
        
        Integer value = null;
        try {
            value = Integer.decode(valueStr);
        } catch (NumberFormatException nfe) {
            // ignored
        }
        
        return value;
    }


    /**
     * Retrieves the requested property, or "" if it is not defined.
     * @param key The key of the property to retrieve
     * @return The value of the property or the empty string
     */
    public synchronized String getStateProperty(String key)
    {
        String value = _properties.getProperty(key);
        return (value == null) ? "" : value;
    }
    
    
    /**
     * Retrieves all the state properties.
     * @return The state properties
     */
    public synchronized Map getStateProperties()
    {
        return new LinkedHashMap(_properties);
    }


    /**
     * Sets a PERMANENT property in the state config.  *** This should only be
     * used for state variables which are not intended to change often! ***
     */
    public synchronized void setStateProperty(String key, String value) throws IOException
    {
        try (FileOutputStream fileOut = new FileOutputStream(_filename)) {
            _properties.setProperty(key, value);
            _properties.store(fileOut, "");
        }
    }
    
    
    /**
     * Clears all the state properties in the file.
     */
    public synchronized void clearStateProperties() throws IOException
    {
        try (FileOutputStream fileOut = new FileOutputStream(_filename)) {
            _properties.clear();
            Properties clear = new Properties();
            clear.store(fileOut, "");
        }
    }
    
}
