package com.melvora.signcontroller;

import com.melvora.signcontroller.hal.HardwareInterface;

/**
 * Exception generated when the sign controller fails to startup.
 */
public class StartupException extends Exception
{
    private static final long serialVersionUID = -2614106549257221559L;
    private final HardwareInterface _hardwareInterface;
    
    public StartupException(String msg, Throwable cause)
    {
        super(msg, cause);
        _hardwareInterface = null;
    }
   
    public StartupException(String msg, Throwable cause, HardwareInterface hal)
    {
        super(msg, cause);
        _hardwareInterface = hal;
    }
    
    /** 
     * Returns a reference to the HardwareInterface, if one could be successfully initialized. Returns Null
     * when the error message occurred before one could be constructed.
     */
    public HardwareInterface getHardwareInterface()
    {
        return _hardwareInterface;
    }
}
