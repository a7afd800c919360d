package com.melvora.signcontroller.mvc;

import com.melvora.signcontroller.netdevice.NetworkDeviceConfig;
import com.melvora.signprotocol.UnsignedByte;
import com.melvora.signprotocol.msg.GetCfgParam;

import java.util.HashMap;
import java.util.Map;

/**
 * ConfigParams stores READ_CONFIG_PARAM and SET_CONFIG_PARAM
 * values that get sent from the server to the controller.
 * When the controller boots, it will call "resetConfigParams()"
 * to set the default values, and then start listening for server
 * connections.
 *
 */

public class ConfigParams
{
    private Map _configMap = new HashMap();
    private final NetworkDeviceConfig _netDeviceConfig;
    private final byte _displayBoardId;

    /**
     * Indicates that no information should be diplayed next to
     * the big clock.
     */
    public final static byte TIME_FRAME_NONE = 0x00;

    /**
     * Indicates the sign should display the title and the large time.
     */
    public final static byte TIME_FRAME_TEXT_AND_TIME = 0x01;

    /**
     * Indicates the sign should display the NextBus logo and the large time.
     */
    public final static byte TIME_FRAME_LOGO_AND_TIME = 0x02;

    /**
     * Indicates the sign should display the date and the large time.
     */
    public final static byte TIME_FRAME_DATE_AND_TIME = 0x03;

    /**
     * Indicates the sign should display the time with seconds and without special framing.
     */
    public final static byte TIME_FRAME_TIME_WITH_SEC = 0x04;

    /**
     * Indicates the sign should display the date and the Canadian style big clock.
     */
    public final static byte TIME_FRAME_DATE_AND_TIME_CANADA = 0x05;

    //
    // Values for PARAM_LARGE_SIGN_MSG_MODE.
    //

    /**
     * If a message is nonscrolling and larger than the board then only the first
     * part of the messages is displayed.
     */
    public final static byte LARGE_SIGN_MODE_NOSCROLL = 0x00;

    /**
     * If a message is nonscrolling and larger than the board then the message is
     * scrolled automatically until it is fully read.
     */
    public final static byte LARGE_SIGN_MODE_SCROLL = 0x01;
    
    
    /**
     * These are the default config param values that will be
     * used when a param has not been set.
     */
    private final static byte DEF_SESSION_ID_LO  = 0x00;     // 0 means reset
    private final static byte DEF_SESSION_ID_HI  = 0x00;     // 0 means reset
    private final static byte DEF_PRED_EXP_TIME_MINUTES = 0x00;       // zero indicates never expire
    private final static byte DEF_FRAME_DISPLAY_TIME_TENTHS = 25;     // 25 tenths of a second
    private final static byte DEF_SERVER_NON_COMM_WINDOW = 0x01;      // 1 == 10 minutes

    /**
     * If the display board supports graphics frames then
     * should the display the NextBus logo by default?
     * 0 = No
     * 1 = Yes
     */
    private final static byte DEF_SPLASH_SCREEN_TYPE = 0x01;
    private final static byte DEF_PUSH_TO_TALK_VOLUME = 9;
    private final static byte DEF_LARGESCREEN_MSG_MODE = LARGE_SIGN_MODE_SCROLL;


    /**
     * The minimum valid value of all defined config params.
     */
    private final static byte PARAM_MIN = 0x00;

    /**
     * The maximum value of all defined config params.
     *
     * This value must be changed if any additional config
     * params are defined.
     */
    private final static byte PARAM_MAX = 0x09;


    /**
     * If the controller has no onboard clock then this parameter
     * should be set to zero.
     */
    private final static byte PARAM_RTC_CLOCK_STATUS = (byte) 0x80;

    /**
     * This is the default value for RTC_CLOCK_STATUS.  It should
     * be set to one by default, unless the controller has no
     * onboard clock.
     */
    private final static byte DEF_RTC_CLOCK_STATUS = 0x01;

    /**
     * Specify the id of the display board that is connected to
     * this controller.
     */
    private final static byte PARAM_DISPLAY_BOARD_ID = (byte) 0x81;


   /**
    * Defined as: -126.
    * Identifier for last known RSSI value reported by the wireless modem device.
    * Last known RSSI value. The following lookup table can be used to translate 
    * this value to dBm: 0 = -111db, 1 = -109db, 30 = -53db, 31 = -51db, 99
    * is assigned when the device does not know the RSSI or is not able to detect it.
    *
    */
    private final static byte PARAM_LAST_KNOWN_RSSI = (byte) 0x82;


    /**
    * Defined as: -125.
    * Identifier for setting parameter to retrieve the modem firmware version, which is 
    * returned as a decimal integer. This parameter cannot be set.
    */
    static final byte PARAM_MODEM_FW_VERSION = (byte) 0x83;

    
    /**
     * Cretes a new ConfigParams instance that can be used to
     * get or set config parameter values.
     *
     * @param displayBoardId the id of the display board that
     * is connected to the conntroller
     */
    public ConfigParams(final byte displayBoardId, final NetworkDeviceConfig netDeviceConfig)
    {
        _netDeviceConfig = netDeviceConfig;
        _displayBoardId = displayBoardId;
        resetConfigParams();
    }


    public ConfigParams()
    {
        this((byte)0x00, null);
    }


    /**
     * Re-initializes all config param values to their default values.
     */
    public synchronized void resetConfigParams()
    {
        _configMap.clear();

        _configMap.put(new Byte(PARAM_RTC_CLOCK_STATUS), new Byte(DEF_RTC_CLOCK_STATUS));
        _configMap.put(new Byte(PARAM_DISPLAY_BOARD_ID), new Byte(_displayBoardId));
    }


    /**
     * Returns the (signed) value of the specified parameter.
     */
    public synchronized Byte getConfigParam(final byte param)
    {
    	//
        // Since PARAM_LAST_KNOWN_RSSI and PARAM_MODEM_FW_VERSION are not added to 
        // the _configMap, we have to pull these values from the NetworkDeviceConfig
        // object (assuming it is non-null).
    	//
        if (param==PARAM_LAST_KNOWN_RSSI)
        {
        	if (_netDeviceConfig == null)
        	{
        		return null; // returning null means "not found"
        	}
        	else
        	{
        		return new Byte((byte)_netDeviceConfig.getLastKnownRSSI());
        	}
        }
        else if (param == PARAM_MODEM_FW_VERSION)
        {
        	if (_netDeviceConfig == null)
        	{
        		return null; // returning null means "not found"
        	}
        	else
        	{
        		String fwv = _netDeviceConfig.getModemFirmwareVersion();
            	
        		if (fwv != null)
        		{
	        		// Scan through fwv. For each character, if it is in the range '0'..'9', keep it.
	        		// When we reach a character that is not in the range '0' through '9', stop the scan.
	            	int i;
	            	for (i=0; i<fwv.length(); ++i)
	            	{
	            		char c = fwv.charAt(i);
	            		if (c < '0' || c > '9') break;
	            	}
	            	
	            	if (i>0)
	            	{
	            		try
	            		{
	            			// if some leading part of fwv contains digits, parse that as a Byte and return
	            			return Byte.valueOf(fwv.substring(0, i));
	            		}
	            		catch (NumberFormatException x) {}
	            	}
        		}
        		
        		return new Byte((byte)0);
        	}
        }
        //
        // Normal processing for all other parameters.
        //
    	Byte paramB = new Byte(param);
        Byte val = (Byte) _configMap.get(paramB);
        return val;
    }
    
    /**
     * Returns the (signed byte) value of the
     * specified parameter.  If the param is not found in the map
     * then it returns the specified default.
     */
    private byte getConfigParam(final byte param, final byte defValue)
    {
        Byte val = getConfigParam(param);
        if (val==null)
        {
        	val = new Byte(defValue);        
        }
        return val;
    }
    
    /**
     * Returns the unsigned int value of a one-byte
     * config parameter.  If the param is not found in
     * the map then it returns the specified default.
     */
    private synchronized int getConfigParamAsInt(final byte param, final byte defValue)
    {
    	Byte val = getConfigParam(param);
        if (val==null)
        {
        	val = new Byte(defValue);
        }
        return UnsignedByte.toInt(val);
    }

    
    /**
     * Sets the value of the specified config parameter. If
     * this method succeeds then the value can be retreived
     * later using "getConfigParam()".
     *
     * @throws ConfigException if the param is invalid. In this
     * case the map is not changed.
     */
    public synchronized void setConfigParam(final byte param, final byte value) throws ConfigException
    {
        if (param < PARAM_MIN || param > PARAM_MAX)
        {
            throw new ConfigException("Invalid config param to set: " + param);
        }

        _configMap.put(new Byte(param), new Byte(value));
    }


    public byte getSessionId0()
    {
        return getConfigParam(GetCfgParam.PARAM_SESSION_ID_LO, DEF_SESSION_ID_LO);
    }

    public byte getSessionId1()
    {
        return getConfigParam(GetCfgParam.PARAM_SESSION_ID_HI, DEF_SESSION_ID_HI);
    }

    public int getPredictionExpirationTimeMillis()
    {
        int minutes = getConfigParamAsInt(GetCfgParam.PARAM_PRED_EXP_TIME, DEF_PRED_EXP_TIME_MINUTES);
        int millis = minutes * 60 * 1000;
        return millis;
    }

    public int getFrameDisplayTimeMillis()
    {
        int tenthsec = getConfigParamAsInt(GetCfgParam.PARAM_FRAME_DISPLAY_TIME, DEF_FRAME_DISPLAY_TIME_TENTHS);
        if (tenthsec == 0) tenthsec = DEF_FRAME_DISPLAY_TIME_TENTHS;
        int millis = tenthsec * 100;
        return millis;
    }

    public int getSignNonCommunicationWindowMillis()
    {
        int tenmin = getConfigParamAsInt(GetCfgParam.PARAM_SERVER_NON_COMM_WINDOW, DEF_SERVER_NON_COMM_WINDOW);
        int millis = tenmin * 10 * 60 * 1000;
        return millis;
    }

    public byte getTimeFrameStyle()
    {
        return getConfigParam(GetCfgParam.PARAM_SPLASH_SCREEN_TYPE, DEF_SPLASH_SCREEN_TYPE);
    }

    public byte getSynthVolume()
    {
        return getConfigParam(GetCfgParam.PARAM_PUSH_TO_TALK_VOLUME, DEF_PUSH_TO_TALK_VOLUME);
    }

    public byte getLargeSignMessageMode()
    {
        return getConfigParam(GetCfgParam.PARAM_LARGESCREEN_MSG_MODE, DEF_LARGESCREEN_MSG_MODE);
    }
    
    
}
