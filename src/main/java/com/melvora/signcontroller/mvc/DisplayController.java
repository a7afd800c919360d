package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.FatalErrorHandler;
import com.melvora.signcontroller.SignConfig;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.display.DisplayProfile;
import com.melvora.signcontroller.display.Renderer;
import com.melvora.signcontroller.displaydrivers.DataDisplayBaseDriver;
import com.melvora.signcontroller.displaydrivers.DisplayDriver;
import com.melvora.signcontroller.displaydrivers.LargeDisplayDriver;
import com.melvora.signcontroller.displaydrivers.PredictionLine;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.hal.WatchdogUtils;
import com.melvora.signcontroller.netdevice.NetworkDeviceConfig;
import com.melvora.signcontroller.netdevice.NetworkDeviceWatcher;
import com.melvora.signcontroller.util.StringUtil;
import com.melvora.signprotocol.msg.StopSchedule;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * An instance of the class <code>DisplayController</code> represents sign logic
 * relating to the display. This class is <i>not</i> responsible for managing
 * the buttons but does acknowledge that the buttons exist and responds to
 * button-press commands.
 * 
 * @show:true
 * 
 */
public class DisplayController implements ButtonObserver {
	private final SignConfig _signConfig;

	private final StateModel _stateModel;
	private final StateSaver _savedState;

	private final ConfigParams _configParams;
	private final SignStateConfig _signStateConfig;

	private final DisplayDriver _displayDriver;
	private final Renderer _renderer;

	private final WatchdogInterface _watchdog;
	private final Log _log;
	private final HardwareInterface _hal;

	private final SpeechController _speechController;

	private volatile boolean _keepRunning;

	private BottomLineScroller _bottomLineScroller;

	private boolean _handlingButtonPress;

	private long _timeExternalClockLastSet;

	// constants
	private static final int DISPLAY_INIT_DELAY_MILLIS = 2000;
	private static final int SCROLLER_DELAY_MILLIS = 2000;

	private static final int TERM_TEXT_MILLIS = 3600000;

	private static final String[] SYSTEM_RESTART_FRAME = { "System",
			"Restarting..." };

	private static final String[] EFFECTS_JUMP1_TRAVEL2 = { "jp", "tv" };

	private static final SimpleDateFormat CLOCK_FMT_DEF = new SimpleDateFormat(
			"'Time is': h:mm a");
	private static final SimpleDateFormat CLOCK_FMT_SEC = new SimpleDateFormat(
			"'Time is': h:mm:ss a");
	private static final SimpleDateFormat CLOCK_FMT_DATE = new SimpleDateFormat(
			"MMM d h:mm a");
	private static final SimpleDateFormat CLOCK_FMT_CANADA = new SimpleDateFormat(
			"H'h'mm");
	private static final SimpleDateFormat CLOCK_FMT_FRENCH24 = new SimpleDateFormat(
			"H'h'mm - d ");

	private static final int ACTION_SHOW_TIME = 0;
	private static final int ACTION_SHOW_PREDICTIONS = 1;
	private static final int ACTION_SHOW_MESSAGES = 2;
	private static final int ACTION_DOWNTIME = 3;
	private static final int ACTION_HIBERNATE = 4;

	private static final int HEADLESS_PERIOD_MS = 3 * 60 * 1000; // 3 minutes

	private static final int HEADLESS_PERIOD_POLL_FREQUENCY = 5000;

	private static final int BETWEEN_MESSAGE_GAP_MS = 1500;

	private static final int BETWEEN_MESSAGE_SET_GAP_MS = 12000;

	private static int DEFAULT_DOWNTIME_MS = 10000;

	private static final int FREQUENCY_TO_SET_EXTERNAL_CLOCK_MS = 1000 * 60 * 60 * 12; // twelve hrs

	private static char M_HAS_EID = '\u0001';
	private static char M_HAS_FIRMWARE_VERSION = '\u0002';
	private static char M_HAS_RSSI = '\u0004';

	private final static int[] ACTIONS = { ACTION_SHOW_TIME,
			ACTION_SHOW_PREDICTIONS, ACTION_SHOW_MESSAGES, ACTION_DOWNTIME,
			ACTION_HIBERNATE, };

	private final static String[] MONTHS_FR = { "janvier", "février", "mars", "avril",
			"mai", "juin", "juillet", "août", "septembre", "octobre",
			"novembre", "décembre" };

	private final static String CLOCK_FORMAT_NAME_FRENCH_24 = "french24";

	/**
	 * Creates an instance of <code>DisplayController</code> and sets up state
	 * information (but does not start the display logic--call mainLoop()).
	 * 
	 * @param configModel
	 *            the configuration data to be used
	 * @param stateModel
	 *            the state model that the display will attempt to protray to
	 *            the outside world
	 * @param displayDriver
	 *            the driver code that controls the display
	 * @param watchdog
	 *            the watchdog to feed
	 * @param log
	 *            the log where to send status
	 * @param signConfig
	 *            the unique sign configuration parameters
	 * @param speechController
	 *            controller for audio/speech
	 */
	public DisplayController(SignConfig signConfig, ConfigParams configModel,
			StateModel stateModel, StateSaver stateSaver,
			SignStateConfig signStateConfig, DisplayDriver displayDriver,
			WatchdogInterface watchdog, Log log, HardwareInterface hal,
			SpeechController speechController) {

		final DisplayProfile displayProfile = displayDriver.getDisplayProfile();

		_log = new LogWrapper(log, "Display: ");
		_keepRunning = true;

		_signConfig = signConfig;

		_configParams = configModel;

		_stateModel = stateModel;
		_savedState = stateSaver;
		_signStateConfig = signStateConfig;

		_displayDriver = displayDriver;

		_renderer = new Renderer(displayProfile);

		_watchdog = watchdog;

		_hal = hal;
		_speechController = speechController;

		_handlingButtonPress = false;
	}

	/**
	 * Starts the state machine that configures and manages sign content.
	 */
	public void mainLoop() {

		DisplayProfile displayProfile = _displayDriver.getDisplayProfile();

		if (displayProfile == null) {
			mainLoopHeadless("No display profile");
		} else if (_signConfig.getHeadlessMode()) {
			mainLoopHeadless("Sign config set to use headless mode");
		} else {
			mainLoopWithDisplay();
		}
	}

	private void mainLoopHeadless(String reason) {
		_log.info("Starting headless display loop: " + reason);

		long now = 0L;

		while (_keepRunning) {
			now = System.currentTimeMillis();

			List messages = _stateModel.getAllActiveMessages(now);

			boolean playedActivationAudio = false;
			boolean playedMessageAudio = false;

			for (Iterator i = messages.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof MessageInfo) {

					MessageInfo msgInfo = (MessageInfo) o;

					now = System.currentTimeMillis();

					long lastPlayed = msgInfo.getLastTimeAudioPlayed();
					if (now - lastPlayed < HEADLESS_PERIOD_MS) {
						// if played within the recent past, wait for next
						// trigger
						continue;
					}

					try {
						String name = _speechController
								.getAudioFilename(msgInfo);

						if (!new File(name).canRead()) {
							_log
									.info("Could not find readable audio file: "
											+ name + " via " + msgInfo);
							continue;
						}
					} catch (NoSoundException nse) {
						_log.info("Could not get audio file filename: "
								+ msgInfo + ": " + nse);
						continue;
					}

					now = System.currentTimeMillis();

					if (!playedActivationAudio) {
						_speechController
								.playActivationAudioIfConfigured(_hal.getPaths());
						playedActivationAudio = true;
					}

					_speechController.playAudioForMessage(msgInfo);

					msgInfo.setLastTimeAudioPlayed(now);
					playedMessageAudio = true;

					WatchdogUtils.sleepSafely(BETWEEN_MESSAGE_GAP_MS,
							_watchdog, _log);
				}
			}

			if (playedMessageAudio) {
				WatchdogUtils.sleepSafely(BETWEEN_MESSAGE_SET_GAP_MS,
						_watchdog, _log);
			} else {
				WatchdogUtils.sleepSafely(HEADLESS_PERIOD_POLL_FREQUENCY,
						_watchdog, _log);
			}
		}
	}

	private void mainLoopWithDisplay() {
		_log.info("Starting normal display loop");

		// extraordinary brightness handling
		if (_displayDriver instanceof DataDisplayBaseDriver) {
			DataDisplayBaseDriver ddDriver = (DataDisplayBaseDriver) _displayDriver;
			Integer brightnessOverride = _signStateConfig
					.getBrightnessPercent();
			if (brightnessOverride != null) {
				_log.info("Display brightness override detected, "
						+ "setting brightness to " + brightnessOverride + "%");
				ddDriver.setBrightnessPercent(brightnessOverride.intValue());
			} else {
				{ // start small block to limit scope
					int[] brightnessBins = null;
					try {
						brightnessBins = _signStateConfig.getBrightnessBins();
						if (brightnessBins != null) {
							_log.info("Using brightness bin overrides: "
									+ StringUtil.toString(brightnessBins));
							ddDriver.setBrightnessBins(brightnessBins);
						}
					} catch (ParseException e) {
						_log.error("Problem obtaining brightness bins: "
								+ e.getMessage());
					}
					if (_signConfig.getPowerSaveMode() && brightnessBins == null) {
						brightnessBins = DataDisplayBaseDriver.POWER_SAVE_MODE_BRIGHTNESS_BINS;
						_log.info("Using default brightness bins for power save mode " 
								+ StringUtil.toString(brightnessBins));
						ddDriver.setBrightnessBins(brightnessBins);;
					}
				} // end small block to limit scope
			}
		}

		_log.info("Initializing display...");
		_displayDriver.initDisplay();

		WatchdogUtils.sleepSafely(DISPLAY_INIT_DELAY_MILLIS, _watchdog, _log);

		displayIntro();

		if (_displayDriver.getDisplayProfile().isBottomLineScrollingUsed()
				&& _displayDriver instanceof LargeDisplayDriver) {
			// create the scroller
			_log.info("Creating scroller...");

			_bottomLineScroller = new BottomLineScroller(
					(LargeDisplayDriver) _displayDriver);
			Thread scrollerThread = new Thread(_bottomLineScroller,
					"ScrollerThread");
			scrollerThread.start();

			_log.info("Scroller created");
		}

		while (_keepRunning) {
			if (_signConfig.getUsingButton()) {
				WatchdogUtils.sleepSafely(DISPLAY_INIT_DELAY_MILLIS, _watchdog,
						_log);
			} else {
				for (int action = 0; action < ACTIONS.length; action++) {
					WatchdogUtils.feedWatchdog(_watchdog, _log);
					switch (action) {
					case ACTION_SHOW_TIME:
						showTime();
						break;
					case ACTION_SHOW_PREDICTIONS:
						showPredictions();
						break;
					case ACTION_SHOW_MESSAGES:
						showMessages();
						break;
					case ACTION_DOWNTIME:
						downtime();
						break;
					case ACTION_HIBERNATE:
						hibernate();
						break;
					}
				}
			}
		}
	}

	private void downtime() {
		if (!_signConfig.getPowerSaveMode()) {
			return;
		}

		Integer downTimeI = _signStateConfig.getDowntimeMillis();
		int downTime = (downTimeI == null ? DEFAULT_DOWNTIME_MS : downTimeI
				.intValue());
		if (downTime != 0) {
			_displayDriver.initDisplay();
			WatchdogUtils.sleepSafely(downTime, _watchdog, _log);
		}
	}

	private void hibernate() {
		if (_signConfig.getPowerSaveMode()) {
			int freshnessTime = _configParams.getPredictionExpirationTimeMillis();

			// may go "off" if we have no predictions
			boolean requireInit = false;

			long now = System.currentTimeMillis();
			if (_stateModel.getActivePredictions(freshnessTime, now).size() < 1) {
				_log.debug("blank then turn sign off (no predictions)");
				_displayDriver.initDisplay();
				_hal.signPower(false);
				requireInit = true;

				now = System.currentTimeMillis();
				while (_stateModel.getActivePredictions(freshnessTime, now)
						.size() < 1) {
					WatchdogUtils.sleepSafely(10000,
							_watchdog, _log); // sleep awhile
					now = System.currentTimeMillis();
				}
			}

			if (requireInit) {
				_log.debug("turn sign back on (we now have predictions)");
				_hal.signPower(true);
				WatchdogUtils.sleepSafely(_displayDriver.getPowerupTime(),
						_watchdog, _log);
				_displayDriver.initDisplay();
			}
		}
	}

	private void displayFrameAndWait(String[] lines, int delayMillis,
			String[] effects) {

		if (_stateModel.isSystemRestarting()) {
			lines = SYSTEM_RESTART_FRAME;
		}

		_displayDriver.displayTextFrame(lines, effects);

		if (delayMillis == 0) {
			delayMillis = _configParams.getFrameDisplayTimeMillis();
		}

		WatchdogUtils.sleepSafely(delayMillis, _watchdog, _log);
	}

	private void displayFrameAndWait(String[] lines, int delayMillis) {
		displayFrameAndWait(lines, delayMillis, null);
	}

	private void displayFrameAndWait(String[] lines) {
		displayFrameAndWait(lines, 0, null);
	}

	private void displayVerticalScroll(String[] lines, int delay) {
		if (_stateModel.isSystemRestarting()) {
			lines = SYSTEM_RESTART_FRAME;
		}

		if (lines == null) {
			return;
		}

		long waittime = _displayDriver.displayVerticalScroll(lines);
		if (waittime == -1) {
			waittime = (delay != 0 ? delay : _configParams
					.getFrameDisplayTimeMillis());
		}

		WatchdogUtils.sleepSafely((int) waittime, _watchdog, _log);

		_displayDriver.clearVerticalScroll(lines);
	}

	private void displayMultilineAndWait(PredictionLine[] lines,
			int[] terminations) {

		int frameDelayMillis = _configParams.getFrameDisplayTimeMillis();

		Integer largeDisplayDelayMillis = _signStateConfig
				.getLargeDisplayFrameTimeMillis();
		if (largeDisplayDelayMillis != null
				&& largeDisplayDelayMillis.intValue() > 0) {
			frameDelayMillis = largeDisplayDelayMillis;
		}

		if (_stateModel.isSystemRestarting()) {
			String[] text = SYSTEM_RESTART_FRAME;

			_displayDriver.displayTextFrame(text);
			WatchdogUtils.sleepSafely(frameDelayMillis, _watchdog, _log);
			return;
		}

		boolean leftJustify = _signStateConfig.isLeftJustifyWideEnabled();
		boolean leadzero = _signStateConfig.isLeadingZeroWideEnabled();

		String predSeparator = _signStateConfig.getPredictionSeparator();
		String routeNumSeparator = _signStateConfig
				.getRouteNumberNameSeparator();

		boolean showRouteTitleWhenNoPreds = _signStateConfig
				.isShowRouteTitleWhenNoPredictionsEnabled();

		String termText = _signStateConfig.getTerminationText();
		String zeroPredText = _signStateConfig.getZeroPredText();

		((LargeDisplayDriver) _displayDriver).displayPredictionFrame(lines,
				terminations, showRouteTitleWhenNoPreds, routeNumSeparator,
				termText, predSeparator, leftJustify, leadzero, zeroPredText);

		WatchdogUtils.sleepSafely(frameDelayMillis, _watchdog, _log);
	}

	private void displayIntro() {
		char[] determining = { 'D', 'e', 't', 'e', 'r', 'm', 'i', 'n', 'i',
				'n', 'g', '.', '.', '.', '0', '0' };
		String[] frame = new String[2];

		WatchdogUtils.feedWatchdog(_watchdog, _log);

		String rawVersion = _stateModel.getAppVersion().getVersion();
		String version = "Umo v" + rawVersion;
		if (rawVersion != null && rawVersion.indexOf("pre") != -1) {
			version = "Umo v" + rawVersion;
		}

		byte restartReason = _stateModel.getLastRestartReason();

		frame[0] = version;
		frame[1] = "Restart code: " + restartReason;

		displayFrameAndWait(frame);

		DisplayProfile profile = _displayDriver.getDisplayProfile();
		String signDesc = profile.getDescription();
		frame[0] = version;
		frame[1] = signDesc;
		displayFrameAndWait(frame);

		NetworkDeviceConfig netDev = _stateModel.getNetworkDeviceConfig();
		frame[0] = version;
		frame[1] = netDev.getDescription();
		displayFrameAndWait(frame);

		String eid = null;
		int tries = 0;
		frame[0] = "Sign ID";
		frame[1] = new String(determining);

		do {
			// give the device another try
			eid = netDev.getEID();
			if (eid != null) {
				frame[1] = eid;
			} else {
				if (netDev.isModemDevice()) {
					char mask = '0';
					if (NetworkDeviceWatcher.hasEID()) {
						mask |= M_HAS_EID;
					}
					if (NetworkDeviceWatcher.hasFirmwareVersion()) {
						mask |= M_HAS_FIRMWARE_VERSION;
					}
					if (NetworkDeviceWatcher.hasRSSI()) {
						mask |= M_HAS_RSSI;
					}
					determining[determining.length - 1] = mask;
					frame[1] = new String(determining);
				}
			}

			if (eid == null) {
				tries++;
				if ((tries % 5) == 0) {
					// jump every five tries
					displayFrameAndWait(frame, 0, EFFECTS_JUMP1_TRAVEL2);
					continue;
				}
			}

			displayFrameAndWait(frame);
		} while (eid == null);

		if (netDev.isModemDevice()) {
			frame[0] = "RSSI: -" + netDev.getLastKnownRSSI() + "dBm";
			frame[1] = "Modem FW: " + netDev.getModemFirmwareVersion();
			displayFrameAndWait(frame);
		}
	}

	private void showTime() {

		if (_displayDriver.getDisplayProfile().isSeparateClockUsed()) {
			// external clock
			long now = System.currentTimeMillis();

			long delta = now - _timeExternalClockLastSet;

			if (delta > FREQUENCY_TO_SET_EXTERNAL_CLOCK_MS) {

				Calendar c = new GregorianCalendar();
				c.setTimeZone(_savedState.getTimezone());

				((LargeDisplayDriver) _displayDriver).setTime(c
						.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c
						.get(Calendar.SECOND));

				WatchdogUtils.sleepSafely(500, _watchdog, _log);

				_timeExternalClockLastSet = now;
			}
			return;
		} // else

		String clockMsg = _savedState.getClockMessage();
		String timeText = formatCurrentTime();

		if (timeText == null) {
			return;
		}

		String[] frame = { clockMsg, timeText };

		if (!_displayDriver.getDisplayProfile().isBottomLineScrollingUsed()) {
			Integer delayMillisI = _signStateConfig
					.getClockScreenFrameTimeMillis();
			int delayMillis = (delayMillisI == null ? 0 : delayMillisI
					.intValue());
			displayFrameAndWait(frame, delayMillis);
		}
	}

	private String formatCurrentTime() {

		SimpleDateFormat clockFormat = null;
		TimeZone tz = _savedState.getTimezone();

		// current time
		final Date now = new Date();

		// if the sign config contains an override for the clock format, use it
		// instead
		String clockFormatOverride = _signStateConfig.getClockFormatOverride();
		if (clockFormatOverride != null) {
			try {
				if (CLOCK_FORMAT_NAME_FRENCH_24.equals(clockFormatOverride)) {
					return formatFrench24(now, tz);
				} else {
					clockFormat = new SimpleDateFormat(clockFormatOverride);
				}
			} catch (IllegalArgumentException e) {
				// no action
			}
		}

		if (clockFormat == null) {
			byte timeStyle = _configParams.getTimeFrameStyle();

			switch (timeStyle) {
			case ConfigParams.TIME_FRAME_NONE:
				return null;
			case ConfigParams.TIME_FRAME_DATE_AND_TIME:
				clockFormat = CLOCK_FMT_DATE;
				break;
			case ConfigParams.TIME_FRAME_TIME_WITH_SEC:
				clockFormat = CLOCK_FMT_SEC;
				break;
			case ConfigParams.TIME_FRAME_DATE_AND_TIME_CANADA:
				clockFormat = CLOCK_FMT_CANADA;
				break;

			default:
				clockFormat = CLOCK_FMT_DEF;
				break;
			}
		}

		clockFormat = (SimpleDateFormat) clockFormat.clone(); // the shared formats are not thread-safe
		clockFormat.setTimeZone(tz);
		String timeText = clockFormat.format(now);
		return timeText;
	}

	public static String formatFrench24(Date d, TimeZone tz) {
		SimpleDateFormat clockFormat = (SimpleDateFormat) CLOCK_FMT_FRENCH24.clone();
		clockFormat.setTimeZone(tz);
		String timeText = clockFormat.format(d);

		// add french month name manually
		Calendar c = Calendar.getInstance(tz);
		c.setTime(d);
		int monthNum = c.get(Calendar.MONTH);
		String monthName = MONTHS_FR[monthNum];
		timeText += monthName;

		return timeText;
	}

	private void showPredictions() {
		int freshnessTime = _configParams.getPredictionExpirationTimeMillis();

		List preds = _stateModel.getPredictions();

		if (_displayDriver instanceof LargeDisplayDriver) {
			showPredictionsInParallel(preds, freshnessTime);
		} else {
			showPredictionsSerially(preds, freshnessTime);
		}
	}

	private void showPredictionsSerially(List preds,
			int allowableFreshnessTimeMillis) {

		for (Iterator it = preds.iterator(); it.hasNext();) {
			PredictionInfo pinfo = (PredictionInfo) it.next();

			long now = System.currentTimeMillis();

			if (pinfo.isStale(allowableFreshnessTimeMillis, now)) {
				// we have just come on duty--old predictions probably stick
				// around
				continue;
			}

			String predStr = formatPredictions(now, pinfo.getPredictions(),
					pinfo.getZeroCountdownMsg(), false);
			if (predStr == null) {
				continue;
			}

			String title = pinfo.getTitle();

			String[] frame = new String[] { title, predStr };

			Integer delayI = _signStateConfig.getPredictionFrameTimeMillis();
			int delay = (delayI == null ? 0 : delayI.intValue());
			displayFrameAndWait(frame, delay);

			boolean routeMessaging = _signStateConfig
					.isRouteMessagingEnabled();
			ArrayList routes = new ArrayList(1);
			routes.add(pinfo.getRoute());
			if (routeMessaging) {
				displayRouteMessages(routes);
			}

			routes = null;
		}
	}

	private void showPredictionsInParallel(List preds,
			int allowableFreshnessTimeMillis) {

		final LargeDisplayDriver large = (LargeDisplayDriver) _displayDriver;

		final int lines = large.getDisplayProfile().getNumPredLines();

		boolean outstandingPredictions = true;

		PredictionLine[] predictionsForDriver = new PredictionLine[lines];
		int[] terminationsForDriver = new int[lines];
		ArrayList routes = new ArrayList();

		boolean routeMessaging = _signStateConfig.isRouteMessagingEnabled();
		boolean showRouteTitleWhenNoPreds = _signStateConfig
				.isShowRouteTitleWhenNoPredictionsEnabled();

		boolean clearScreenOnly = false;

		if (preds.size() == 0) {
			clearScreenOnly = true;
		} else if (!showRouteTitleWhenNoPreds) {
			boolean allDataStale = true;
			long now = System.currentTimeMillis();
			for (Iterator it = preds.iterator(); it.hasNext();) {
				PredictionInfo pinfo = (PredictionInfo) it.next();
				if (!pinfo.isStale(allowableFreshnessTimeMillis, now)) {
					allDataStale = false;
					break;
				}
			}
			if (allDataStale) {
				clearScreenOnly = true;
			}
		}

		if (clearScreenOnly) {
			int numlines = _displayDriver.getDisplayProfile().getNumPredLines();
			String[] clr = new String[numlines];
			for (int j = 0; j < numlines; j++) {
				clr[j] = "";
			}
			_displayDriver.displayTextFrame(clr);
			return;
		}

		int i = 0;
		for (Iterator it = preds.iterator(); it.hasNext();) {
			PredictionInfo pinfo = (PredictionInfo) it.next();

			long now = System.currentTimeMillis();

			boolean isStale = pinfo
					.isStale(allowableFreshnessTimeMillis, now);
			if (isStale && !showRouteTitleWhenNoPreds) {
				// we have just come on duty--old predictions probably stick
				// around
				continue;
			}

			int terminationForStop = termination(_stateModel.getStopSchedule(pinfo
					.getStopId()));

			if (terminationForStop > 1) {
				continue;
			}
			terminationsForDriver[i] = terminationForStop;

			PredictionLine line = formatPredictionLine(now, pinfo
					.getPredictions(), pinfo.getTitle(), isStale);

			if (line.hasNoPredictions() && !showRouteTitleWhenNoPreds) {
				continue;
			}

			predictionsForDriver[i] = line;

			i++;

			outstandingPredictions = true;
			routes.add(pinfo.getRoute());

			if (i == lines || !it.hasNext()) {
				displayMultilineAndWait(predictionsForDriver,
						terminationsForDriver);

				if (routeMessaging) {
					displayRouteMessages(routes);
				}

				i = 0;
				outstandingPredictions = false;
				predictionsForDriver = new PredictionLine[lines];
				terminationsForDriver = new int[lines];
				routes = new ArrayList();
			}

		}

		if (outstandingPredictions) {
			displayMultilineAndWait(predictionsForDriver, terminationsForDriver);

			if (routeMessaging) {
				displayRouteMessages(routes);
			}
			routes = new ArrayList();
		}
	}

	private void displayRouteMessages(ArrayList routes) {
		long now = (new Date()).getTime();

		for (int i = 0; i < routes.size(); i++) {
			final String route = (String) routes.get(i);

			List routeMessages = _stateModel.getMessagesForRoute(now, route);

			if (routeMessages != null) {
				for (int j = 0; j < routeMessages.size(); j++) {

					MessageInfo m = (MessageInfo) routeMessages.get(j);
					displayMessage(route + "-" + m.getText());

				}
			}
		}
	}

	private void displayMessage(String string) {
		List textLines = _renderer.renderText(string);

		Integer delayI = _signStateConfig.getMessageFrameTimeMillis();
		int delay = (delayI == null ? 0 : delayI.intValue());

		if (_displayDriver.getDisplayProfile().isVerticalScrollerUsed()) {
			// scroller
			displayVerticalScroll((String[]) textLines.toArray(new String[0]),
					delay);
		} else {
			// static
			int lines = _displayDriver.getDisplayProfile().getNumPredLines();
			String[] frame = new String[lines];
			int i = 0;
			for (Iterator it = textLines.iterator(); it.hasNext();) {
				frame[i++] = (String) it.next();

				if (i == lines) {
					displayFrameAndWait(frame, delay);
					frame = new String[lines];
					i = 0;
					if (_configParams.getLargeSignMessageMode() == ConfigParams.LARGE_SIGN_MODE_NOSCROLL)
						break;
				}
			}
			if (i != 0) {
				displayFrameAndWait(frame, delay);
			}
		}
	}

	public static String formatPredictions(long now, long[] preds,
			String zeroCountdownMsg, boolean formatForSpeech) {

		if (preds == null || preds.length <= 0) {
			return null;
		}

		ArrayList deltasSeconds = new ArrayList();

		for (int i = 0; i < preds.length; i++) {
			long predMillis = preds[i];
			long deltaMillis = predMillis - now;

			if (deltaMillis >= 0L) {
				int deltaSec = (int) (deltaMillis / 1000L);
				deltasSeconds.add(new Integer(deltaSec));
			}
		}

		if (deltasSeconds.size() == 0) {
			return null;
		}

		String predstr = "";

		int count = 0;
		Iterator i = deltasSeconds.iterator();
		while (i.hasNext() && count < 2) {

			int secs = ((Integer) i.next()).intValue();
			int mins = secs / 60;

			String separator = (count > 0 ? " & " : "");
			if (formatForSpeech) {
				separator = (count > 0 ? " and " : "");
			}

			String minStr = mins + "min";
			if (formatForSpeech) {
				if (mins > 1) {
					minStr = mins + " minutes";
				} else {
					minStr = mins + " minute";
				}
			}

			if (mins == 0) {
				minStr = zeroCountdownMsg;
			}

			predstr = predstr + separator + minStr;
			count++;
		}

		return predstr;
	}

	public static PredictionLine formatPredictionLine(long now, long[] preds,
			String title, boolean isStale) {

		if (preds == null || preds.length <= 0) {
			return new PredictionLine(title, (short) -1, (short) -1, true);
		}

		ArrayList deltasSeconds = new ArrayList();

		for (int i = 0; i < preds.length; i++) {
			long predMillis = preds[i];
			long deltaMillis = predMillis - now;

			if (deltaMillis >= 0L) {
				int deltaSec = (int) (deltaMillis / 1000L);
				deltasSeconds.add(new Integer(deltaSec));
			}
		}

		if (deltasSeconds.size() == 0) {
			return new PredictionLine(title, (short) 0, (short) 0, true);
		}

		int count = 0;
		short[] minsArr = new short[2];
		minsArr[0] = -1;
		minsArr[1] = -1;

		Iterator i = deltasSeconds.iterator();
		while (i.hasNext() && count < 2) {

			int secs = ((Integer) i.next()).intValue();
			short mins = Short.parseShort("" + (secs / 60));
			minsArr[count] = mins;

			count++;
		}
		return new PredictionLine(title, minsArr[0], minsArr[1], isStale);
	}

	private void showMessages() {
		if (_bottomLineScroller != null) {
			return;
		}

		String fullText = getNextMessage();
		if (fullText == null) {
			return;
		}

		displayMessage(fullText);
	}

	private void showAllMessages() {
		String fullText = getNextMessage();
		if (fullText == null) {
			return;
		}

		Integer delayI = _signStateConfig.getMessageFrameTimeMillis();
		int delay = (delayI == null ? 0 : delayI.intValue());

		List textLines = _renderer.renderText(fullText);
		for (Iterator it = textLines.iterator(); it.hasNext();) {
			String line1 = (String) it.next();

			String line2 = null;
			if (it.hasNext()) {
				line2 = (String) it.next();
			}

			String[] frame = { line1, line2 };
			displayFrameAndWait(frame, delay);
		}
	}

	private void buttonShow() {
		showTime();
		showPredictions();
		showAllMessages();
	}

	/**
	 * Handles a button-press event command sent to the this object.
	 */
	public void handleButtonPress() {
		synchronized (this) {
			if (_handlingButtonPress) {
				return;
			}
			_handlingButtonPress = true;
		}

		try {

			buttonShow();

		} catch (Exception ex) {
			_log.error("Error: Exception thrown in software sign power controller", ex);

		} finally {
			synchronized (this) {
				_handlingButtonPress = false;
			}
		}
	}

	private class BottomLineScroller implements Runnable {
		private final LargeDisplayDriver _driver;
		private boolean showedTime = false;

		private BottomLineScroller(LargeDisplayDriver driver) {
			_driver = driver;
		}

		public void run() {
			try {
				mainLoop();
			} catch (Throwable t) {
				FatalErrorHandler.handle(
						"Unexpected problem from Scroller component", t, _log,
						null);
			}
		}

		private void mainLoop() {
			while (true) {

				int waitTime = SCROLLER_DELAY_MILLIS;

				final String timeText = formatCurrentTime();

				if (!_displayDriver.getDisplayProfile().isSeparateClockUsed()
						&& timeText != null
						&& _stateModel.isJustSentLastMessage() && !showedTime) {
					String clockMsg = _savedState.getClockMessage();
					String timeLine = clockMsg + "    " + timeText;
					waitTime += _driver.displayBottomLineMessage(timeLine);
					showedTime = true;
				} else {
					String fullText = getNextMessage();

					if (fullText != null
							&& !fullText.equalsIgnoreCase("null")) {
						waitTime += _driver.displayBottomLineMessage(fullText);
					}

					showedTime = false;
				}

				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private int termination(StopSchedule sched) {
		if (sched == null) {
			return 0;
		}

		long now = System.currentTimeMillis();

		if (sched.isActive(now)) {
			return 0;
		}

		if (sched.isActive(now - TERM_TEXT_MILLIS)) {
			return 1;
		}

		return 2;
	}

	private String getNextMessage() {
		// current time
		long now = System.currentTimeMillis();

		// handle the case where we want to give some indication that the
		// server has not been communicating with us
		String commDownMessage = _signStateConfig
				.getCommunicationDownMessage();
		int nonCommWindow = _configParams.getSignNonCommunicationWindowMillis();

		if (commDownMessage != null && nonCommWindow != 0) {
			long lastDataFromServer = _stateModel.getLastDataFromServer();
			long delta = now - lastDataFromServer;
			if (delta > nonCommWindow) {
				return commDownMessage;
			}
		}

		String fullText = null;
		if (_signStateConfig.isRouteMessagingEnabled()) {
			fullText = _stateModel.getNextGeneralMessageText(now);
		} else {
			fullText = _stateModel.getNextMessageText(now);
		}
		return fullText;
	}

	public static void main(String[] args) throws Exception {
	}

}
