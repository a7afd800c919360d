/*
 * Controls the board through the native TechnologicHAL library, which reads and writes single
 * bytes at physical addresses. The class also serves as its own watchdog, so getWatchdog returns
 * the singleton. Watchdog, model-number, JP6 and scratch-bit reads mask bits out of one register
 * byte. Sign power and mute read port B, change one bit and write the byte back. Native calls
 * signal failure with -1, which most methods turn into HardwareException. main is a command-line
 * harness for these paths, and its button command calls initHardware before reading the pin.
 */
package com.melvora.signcontroller.hal;

import com.melvora.signcontroller.Paths;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Sign Controller implementation of Technologic TS-7260 hardware interface
 * <p>
 * This requires libTechnologicHAL native support library.
 */
public class TechnologicHAL implements HardwareInterface, WatchdogInterface {
    /**
     * Changed only by setWatchdogValue after a successful native call; feedWatchdog skips the
     * hardware write while it is false.
     */
    private boolean _watchdogEnabled = false;

    // singleton
    private static final TechnologicHAL _singleton = new TechnologicHAL();

    public synchronized static TechnologicHAL getInstance() {
        return _singleton;
    }

    private TechnologicHAL() {
        // Runs while the static singleton is being built, so the native methods are bound before
        // getInstance can return.
        System.loadLibrary("TechnologicHAL");
    }

    // static native methods
    private static native int mmapWriteByte(int physicalAddress, byte data);

    private static native int mmapReadByte(int physicalAddress);

    private static native int setWatchdog(byte value);

    private static native int setClock(int sec, int nano);

    // watchdog methods
    private static final int WATCHDOG_CONTROL_REGISTER = 0x23800000;

    private static final int WATCHDOG_FEED_REGISTER = 0x23c00000;

    private static final byte WATCHDOG_DISABLED = (byte) 0;

    private static final byte WATCHDOG_250MS = (byte) 1;

    private static final byte WATCHDOG_500MS = (byte) 2;

    private static final byte WATCHDOG_1S = (byte) 3;

    private static final byte WATCHDOG_2S = (byte) 5;

    private static final byte WATCHDOG_4S = (byte) 6;

    private static final byte WATCHDOG_8S = (byte) 7;

    private static final byte WATCHDOG_FEED_VALUE = (byte) 5;

    /**
     * Only the low three bits of the control register hold the timeout code. After masking, 4
     * matches none of the codes above, so getWatchdogTimeoutMillis throws for it.
     */
    private static final byte WATCHDOG_MASK = (byte) 7;

    // real-time clock index and data registers
    private static final int RTC_INDEX_REGISTER = 0x10800000;

    private static final int RTC_DATA_REGISTER = 0x11700000;

    /**
     * Enabling uses the longest listed timeout, 8 s. Both branches go through setWatchdogValue so
     * the enabled flag stays in step with the hardware.
     */
    public synchronized void enableWatchdog(boolean on) throws HardwareException {
        if (on) {
            setWatchdogValue(WATCHDOG_8S);
        } else {
            setWatchdogValue(WATCHDOG_DISABLED);
        }
    }

    /**
     * The byte goes to the native call unchanged and only -1 counts as failure. The flag becomes
     * true for every value except the disabled code, including values that match no listed
     * timeout.
     */
    public synchronized void setWatchdogValue(byte value) throws HardwareException {
        int response = setWatchdog(value);
        if (response == -1) {
            String msg = "problem enabling watchdog, setWatchdog()=" + response;
            throw new HardwareException(msg);
        }
        if (value == WATCHDOG_DISABLED) {
            _watchdogEnabled = false;
        } else {
            _watchdogEnabled = true;
        }
    }

    public int getWatchdogTimeoutMillis() throws HardwareException {
        // Reports whatever the register holds, independent of _watchdogEnabled.
        int rawRegisterVal = mmapReadByte(WATCHDOG_CONTROL_REGISTER);
        if (rawRegisterVal == -1) {
            String msg = "problem getting watchdog timeout, mmapReadByte()=" + rawRegisterVal;
            throw new HardwareException(msg);
        }

        // Example: a raw read of 0x0F masks to 7, which returns 8000; a raw 0x04 masks to 4 and
        // reaches the default branch.
        int registerVal = rawRegisterVal & WATCHDOG_MASK;
        switch (registerVal) {
        case WATCHDOG_DISABLED:
            return 0;
        case WATCHDOG_250MS:
            return 250;
        case WATCHDOG_500MS:
            return 500;
        case WATCHDOG_1S:
            return 1000;
        case WATCHDOG_2S:
            return 2000;
        case WATCHDOG_4S:
            return 4000;
        case WATCHDOG_8S:
            return 8000;
        default:
            throw new HardwareException("Could not determine watchdog timeout, " + "value returned: " + registerVal);
        }
    }

    public synchronized void feedWatchdog() throws HardwareException {
        // if watchdog timer has not been set, we don't have to bother feeding
        // it
        if (!_watchdogEnabled) {
            return;
        }

        // Only a -1 return from the write is treated as failure.
        int response = mmapWriteByte(WATCHDOG_FEED_REGISTER, WATCHDOG_FEED_VALUE);
        if (response == -1) {
            String msg = "problem feeding watchdog, mmapWriteByte()=" + response;
            throw new HardwareException(msg);
        }
    }

    // power management methods

    private static final int JP6_REGISTER = 0x22800000;

    private static final int JP6_MASK = 0x1;

    private static final int MODEL_NUM_REGISTER = 0x22000000;

    /**
     * The model number is the low three bits. Values 0 to 3 have names below; 4 to 7 decode as
     * Unknown.
     */
    private static final int MODEL_NUM_MASK = 0x7;

    public static final int MODEL_NUM_TS_7200 = 0;

    public static final int MODEL_NUM_TS_7250 = 1;

    public static final int MODEL_NUM_TS_7260 = 2;

    public static final int MODEL_NUM_TS_7300 = 3;

    // power control
    private static final int PORT_B_DATA_REGISTER = 0x80840004;

    private static final int PORT_B_DIR_REGISTER = 0x80840014;

    /**
     * Its set bits are exactly DIO6_POWERUP and DIO1_POWERUP, the two port B bits that signPower
     * and mute write.
     */
    private static final byte PORT_B_DIR_OUTPUT = 0x42;

    private static final byte DIO6_POWERUP = 0x40;

    private static final byte DIO1_POWERUP = 0x2;

    private static final int DIO_FOR_BUTTON = 0;

    private static final int PORT_C_DATA_REGISTER = 0x80840008;

    private static final int PORT_C_DIR_REGISTER = 0x80840018;

    private static final byte PORT_C_DIR_OUTPUT = (byte) 0xff;

    /**
     * Read-modify-write, so other port B pins keep their levels, e.g. a current byte 0x02 becomes
     * 0x42 for on. It is synchronized with mute because both rewrite the same byte, and
     * interleaving could lose one change.
     */
    public synchronized void signPower(boolean on) {
        byte currentState = (byte) mmapReadByte(PORT_B_DATA_REGISTER);
        if (on) {
            byte correctWriteByte = (byte) (currentState | DIO6_POWERUP);
            mmapWriteByte(PORT_B_DATA_REGISTER, correctWriteByte);
        } else {
            byte correctWriteByte = (byte) (currentState & (~DIO6_POWERUP));
            mmapWriteByte(PORT_B_DATA_REGISTER, correctWriteByte);
        }
    }

    /**
     * The parameter is named off: true clears the DIO1 bit and false sets it, e.g. 0x42 with true
     * becomes 0x40.
     */
    public synchronized void mute(boolean off) {
        byte currentState = (byte) mmapReadByte(PORT_B_DATA_REGISTER);
        if (off) {
            byte correctWriteByte = (byte) (currentState & (~DIO1_POWERUP));
            mmapWriteByte(PORT_B_DATA_REGISTER, correctWriteByte);
        } else {
            byte correctWriteByte = (byte) (currentState | DIO1_POWERUP);
            mmapWriteByte(PORT_B_DATA_REGISTER, correctWriteByte);
        }
    }

    // power management register
    private static final int POWER_MGMT_REGISTER = 0x12000000;

    private static final int POWER_MGMT_REGISTER_SCRATCH_BIT_MASK = 0x80;

    /**
     * Allowed only when the model register reads TS-7260. reg is an int and (byte)0x80 is -128, so
     * |= sets bit 7 and every higher bit, while &= ~(-128) keeps only bits 0 to 6. The (byte) cast
     * on write keeps the low eight bits, so 0x05 with on is written as 0x85.
     */
    public void setWatchdogScratchBit(boolean on) throws HardwareException {
        int model = getSBCModel();
        if (model != MODEL_NUM_TS_7260) {
            throw new HardwareException("Could not set set scratch bit, " + "SBC model is " + decodeSBCModel(model));
        }

        int reg = mmapReadByte(POWER_MGMT_REGISTER);
        if (reg == -1) {
            throw new HardwareException("Could not read power management " + "register");
        }

        if (on) {
            reg |= (byte) POWER_MGMT_REGISTER_SCRATCH_BIT_MASK;
        } else {
            reg &= ~((byte) POWER_MGMT_REGISTER_SCRATCH_BIT_MASK);
        }

        int result = mmapWriteByte(POWER_MGMT_REGISTER, (byte) reg);
        if (result == -1) {
            throw new HardwareException("Could not set scrach bit, " + "mmap write failed");
        }
    }

    public boolean getWatchdogScratchBit() throws HardwareException {
        // only the TS-7260 has the scratch bit in its power management
        // register
        int model = getSBCModel();
        if (model != MODEL_NUM_TS_7260) {
            throw new HardwareException("Could not tell if reset was from " + "watchdog, SBC model is "
                    + decodeSBCModel(model));
        }

        int reg = mmapReadByte(POWER_MGMT_REGISTER);
        if (reg == -1) {
            throw new HardwareException("Could not read power management " + "register");
        }

        // True exactly when bit 0x80 of the read value is set.
        if ((reg & POWER_MGMT_REGISTER_SCRATCH_BIT_MASK) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returning this means watchdog calls share the singleton's lock and _watchdogEnabled flag.
     */
    public WatchdogInterface getWatchdog() {
        return this;
    }

    /**
     * Demo mode follows the low bit of the JP6 register, e.g. 0x03 gives true and 0x02 gives
     * false.
     */
    public boolean isDemoModeEnabled() throws HardwareException {
        int status = mmapReadByte(JP6_REGISTER);
        if (status == -1) {
            throw new HardwareException("Could not read JP6 status");
        }

        if ((status & JP6_MASK) == JP6_MASK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes every port C pin an output, then writes 0 to the port C data byte. A failed direction
     * write throws before the data write is tried.
     */
    public void resetSystemPower() throws HardwareException {
        int ret = mmapWriteByte(PORT_C_DIR_REGISTER, PORT_C_DIR_OUTPUT);
        if (ret == -1) {
            throw new HardwareException("Could not write port c dir " + "register");
        }

        ret = mmapWriteByte(PORT_C_DATA_REGISTER, (byte) 0);
        if (ret == -1) {
            throw new HardwareException("Could not write port c data " + "register");
        }
    }

    // set the hardware clock. Takes millis
    public void setHardwareClock(long millis) throws HardwareException {
        // Same split as the Atmel version: 1234567 ms becomes 1234 s and 567000000 ns, and any
        // nonzero return throws.
        int sec = (int) (millis / 1000);
        int ms = (int) (millis % 1000);
        int ret = setClock(sec, ms * 1000000);
        if (ret != 0) {
            throw new HardwareException("setClock() returned " + ret);
        }
    }

    /**
     * Throws if the register cannot be read; otherwise keeps the low three bits, so the result is
     * 0 to 7.
     */
    private int getSBCModel() throws HardwareException {
        int model = mmapReadByte(MODEL_NUM_REGISTER);
        if (model == -1) {
            throw new HardwareException("Could not read model number register");
        }
        model &= MODEL_NUM_MASK;
        return model;
    }

    /**
     * Unlisted values keep their number, e.g. 5 gives "Unknown:5".
     */
    private String decodeSBCModel(int model) {
        switch (model) {
        case MODEL_NUM_TS_7200:
            return "TS-7200";
        case MODEL_NUM_TS_7250:
            return "TS-7250";
        case MODEL_NUM_TS_7260:
            return "TS-7260";
        case MODEL_NUM_TS_7300:
            return "TS-7300";
        default:
            return "Unknown:" + model;
        }
    }

    public String getHardwareModel() throws HardwareException {
        int model = getSBCModel();
        return decodeSBCModel(model);
    }

    /**
     * Writes the port B direction byte; a -1 result throws.
     */
    public void initHardware() throws HardwareException {
        int ret = mmapWriteByte(PORT_B_DIR_REGISTER, PORT_B_DIR_OUTPUT);
        if (ret == -1) {
            throw new HardwareException("Could not write port b dir " + "register");
        }
    }

    /**
     * Accepts pins 0 to 7 and uses the table as a one-bit mask, e.g. pin 3 gives 8. It returns
     * true when that bit reads 0 and false when it reads 1, and isButtonPressed uses this with pin
     * 0.
     */
    public boolean isDIOEnabled(int dio) throws HardwareException {
        if (dio < 0 || dio > 7) {
            throw new HardwareException("Invalid DIO");
        }

        int dioArray[] = { 1, 2, 4, 8, 16, 32, 64, 128 };
        int pinNumber = dioArray[dio];
        int status = mmapReadByte(PORT_B_DATA_REGISTER);
        if (status == -1) {
            throw new HardwareException("Could not read DIO status");
        }

        if ((status & pinNumber) == pinNumber) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isButtonPressed() throws HardwareException {
        return isDIOEnabled(DIO_FOR_BUTTON);
    }

    // a little test harness
    public static void main(String args[]) throws HardwareException {
        TechnologicHAL hw = TechnologicHAL.getInstance();
        String cmd = args[0];
        // The parsed byte goes straight to setWatchdogValue, so any code can be tried, e.g. "7"
        // selects the 8 s timeout.
        if ("setwatchdog".equals(cmd)) {
            String valStr = args[1];
            byte val = Byte.parseByte(valStr);
            System.out.println("Setting watchdog with value " + val);
            hw.setWatchdogValue(val);
            System.out.println("Set watchdog");
        } else if ("clearwatchdog".equals(cmd)) {
            System.out.println("Disabling watchdog");
            hw.setWatchdogValue(WATCHDOG_DISABLED);
            System.out.println("Disabled");
        } else if ("watchdogtest".equals(cmd)) {
            System.out.println("Getting watchdog...");
            int curTimeout = hw.getWatchdogTimeoutMillis();
            System.out.println("Watchdog timeout: " + curTimeout);

            System.out.println("Setting watchdog...");
            hw.enableWatchdog(true);
            System.out.println("Set watchdog");

            System.out.println("Getting watchdog...");
            curTimeout = hw.getWatchdogTimeoutMillis();
            System.out.println("Watchdog value: " + curTimeout);

            for (int i = 0; i < 3; i++) {
                System.out.println("feeding watchdog");
                hw.feedWatchdog();
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                }
            }

            System.out.println("disabling watchdog");
            // Writes the control register directly instead of calling setWatchdogValue, so
            // _watchdogEnabled stays true after this.
            int response = mmapWriteByte(WATCHDOG_CONTROL_REGISTER, WATCHDOG_DISABLED);
            System.out.println("disabled watchdog, response=" + response);

            long t1 = System.currentTimeMillis();
            int cur = mmapReadByte(WATCHDOG_CONTROL_REGISTER);
            long t2 = System.currentTimeMillis();
            System.out.println("Watchdog value: " + cur + " time=" + (t2 - t1) + "ms");

            // Each pass writes the index first so the following data read returns register i.
            for (int i = 0; i < 114; i++) {
                // write address
                mmapWriteByte(RTC_INDEX_REGISTER, (byte) i);

                int result = mmapReadByte(RTC_DATA_REGISTER);
                System.out.println("RTC Register " + i + "=" + result);
            }
        } else if ("gettime".equals(cmd)) {
            long epoch = System.currentTimeMillis();
            System.out.println("Current time: " + epoch);
        } else if ("exec".equals(cmd)) {
            // Runs args[1] through /bin/sh -c and echoes its standard output line by line until
            // the stream ends. Standard error is not read, and any exception is printed rather
            // than rethrown.
            cmd = args[1];
            String shellcmd[] = new String[3];
            shellcmd[0] = "/bin/sh";
            shellcmd[1] = "-c";
            shellcmd[2] = cmd;

            System.out.println("Exec: " + cmd);
            final Runtime rt = Runtime.getRuntime();
            try {
                final Process proc = rt.exec(shellcmd);
                final InputStream stdout = proc.getInputStream();
                final InputStreamReader streamReader = new InputStreamReader(stdout);
                final BufferedReader reader = new BufferedReader(streamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                System.out.println("Success.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("settime".equals(cmd)) {
            System.out.println("Current time is: " + System.currentTimeMillis());
            String time = args[1];
            // The argument is milliseconds since the epoch, passed to setHardwareClock; the system
            // time is printed before and after.
            long epoch = Long.parseLong(time);
            System.out.println("Setting system time to: " + epoch);
            hw.setHardwareClock(epoch);
            System.out.println("Set system time.  Current time is: " + System.currentTimeMillis());
        } else if ("model".equals(cmd)) {
            System.out.println("Getting model id...");
            // Prints the raw masked model number, not the decoded name.
            int model = hw.getSBCModel();
            System.out.println("model=" + model);
        } else if ("jp6".equals(cmd)) {
            System.out.println("Getting jp6 status...");
            boolean demoModeEnabled = hw.isDemoModeEnabled();
            System.out.println("enabled=" + demoModeEnabled);
        } else if ("button".equals(cmd)) {
            System.out.println("Getting DIO status...");
            // initHardware runs first so port B's direction is written before the button pin is
            // read.
            hw.initHardware();
            boolean pushed = hw.isDIOEnabled(DIO_FOR_BUTTON);
            System.out.println("enabled=" + pushed);
        } else if ("reset".equals(cmd)) {
            System.out.println("Resetting power...");
            hw.resetSystemPower();
            System.out.println("done resetting power");
        } else {
            System.out.println("Unknown command: " + cmd);
        }
    }

    /**
     * A new Paths is built for this instance on every call.
     */
    public Paths getPaths() {
        return new Paths(this);
    }
}
