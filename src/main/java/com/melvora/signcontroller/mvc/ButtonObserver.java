package com.melvora.signcontroller.mvc;

/**
 * Used to recieve notification of events from a button sensor.
 */
public interface ButtonObserver
{
    public void handleButtonPress();
}
