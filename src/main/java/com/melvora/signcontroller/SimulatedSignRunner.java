/*
 * Parses command-line options and assembles a sign controller from simulated parts. These are a
 * rotating log file, an output stream that is stdout, stderr or a serial port, and a display
 * driver that writes to that stream or to a Swing window. The rest are a dummy network device
 * carrying the given EID, a hardware layer and watchdog that do nothing, and no audio or speech. A
 * communication controller is built and initialised over a shared state model, config parameters
 * and state saver, and the display controller then receives those same objects and takes over in
 * its main loop.
 */
package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.logging.RotatingFileLog;
import com.melvora.signcontroller.audio.FileRetriever;
import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.DisplayProfileDataDisplay96x16;
import com.melvora.signcontroller.displaydrivers.DataDisplay96x16Driver;
import com.melvora.signcontroller.displaydrivers.DisplayDriver;
import com.melvora.signcontroller.displaydrivers.SwingDriver;
import com.melvora.signcontroller.displaydrivers.TextDriver;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.NullHAL;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.mvc.CommunicationController;
import com.melvora.signcontroller.mvc.ConfigParams;
import com.melvora.signcontroller.mvc.DisplayController;
import com.melvora.signcontroller.mvc.SpeechController;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signcontroller.mvc.StateSaver;
import com.melvora.signcontroller.netdevice.DummyNetworkDevice;
import com.melvora.signprotocol.msg.AppRunning;
import com.melvora.signprotocol.msg.AppVersion;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simulated Sign runner.  This class simulates various scenarios and hardware configurations to aid in testing.
 */
public class SimulatedSignRunner
{
    public static void main(String[] args)
    {
        // Any exception from doIt prints its stack trace and then the usage text, which exits with
        // status 1. This includes an ArrayIndexOutOfBoundsException when a flag is the last
        // argument and has no value.
        try {
            doIt(args);
        } catch (Exception e) {
            e.printStackTrace();
            usage(null);
        }
    }

    /**
     * Prints msg when it is not null, then the option summary, both to stderr, and always ends the
     * JVM with status 1. Callers therefore never continue past a call, and even -h exits with
     * status 1.
     */
    public static void usage(String msg)
    {
        if (msg != null) {
            System.err.println(msg);
        }
        String usage =
            "java -jar SignRunner.jar [options]\n" +
            " -e <device_eid>\n" +
            " -d <display_type>  swing|text|datadisplay\n" +
            " -o <output_device> stderr|stdout|<serial_device>\n" +
            " -l <logfile>\n" +
            " -h print help and exit\n\n" +
            "Example:\n" +
            " java -jar SimulatedSignRunner.jar -e 00:01:02:03:04:05 -d datadisplay -o /dev/ttyAM1";
        
        System.err.println(usage);
        System.exit(1);
    }

    public static void doIt(String[] args)
    {
        // Only deviceEID lacks a default; statefile and logsize have no flag and stay fixed at
        // these values.
        String deviceEID       = null;
        String display         = "text";
        String device          = "stderr";
        String logfile         = "sign.log";
        String statefile       = "sign.state";
        // Measured in kilobytes and multiplied by 1024 when the log is opened, so 1024 gives a
        // limit of 1,048,576 bytes.
        int logsize            = 1024;

        // Each flag takes the next argument through args[++i], which also moves the loop past that
        // value; for "-e X -d swing", deviceEID becomes X at i=1 and display becomes swing at i=3.
        for (int i = 0; args != null && (i < args.length); i++) {
            String arg = args[i];
            if ("-e".equals(arg)) {
                deviceEID = args[++i];
            }
            else if ("-d".equals(arg)) {
                display = args[++i];
            }
            else if ("-o".equals(arg)) {
                device = args[++i];
            }
            else if ("-l".equals(arg)) {
                logfile = args[++i];
            }
            else if ("-h".equals(arg)) {
                usage(null);
            }
            else {
                usage("Unknown argument: " + arg);
            }
        }
        // Because usage exits, execution below this point always has a non-null deviceEID.
        if (deviceEID == null) {
            usage("Device EID must be provided");
        }
        
        System.out.println("Running simulated sign using:");
        System.out.println("  deviceEID=" + deviceEID);
        System.out.println("  display=" + display);
        System.out.println("  device=" + device);
        System.out.println("  logile=" + logfile);
        System.out.println("  logSize=" + logsize + "K");
        
        Log log = null;
        try {
            log = new RotatingFileLog(logfile, logsize * 1024);
        } catch (IOException e) {
            System.err.println("Could not open logfile " + logfile + ": " + e);
            System.exit(1);
        }
        
        OutputStream out = null;
        SerialTransceiver serialTransceiver = null;

        // Any device name other than stdout or stderr is treated as a serial port path and opened
        // at 9600 baud; an IOException there exits through usage.
        if ("stdout".equals(device)) {
            out = System.out;
        }
        else if ("stderr".equals(device)) {
            out = System.err;
        }
        else {
            try {
                int baudrate = 9600;
                serialTransceiver = new SerialTransceiver(device, baudrate, log, false);
                out = serialTransceiver.getOutputStream();
            } catch (IOException e) {
                usage("Could not open serial port " + device + " :" + e);
            }
        }
        
        DisplayDriver driver = null;
        // The Swing driver gets no output stream, while the text and datadisplay drivers write to
        // the stream chosen above; an unknown type exits through usage.
        if (display.equals("swing")) {
            DisplayProfile displayProfile = DisplayProfileDataDisplay96x16.SINGLETON;
            driver = new SwingDriver(displayProfile);
        }
        else if (display.equals("text")) {
            DisplayProfile displayProfile = DisplayProfileDataDisplay96x16.SINGLETON;
            driver = new TextDriver(displayProfile);
            driver.setOutputStream(out);
        }
        else if (display.equals("datadisplay")) {
            driver = new DataDisplay96x16Driver();
            driver.setOutputStream(out);
        }
        else {
            usage("Unknown display type: " + display);
        }
                
        final AppVersion version = new AppVersion(Version.APP_VERSION, "2.11.0");
        final byte restartReason = AppRunning.REASON_POWERUP;
        final SignStateConfig ssc = SignStateConfig.getInstance();
        final DummyNetworkDevice netdev = new DummyNetworkDevice(deviceEID);
        final FileRetriever soundRetriever = null;          // no audio
        final StateModel stateModel = new StateModel(version, restartReason, netdev);
        final ConfigParams configModel = new ConfigParams();
        final StateSaver stateSaver = new StateSaver(statefile, log);
        final HardwareInterface hal = new NullHAL();
        // Host and port are fixed here, and no option changes them.
        String host = "signs.transit.example";
        int port = 4502;
        final CommunicationController commController = new CommunicationController(host, port, configModel, stateModel, stateSaver, ssc, 
                hal, soundRetriever, log);
        // The communication controller is initialised before the display controller is built, and
        // both share the same state, config and saver objects.
        commController.init();
        
        // start display controller
        DummyWatchdog watchdog = new DummyWatchdog();
        
        // The sign configuration comes from a fixed file path, and the speech controller stays
        // null, in line with the null sound retriever above.
        SignConfig signConfig = SignConfig.createFromFile("foo");
        SpeechController speechController = null;
        final DisplayController displayController = new DisplayController(signConfig, configModel, stateModel, stateSaver, ssc,
            driver, watchdog, log, hal, speechController);
        
        // run forever
        displayController.mainLoop();
    }
    
    /** Dummy watchdog which does nothing. */
    private static class DummyWatchdog implements WatchdogInterface
    {
        /**
         * Every method does nothing: the timeout is reported as 0, and the scratch bit always
         * reads false whatever was set.
         */
        public void enableWatchdog(boolean on) throws HardwareException {}
        public void feedWatchdog() {}
        public int getWatchdogTimeoutMillis() { return 0; }
        public boolean getWatchdogScratchBit() throws HardwareException { return false; }
        public void setWatchdogScratchBit(boolean on) throws HardwareException {}
    }


}
