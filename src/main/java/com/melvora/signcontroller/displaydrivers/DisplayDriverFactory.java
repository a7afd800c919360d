/*
 * Probes the display on one serial port by trying two protocols in turn: first the data display
 * protocol at its baud rate, then the Noritake protocol at its own. Each attempt opens its own
 * SerialTransceiver. It registers a protocol-specific factory as the data listener, so replies
 * flow back to that factory's parser, and asks that factory to query the display. The transceiver
 * is destroyed in a finally block, which frees the port before the next attempt and also when an
 * exception is thrown. The first non-null driver wins.
 */
package com.melvora.signcontroller.displaydrivers;

import com.melvora.logging.Log;
import com.melvora.signcontroller.SerialTransceiver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Factory for obtaining DisplayDriver objects.  This is mostly about
 * introspecting the display in order to figure out which command set to use.
 */
public class DisplayDriverFactory
{
    private final String _serialPortDevice;
	private final Log _log;
	private final boolean _logSerialData;
	
    public DisplayDriverFactory(String serialPortDevice, Log log, boolean logSerialData)
    {
        _serialPortDevice = serialPortDevice;
		_log = log;
		_logSerialData = logSerialData;
    }

    /**
     * Query the display and determine which driver to create.
     * @param timeoutInMillis time to wait for response from display
     * @return a DisplayDriver for the given display.
     */
    public DisplayDriver queryDisplay(int timeoutInMillis, MaintenanceHandler maintenanceHandler) throws IOException {
    	
    	// The data display is always tried first. The Noritake query runs only if that returns
    	// null.
    	DisplayDriver driver = null;
        if (driver == null) {
        	driver = queryDataDisplay(timeoutInMillis, maintenanceHandler);
        }
        
        if (driver == null) {
        	driver = queryNoritakeDisplay(timeoutInMillis, maintenanceHandler);
        }

        return driver;
    }

    /**
     * A null return means no recognized reply within the timeout. The underlying factory has then
     * already called the maintenance handler, if there is one.
     */
    public DisplayDriver queryDataDisplay(int timeoutInMillis, MaintenanceHandler maintenanceHandler) throws IOException
    {
    	int baudrate = DataDisplayBaseDriver.DATADISPLAY_BAUDRATE;
    	SerialTransceiver serialTransceiver = null;
    	try
    	{
	        serialTransceiver = new SerialTransceiver(_serialPortDevice, baudrate, _log, _logSerialData);
	        serialTransceiver.init();
	        OutputStream serialOut = serialTransceiver.getOutputStream();
	        DataDisplayDriverFactory ddDriverFactory = new DataDisplayDriverFactory(_log);
	        // The listener is set before the query is sent, so the display's reply reaches the
	        // factory's handleData parser.
	        serialTransceiver.setDataListener(ddDriverFactory);
	
	        DisplayDriver driver = ddDriverFactory.queryDisplay(serialOut, timeoutInMillis, maintenanceHandler);
	
	        return driver;
    	}
    	finally
    	{
    		// The null check covers a constructor that throws, in which case there is nothing to
    		// destroy.
    		if (serialTransceiver != null)
    		{
		    	serialTransceiver.destroy();
    		}
    	}
    }

    /**
     * Mirrors queryDataDisplay, but uses the Noritake baud rate and factory on the same port.
     */
    public DisplayDriver queryNoritakeDisplay(int timeoutInMillis, MaintenanceHandler maintenanceHandler) throws IOException
    {
    	int baudrate = NoritakeBaseDriver.N_BAUDRATE;
    	SerialTransceiver serialTransceiver = null;
    	try
    	{
	        serialTransceiver = new SerialTransceiver(_serialPortDevice, baudrate, _log, _logSerialData);
	        serialTransceiver.init();
	        OutputStream serialOut = serialTransceiver.getOutputStream();
	        NoritakeDriverFactory nDriverFactory = new NoritakeDriverFactory(_log);
	        serialTransceiver.setDataListener(nDriverFactory);
	
	        DisplayDriver driver = nDriverFactory.queryDisplay(serialOut, timeoutInMillis, maintenanceHandler);
	
	        return driver;
    	}
    	finally
    	{
    		if (serialTransceiver != null)
    		{
		    	serialTransceiver.destroy();
    		}
    	}
    }
}
