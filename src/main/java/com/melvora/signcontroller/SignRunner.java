package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.logging.RotatingFileLog;
import com.melvora.logging.WriterLog;
import com.melvora.signcontroller.audio.FileRetriever;
import com.melvora.signcontroller.audio.WavProfile;
import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.displaydrivers.DisplayDriver;
import com.melvora.signcontroller.displaydrivers.DisplayDriverFactory;
import com.melvora.signcontroller.displaydrivers.DisplayResponseHandler;
import com.melvora.signcontroller.displaydrivers.DisplayResponseHandlerImpl;
import com.melvora.signcontroller.displaydrivers.HeadlessDisplayDriver;
import com.melvora.signcontroller.displaydrivers.MaintenanceHandler;
import com.melvora.signcontroller.hal.AtmelHAL;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.TechnologicHAL;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.mvc.ButtonSensor;
import com.melvora.signcontroller.mvc.CommunicationController;
import com.melvora.signcontroller.mvc.ConfigParams;
import com.melvora.signcontroller.mvc.DisplayController;
import com.melvora.signcontroller.mvc.MessageFileManager;
import com.melvora.signcontroller.mvc.SpeechController;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signcontroller.mvc.StateSaver;
import com.melvora.signcontroller.netdevice.NetworkDeviceConfig;
import com.melvora.signcontroller.netdevice.NetworkDeviceConfigFactory;
import com.melvora.signcontroller.netdevice.NetworkDeviceWatcher;
import com.melvora.signprotocol.msg.AppRunning;
import com.melvora.signprotocol.msg.AppVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class SignRunner {

	private final SignConfig _signConfig;
	private final Log _log;
	private final HardwareInterface _hal;
	private final StateSaver _stateSaver;
	private final SignStateConfig  _signStateConfig;
	
	private static final int DISPLAY_RESPONSE_HISTORY = 20;
	private static final int DISPLAY_RESPONSE_ERR_THRESHOLD1 = 10;
	private static final int DISPLAY_RESPONSE_ERR_THRESHOLD2 = 15;
	
	private static final int DISPLAY_AUTODETECT_MAX_TRIES = 10;
	private static final int DISPLAY_AUTODETECT_TIMEOUT = 1000;
	
	/**
	 * Constructs a new SignRunner
	 * @param signConfig not null
	 */
	public SignRunner(SignConfig signConfig, Log log)
	{
		_signConfig = signConfig;
		_log = log;
		
		// Initialize the Sign Hardware Abstraction Layer
		boolean isAtmel = false;
		HardwareInterface tmpHal = null;
		try
		{
			isAtmel = detectAtmelPlatform();
		}
		catch (IOException e)
		{
			_log.error("Could not detect platform, defaulting to Technologic: " + e);
		}
		
		String platform = isAtmel ? "Atmel" : "Technologic";
		_log.info("Detected "  + platform + " hardware platform.  Initializing hardware interface...");
		if (isAtmel)
		{
			tmpHal = AtmelHAL.getInstance();
		}
		else
		{
			tmpHal = TechnologicHAL.getInstance();
		}
		_hal = tmpHal;
		
		try 
		{
			_hal.initHardware();
		} 
		catch (HardwareException e)
		{
			_log.error("Could not initialize hardware interface", e);
		}
		
		_stateSaver = new StateSaver(Paths.SIGN_STATE_FILE, _log);
		try
		{
			_stateSaver.readState();
			_log.info("Read sign state: " + _stateSaver.toString());
		}
		catch (IOException e)
		{
			_log.error("Problem reading sign state: " + e.getMessage());
			_log.info("Using default sign state: " + _stateSaver.toString());
		}
		
		_signStateConfig = SignStateConfig.getInstance();
		String signStateError = _signStateConfig.getSignStateError();
		if (signStateError != null)
		{
			_log.error("Problem loading SignStateConfig file: " + signStateError);
		}
	}

	/**
	 * Top level method that starts up the sign and
	 * enters the main loop.
	 * @throws StartupException
	 * @throws HardwareException
	 */
	public void runSign() throws StartupException, HardwareException
	{
		WatchdogInterface watchdog = _hal.getWatchdog();

		// Enable watchdog timer
		if (_signConfig.getDisableWatchdog()) {
			_log.info("Watchdog disabled");
		} else {
			// Enabling the watchdog will cause the hardware to reset
			// if it hasn't been pinged for a certain timeout amount.
			_log.info("Enabling watchdog...");
			try
			{
				watchdog.enableWatchdog(true);
				try
				{
					int wdtime = watchdog.getWatchdogTimeoutMillis();
					_log.info("Enabled watchdog, timeout=" + wdtime + "ms");
				}
				catch (HardwareException timeoutException)
				{
					_log.error("Could not determine watchdog timeout value: " + timeoutException);
				}
				FatalErrorHandler.setWatchdog(watchdog);
				_log.info("Registered watchdog interface with FatalErrorHandler");
			}
			catch (HardwareException e)
			{
				throw new StartupException("Could not enable watchdog: " + e.getMessage(), e);
			}
		}
				
		// Log the hardware model
		String hwDesc = "Unknown";
		try
		{
			hwDesc = _hal.getHardwareModel();
		}
		catch (HardwareException e)
		{		
			_log.error("Could not determine hardware model: " + e);
		}
		_log.info("Hardware in use: " + hwDesc);
		
		feedWatchdog(watchdog, _log);
		
		/* Send Power to Display */
		_hal.signPower(true);
		
		/* Mute the speaker during power up */
		_hal.mute(true);
		
		/* Detect display type and instantiate DisplayDriver for that type.
		 * We send commands to the display to query it so we instantiate
		 * and use an ephemeral Display for this purpose.
		 */
		DisplayDriver driver = initDisplayDriver();
		
		feedWatchdog(watchdog, _log);
		
		// Figure out restart reason
		RestartInfo restartInfo = determineRestartReason(_stateSaver, watchdog, _log);
		byte restartReason = restartInfo.restartReason;
		String lastFatalError = restartInfo.fatalError;
		_log.info("Restart reason: " + restartReason + "(" + AppRunning.descReason(restartReason) + ")");
		// Set the default restart reason.  This will be
		// changed if something bad happens and we are forced to restart
		_stateSaver.setRestartReason(AppRunning.REASON_POWERUP);
		
		// The watchdog can only signal that it restarted the system.  It will
		// do this by setting a watchdog bit.  This bit might now be cleared, so
		// lets make sure and set the bit again.
		try
		{
			watchdog.setWatchdogScratchBit(true);
		}
		catch (HardwareException e)
		{
			_log.error("Could not set watchdog scratch bit");
		}
		
		if (lastFatalError != null)
		{
			_log.warn("A fatal error happened last time the sign ran: " + lastFatalError);
		}

		// Determine network device
		_log.info("Detecting network device type...");
		feedWatchdog(watchdog, _log);
		NetworkDeviceConfig netDeviceConfig = null;
		try
		{
			String eidOverride = _signConfig.getDeviceEID();
			netDeviceConfig = NetworkDeviceConfigFactory.findNetworkDeviceConfig(eidOverride, _log);
		}
		catch (IOException e)
		{
			String msg = "Problem determining network device:" + e;
			_log.error(msg);
			throw new StartupException(msg, e, _hal);
		}
		_log.info("Network Device in use: " + netDeviceConfig);
		feedWatchdog(watchdog, _log);
		
		// Create and populate the AppVersion object
		AppVersion version = new AppVersion(Version.APP_VERSION, "2.11.0");
		
		// Create the state model; its the place to go for all the state
		// information we have about this sign (version, is communication working, etc)
		StateModel stateModel = new StateModel(version, restartReason, netDeviceConfig);
		
		// Create the config parameters using this sign's determined signTypeId
		// (15 if the display has no profile) and the network device config.
		DisplayProfile displayProfile = driver.getDisplayProfile();
		byte signType = (displayProfile == null ? DisplayProfile.SIGN_ID_HEADLESS : displayProfile.getSignTypeId());
		ConfigParams configModel = new ConfigParams(signType, netDeviceConfig);
		
		// Audio is used when the button generates audio or in headless mode.
		// Only create the FileRetriever for audio in those cases
		// because in other configurations we don't need to download and store
		// the audio files.
		boolean audioEnabled = _signConfig.getUsingButtonAudio() || _signConfig.getHeadlessMode();
		FileRetriever fileRetriever = null;
		
		if (audioEnabled)
		{
			_log.info("Audio is enabled: creating FileRetriever");
			
			String audioDownloadDir = _hal.getPaths().getAudioFileDir();
			fileRetriever = new FileRetriever(_log, audioDownloadDir);
			fileRetriever.init();
		}
		
		// NetworkDeviceWatcher is the thing that monitors the network device
		// (ethernet/wifi card) and detects changes (e.g. card disconnected)
		NetworkDeviceWatcher netdevWatcher = new NetworkDeviceWatcher(_log, stateModel);
		netdevWatcher.init();
		
		/* The CommunicationController is the central point for managing communication
		 * with the C2S (sending system status info, sending button pushes, and service
		 * recovery notification)
		 */
		_log.info("Creating communication controller...");
		CommunicationController commController = new CommunicationController
			(_signConfig.getSignRedirectorHost(), _signConfig.getSignRedirectorPort(), 
			configModel, stateModel, _stateSaver, _signStateConfig, _hal, fileRetriever, _log);
		commController.init(); // Starts the I/O thread to talk to the C2S
				
		// The MessageFileManager is the central point for all string->audio file conversion.
		_log.info("Starting message sound file manager using dir: " + _hal.getPaths().getAudioFileDir());
		MessageFileManager mfm = new MessageFileManager(_hal.getPaths().getAudioFileDir(), _log);
		mfm.init();
		
		/* The SpeechController listens for button pushes and then 
		 * generates audio info.
		 */
		SpeechController speechController = new SpeechController(_hal, _log,
		stateModel, _stateSaver, new WavProfile(), configModel, _signStateConfig);

		/* NOTE: NOTHING SHOULD BE PASSED THE POINT HERE W/O FEEDING
		 * THE WATCHDOG.
		 */
		
		/* The DisplayController is passed the Display object so it can talk to the
		 * display (e.g. send messages to the physical display).  It relies on the
		 * CommunicationController to talk to the C2S and the SpeechController to
		 * generate audios when the button is pushed.
		 */
		_log.info("Creating display controller...");
		DisplayController displayController = new DisplayController(_signConfig, configModel, stateModel,
				_stateSaver, _signStateConfig, driver, watchdog, _log, _hal, speechController);
		
		/** 
		* If SignConfig states that a button is being used, a ButtonSensor is
		* instantiated to observe the state of the button.  It's registered so
		* when a button states changes it sends messages to the displayController
		* or speechController.
		*/
		if (_signConfig.getUsingButton() || _signConfig.getUsingButtonAudio())
		{
			ButtonSensor button = new ButtonSensor(_hal, _log);
						
			if (_signConfig.getUsingButton())
			{
				// using the real button sensor
				_log.info("Registering display controller with button sensor...");
				button.addObserver(displayController);
			}
			
			if (_signConfig.getUsingButtonAudio())
			{
				// using the button to kick off audio file creation 
				// (for creating new audio files)
				_log.info("Registering audio system with button sensor...");
				button.addObserver(speechController);
			}
			button.init(); // begin watching the button
		}
				
		/* Now enter the display controller's main loop whereby it
		 * generally just waits for the comm controller or speech 
		 * controller to send it data, which it forwards onto the display.
		 * 
		 * The display controller's main loop is entered now so we
		 * can leverage its ready-to-receive-network-requests
		 * architecture.
		 */
		_log.info("Starting display controller main loop");
		feedWatchdog(watchdog, _log);
		displayController.mainLoop();
		
	}
	
	/**
	 * Detects the display hardware type attached to this system using the config
	 * file information.
	 * 
	 * Uses the headless display driver if the configuration is set for
	 * headless mode; otherwise the display type is autodetected.
	 * 
	 * @return a DisplayDriver for the detected hardware, not null
	 * @throws StartupException if the hardware was not detectable
	 */
	private DisplayDriver initDisplayDriver() throws StartupException
	{		
		DisplayDriver driver = null;
		
		// First, figure out what type of display driver we're using.
		String displayDriverClass = null;
		
		// Check to see if we're in headless mode
		if (_signConfig.getHeadlessMode())
		{
			displayDriverClass = HeadlessDisplayDriver.class.getName();			
			
			_log.info("Configuration is set for headless mode, using driver: " + displayDriverClass);
		}
		else if (!_signConfig.getForceDisplayAutodetect())
		{
			displayDriverClass = _stateSaver.getSignDisplayDriverClass();
		}
		
		if (displayDriverClass != null)
		{
			_log.info("Attempting to load previously determined DisplayDriver: " + displayDriverClass);
			/** If we can construct this object, then it'll be set to
			* be the main driver we'll use.  Otherwise, continue along
			* like nothing happened.
			*/
			try
			{
				Class classDefinition = Class.forName(displayDriverClass);
				Object object = classDefinition.newInstance();
				if (!(object instanceof DisplayDriver))
				{
					throw new ClassNotFoundException("Class is not a DisplayDriver: " + displayDriverClass);
				}
				
				_log.info("Loaded display driver: " + displayDriverClass);
				driver = (DisplayDriver)object;
			}
			catch (Exception e)
			{
				_log.error("Could not load previously determined DisplayDriver: " + e);
			}
		}
		
		if (driver == null)
		{
			// Query the display to see what type it is.  The detection
			// is done by the queryDisplay() method executing on the
			// displayDriverFactory object.
			//
			// The autodetect method calls back to the maintenance
			// handler while it waits, so we feed the watchdog there.
			
			
			// feed watchdog on each maintenance callback
			final WatchdogInterface watchdog = _hal.getWatchdog();
			MaintenanceHandler maintHandler = new MaintenanceHandler() 
			{
				public void doMaintenance()
				{
					feedWatchdog(watchdog, _log);
				}
			};
			
			String serialPort = _signConfig.getDisplaySerialPort();
			boolean logDisplayData = _signConfig.getDisplayLogging();
			DisplayDriverFactory driverFactory = new DisplayDriverFactory(serialPort, _log, logDisplayData);
			try
			{

				// Attempt autodetect quite a few times to make the system
				// robust to unexpected communications failures with the
				// display
				for (int i=0; i < DISPLAY_AUTODETECT_MAX_TRIES; i++)
				{
					_log.info("Attempting to autodetect display type...");
					driver = driverFactory.queryDisplay(DISPLAY_AUTODETECT_TIMEOUT, maintHandler);
					feedWatchdog(watchdog, _log);
					
					if (driver != null)
					{
						String driverClassName = driver.getClass().getName();
						_log.info("Detected driver for display: " + driverClassName);
						_stateSaver.setSignDisplayDriverClass(driverClassName);
						
						break;
					}
				}
			}
			catch (IOException e)
			{
				throw new StartupException("Could not open serial port: " + e, e);
			}
		}
		
		if (driver != null)
		{
			int baudrate = driver.getBaudRate();
			
			/* A baud rate of 0 implies the display does not use a serial port
			 * to communicate -- so we don't attempt to open it
			 */
			if (baudrate == 0)
			{
				_log.info("Not opening serial port (not applicable)");
			}
			else
			{
				initSerialPortForDisplay(driver, baudrate);
			}
			
		}
		else
		{
			String msg = "Could not determine display type.  Is display connected to serial port?  " + 
						 "Is display working properly?  Will reset system power.";
			_log.error(msg);
			throw new StartupException(msg, null, _hal);
		}
		
		return driver;
	}
	
	/**
	 * Initializes the system serial port for the display.  This
	 * involves opening it and registering listeners and error handlers.
	 * @param driver
	 * @param baudrate rate in Hz
	 * @throws StartupException
	 */
	private void initSerialPortForDisplay(DisplayDriver driver, int baudrate) throws StartupException
	{
		/* The SerialTransceiver talks to the display via 
		 * serial port, which involves sending and receiving
		 * messages.
		 */
		String serialPort = _signConfig.getDisplaySerialPort();
		boolean logDisplayData = _signConfig.getDisplayLogging();
		
		_log.info("Opening serial port for display: " + serialPort + " at " + baudrate + "baud");
		SerialTransceiver serialTransceiver = null;
		
		try {
			serialTransceiver = new SerialTransceiver(serialPort, baudrate, _log, logDisplayData);
		}
		catch (IOException e)
		{
			throw new StartupException("Could not open serial port: " + e, e);
		}
		
		/**
		 * Here we create an error handler stub that gets called
		 * with the number of display response errors.  If over a
		 * certain threshold we send a reset command to the display;
		 * but if over another threshold we repower the entire system.
		 *
		 */
		DisplayResponseHandlerImpl.DisplayErrorHandler dispErrNotifier = 
			new DisplayResponseHandlerImpl.DisplayErrorHandler() {
				private boolean _reachedThresh1;
		
				public void handleDisplayErrors(int numErrors)
				{
					
					if (numErrors > DISPLAY_RESPONSE_ERR_THRESHOLD2) 
					{
						String msg = "Still more errors from display, repowering entire system";
						FatalErrorHandler.handle(msg, null, _log, _hal);
					}
					else if (!_reachedThresh1 && numErrors > DISPLAY_RESPONSE_ERR_THRESHOLD1)
					{
						_reachedThresh1 = true;
						
						_log.fatal("Too many errors from display, attempting to send reset command to display");
						
						driver.initDisplay();
					}
					else if (_reachedThresh1 && numErrors < DISPLAY_RESPONSE_ERR_THRESHOLD1)
					{
						_reachedThresh1 = false;
					}
				}
			};
					
		DisplayResponseHandler displayResponseHandler = new DisplayResponseHandlerImpl(_log,
		dispErrNotifier, DISPLAY_RESPONSE_HISTORY);
		
		/* The display's output stream will be written to by the driver.
		 * The displayResponseHandler is handed to the driver.
		 */
		OutputStream serialOut = serialTransceiver.getOutputStream();
		driver.setOutputStream(serialOut);
		driver.setDisplayResponseHandler(displayResponseHandler);
		
		
		/* The SerialTransceiver will dispatch data from the serial
		 * port to the driver when data comes in.
		 */
		serialTransceiver.setDataListener(driver);

		/* Start the SerialTransceiver by calling init(). */
		serialTransceiver.init();
	}
	
	public static boolean detectAtmelPlatform() throws IOException
	{
		boolean isAtmel = false;
		
		File issueFile = new File(Paths.SYSTEM_ISSUE_FILE);
		if (issueFile.exists())
		{
			FileReader fileReader = new FileReader(issueFile);
			try (BufferedReader bufferedReader = new BufferedReader(fileReader))
			{
				String firstLine = bufferedReader.readLine();
				if (firstLine != null && firstLine.startsWith(Paths.SYSTEM_ISSUE_ATMEL))
				{
					isAtmel = true;
				}
			}
		}
		return isAtmel;
	}
	
	/**
	 * Utility method for determining restart reason from the given WatchdogInterface
	 * object and stateSaver object.
	 * @param stateSaver
	 * @param wd
	 * @return the restart reason and the last fatal error, if any
	 */
	public static RestartInfo determineRestartReason(StateSaver stateSaver, WatchdogInterface wd, Log log)
	{
		byte restartReason = stateSaver.getRestartReason(AppRunning.REASON_POWERUP);
		
		/* If the watchdog scratch bit is set, the previous
		 * restart was caused by the watchdog.
		 */
		try
		{
			boolean wdTripped = wd.getWatchdogScratchBit();
			if (wdTripped)
			{
				restartReason = AppRunning.REASON_WATCHDOG;
				log.info("Previous sign restart was due to watchdog");
			}
			else
			{
				log.info("Previous sign restart was not due to watchdog");
			}
		}
		catch (HardwareException e)
		{
			log.warn("Could not tell if watchdog was tripped: " + e.getMessage());
		}

		// If there's a fatal error recorded as having happened last time
		// the software ran we'll want to notify the status
		String lastFatalError = null;
		try
		{
			lastFatalError = FatalErrorHandler.getLastFatalError();
		}
		catch (IOException e)
		{
			log.error("Could not read fatal error file");
		}
		try
		{
			FatalErrorHandler.renameLastFatalError();
		}
		catch (IOException e)
		{
			log.error("Problem renaming fatal error file: " + e.getMessage());
		}
		if (lastFatalError != null) 
		{
			restartReason = AppRunning.REASON_FATAL_ERROR;
		}
		
		return new RestartInfo(restartReason, lastFatalError);
	}
	
	/**
     * Feeds the watchdog, and logs any error messages to the log.
     * Performing a feedWatchdog should be done as often as possible
     * by all components in the application.
	 */
	public static void feedWatchdog(WatchdogInterface watchdog, Log log)
	{
		try
		{
			watchdog.feedWatchdog();
		}
		catch (HardwareException e)
		{
			log.error("Could not feed watchdog: " + e);
		}
	}
	
	/* Holds restart information in a warm and fuzzy object */
	private static class RestartInfo
	{
		public final byte restartReason;
		public final String fatalError;
		
		public RestartInfo(byte reason, String err)
		{
			restartReason = reason;
			fatalError = err;
		}
	}

    public static void main(String[] args)
    {
    	// Enable the System.exit(1) behavior in the fatal error handler
		FatalErrorHandler.enableSystemExit();
		
    	String action = "";
    	Log log = new WriterLog(); // create a system.err log while reading config file
    	Throwable problem = null;
    	String errMsg = "Application exited unexpectedly";
    	HardwareInterface hardwareInterface = null;
    	
    	log.info("Reading sign config file " + Paths.SIGN_CONFIG_FILE);
		SignConfig signConfig = SignConfig.createFromFile(Paths.SIGN_CONFIG_FILE);
		
		System.out.println("Running sign using the following options:\n" +  signConfig);
		
		// We use an "action" variable so we can report what
		// the SignRunner was doing when it failed
    	try
        {        	
    		action = "opening logfile \"" + signConfig.getLogfile() + "\"";
        	log = new RotatingFileLog(signConfig.getLogfile(), signConfig.getLogfileSizeKB() * 1024);
        	log.info("------------------------------------------------------------");
        	log.info("Sign application started, version " + Version.APP_VERSION);
        	
        	if (signConfig.getDebugLogging())
        	{
        		log.setDebug(true);
        		log.debug("Debug logging enabled");
        	}
        	
        	action = "running sign application";
            SignRunner signRunner = new SignRunner(signConfig, log);            
            signRunner.runSign();
        }
        catch (IOException e)
        {
        	problem = e;
        	errMsg = "Problem while " + action + ": " + e.getMessage();
        }
        catch (StartupException e)
        {
        	problem = e;
        	hardwareInterface = e.getHardwareInterface();
        	errMsg = "Problem while " + action + ": " + e.getMessage();
        }
        catch (Throwable t)
        {
        	problem = t;
        	errMsg = "Unexpected problem occurred while " + 
        	         action + ": " + t.getMessage();
        }
        if (problem == null)
        {
        	problem = new Exception("Sign main loop exited unexpectedly");
        }
    	
		FatalErrorHandler.handle(errMsg, problem, log, hardwareInterface);
    }
}
