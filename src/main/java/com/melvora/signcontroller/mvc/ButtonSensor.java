/*
 * Polls the hardware button on a background thread and notifies registered observers of each
 * press. init starts the thread, and destroy clears the flag so the loop ends after its current
 * wait. Each pass checks the button and then waits 20 ms. A press is notified and then followed by
 * a two-second pause, so one press gives one notification. Observers run on the polling thread, in
 * the order they were added.
 */
package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.FatalErrorHandler;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.HardwareInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ButtonSensor
{
    private List _observers;
    private final HardwareInterface _hal;
    private final Log _log;
    /**
     * Volatile so the polling thread sees the false written by destroy.
     */
    private volatile boolean _keepRunning;

    private static final String CNAME = "ButtonSensor";
    private static final long POLL_INTERVAL_MS = 20;
    private static final long SLEEP_TIME = 2 * 1000;

    public ButtonSensor(HardwareInterface hal, Log log)
    {
        _observers = new ArrayList();
        _hal = hal;
        _log = new LogWrapper(log, CNAME + ": ");
        _keepRunning = false;
    }

    public synchronized void init()
    {
        // Returns at once while already running, so repeated calls start only one thread.
        if (_keepRunning) return;
        _keepRunning = true;

        Thread t = new Thread("ButtonSensor")
        {
           public void run()
           {
               try
               {
                   mainLoop();
               }
               catch(Throwable t)
               {
                   String msg = "Unexpected error in ButtonSensor mainLoop(): " + t.getMessage();
                   // Any throwable other than a hardware error ends polling and is passed on here.
                   FatalErrorHandler.handle(msg, t, _log);
               }
           }
        };
        t.start();
    }

    public synchronized void destroy()
    {
        _keepRunning = false;
    }

    private void mainLoop()
    {
        while (_keepRunning)
        {
            try
            {
                try
                {
                    boolean enabled = _hal.isButtonPressed();
                    if (enabled)
                    {
                        _log.debug("BUTTON A button was pressed!");
                        notifyObservers();
                        // wait before polling again so one press is not reported repeatedly
                        try { Thread.sleep(SLEEP_TIME); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                catch (HardwareException e)
                {
                    // A hardware failure is only logged; polling continues after the usual wait.
                    _log.error("Could not poll DIO: " + e.getMessage());
                }

            }
            finally
            {
                // Runs on every pass, pressed or not, so the loop never polls without pausing.
                try { Thread.sleep(POLL_INTERVAL_MS); } catch (InterruptedException e) {}
            }
        }
    }

    public void addObserver(ButtonObserver o)
    {
        // The list keeps duplicates, so an observer added twice is called twice per press.
        _observers.add(o);
    }

    public void removeObserver(ButtonObserver o)
    {
        _observers.remove(o);
    }

    private void notifyObservers()
    {
        Iterator i = _observers.iterator();
        while (i.hasNext())
        {
            ButtonObserver o = (ButtonObserver) i.next();
            o.handleButtonPress();
        }
    }
}
