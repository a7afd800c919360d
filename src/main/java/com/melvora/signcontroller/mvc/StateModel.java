/*
 * Keeps the sign's live state: per-stop prediction info in a map sorted by stop id, a schedule per
 * stop, an ordered list of messages shown in rotation, and connection and restart flags. Each
 * collection is guarded by locking on the collection itself, while the volatile flags are read and
 * written without locks. Predictions can be stored only for stops first registered through
 * addStopConfig, and clearPredictionConfig drops those registrations. The message methods share
 * two rotation cursors and the _justSentLastMessage flag, which the next-message methods update on
 * every call.
 */
package com.melvora.signcontroller.mvc;

import com.melvora.signcontroller.netdevice.NetworkDeviceConfig;
import com.melvora.signcontroller.util.StringUtil;
import com.melvora.signprotocol.msg.AppRunning;
import com.melvora.signprotocol.msg.AppVersion;
import com.melvora.signprotocol.msg.ContentMsg;
import com.melvora.signprotocol.msg.ContentSchedule;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.PredictionV2;
import com.melvora.signprotocol.msg.StopCfg;
import com.melvora.signprotocol.msg.StopSchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds the application state.
 * 
 */
public class StateModel {
	// Maps stop id to prediction info
	private SortedMap _predInfos;
	// Map stop id to schedule info
	private Map _schedInfos;
	// List of messages
	private final List _msgInfos;
	/**
	 * Rotation cursor for getNextMessageText; the next call resumes at the entry after this one,
	 * or at index 0 if it has since been removed from the list.
	 */
	private MessageInfo _lastMsg;
	/**
	 * Separate rotation cursor for getNextGeneralMessageText, so the two rotations advance
	 * independently.
	 */
	private MessageInfo _lastGeneralMsg;
	/**
	 * True when the latest next-message call returned nothing or returned the final active message
	 * of a pass through the list; it starts true.
	 */
	private boolean _justSentLastMessage = true;

	/**
	 * Volatile so flag updates from one thread are seen by others without locking.
	 */
	private volatile boolean _systemRestarting;
	private volatile boolean _connectedToServer;
	private volatile long _lastDataFromServer;

	private final AppVersion _appVersion;

	private final AppRunning.AppRunningFactory _appRunningFactory;

	private final byte _lastRestartReason;

	private final NetworkDeviceConfig _netDeviceConfig;

	public StateModel(AppVersion appVersion, byte lastRestartReason,
			NetworkDeviceConfig netDeviceConfig) {
		_appVersion = appVersion;
		_lastRestartReason = lastRestartReason;
		// The factory is built once with the restart reason, so every AppRunning it produces
		// carries that same reason.
		_appRunningFactory = new AppRunning.AppRunningFactory(lastRestartReason);
		_netDeviceConfig = netDeviceConfig;
		_predInfos = new TreeMap();
		_schedInfos = new HashMap();
		_msgInfos = new ArrayList();
		_lastMsg = null;
		_lastGeneralMsg = null;
		_systemRestarting = false;
		_lastDataFromServer = System.currentTimeMillis();
	}

	public byte getLastRestartReason() {
		return _lastRestartReason;
	}

	public AppRunning genAppRunning() {
		return _appRunningFactory.genAppRunning();
	}

	public AppVersion getAppVersion() {
		return _appVersion;
	}

	public NetworkDeviceConfig getNetworkDeviceConfig() {
		return _netDeviceConfig;
	}

	/**
	 * Values are copied under the lock and sorted outside it, so callers get a snapshot ordered by
	 * PredictionInfo's natural ordering rather than by stop id.
	 */
	public List getPredictions() {
		ArrayList preds;
		synchronized (_predInfos) {
			preds = new ArrayList(_predInfos.values());
		}
		java.util.Collections.sort(preds);
		return preds;
	}

	public PredictionInfo getPrediction(byte stopId) {
		Byte stopIdObj = new Byte(stopId);
		PredictionInfo info;
		synchronized (_predInfos) {
			info = (PredictionInfo) _predInfos.get(stopIdObj);
		}
		return info;
	}

	/**
	 * Works on the sorted snapshot, keeping entries that are both fresh within freshnessTime and
	 * active at now, in the same order.
	 */
	public Collection getActivePredictions(int freshnessTime, long now) {
		List preds = getPredictions();
		ArrayList active = new ArrayList(preds.size());
		for (Iterator it = preds.iterator(); it.hasNext();) {
			PredictionInfo pinfo = (PredictionInfo) it.next();
			if (!pinfo.isStale(freshnessTime, now) && pinfo.isActive(now)) {
				active.add(pinfo);
			}
		}
		return active;
	}

	public void clearPredictionConfig() {
		synchronized (_predInfos) {
			_predInfos.clear();
		}
	}

	/**
	 * A new PredictionInfo replaces any existing one for the same stop id, so reconfiguring a stop
	 * drops the predictions it held.
	 */
	public void addStopConfig(StopCfg stopCfg) {
		synchronized (_predInfos) {
			PredictionInfo info = new PredictionInfo(stopCfg);
			byte stopid = stopCfg.getStopID();
			_predInfos.put(new Byte(stopid), info);
		}
	}

	/**
	 * Fails with ConfigException when the stop was never configured; predictions are stamped with
	 * the current time.
	 */
	public void addPrediction(Prediction pred) throws ConfigException {
		Byte pstopid = new Byte(pred.getStopID());
		synchronized (_predInfos) {
			PredictionInfo info = (PredictionInfo) _predInfos.get(pstopid);
			if (info == null) {
				String msg = "Could not store prediction, stop id not configured: "
						+ pstopid;
				throw new ConfigException(msg);
			}
			info.setPredictions(System.currentTimeMillis(), pred);
		}
	}

	/**
	 * All stops share one timestamp; unknown ids are collected rather than thrown at once, so
	 * every configured stop in the message is still updated before the exception reports the
	 * unknown ones.
	 */
	public void addPredictionV2(PredictionV2 predv2) throws ConfigException {
		long now = System.currentTimeMillis();
		List badstops = null;
		synchronized (_predInfos) {
			Set stopids = predv2.getStopIDs();
			for (Iterator i = stopids.iterator(); i.hasNext();) {
				Byte stopid = (Byte) i.next();
				PredictionInfo info = (PredictionInfo) _predInfos.get(stopid);
				if (info == null) {
					if (badstops == null) {
						badstops = new LinkedList();
					}
					badstops.add(stopid);
					continue;
				}
				long[] preds = predv2.getPredictions(stopid);
				info.setPredictionsV2(now, preds);
			}
		}

		if (badstops != null) {
			String msg = "Could not store prediction(s), stop id(s) not configured: "
					+ badstops;
			throw new ConfigException(msg);
		}
	}

	/**
	 * Schedules are stored whether or not the stop is configured, and clearPredictionConfig leaves
	 * them in place.
	 */
	public void addStopSchedule(byte stopId, StopSchedule sched) {
		Byte stopIdObj = new Byte(stopId);
		synchronized (_schedInfos) {
			_schedInfos.put(stopIdObj, sched);
		}
	}

	public StopSchedule getStopSchedule(byte stopId) {
		Byte stopIdObj = new Byte(stopId);
		StopSchedule sched;
		synchronized (_schedInfos) {
			sched = (StopSchedule) _schedInfos.get(stopIdObj);
		}
		return sched;
	}

	// Strategy: find the last message sent and return the next active
	// message after it. If no active messages, return null.
	public String getNextMessageText(long now) {
		// Example: with list [A,B,C] and B last sent, start is 2; the loop visits C, then A (3 % 3
		// = 0), then B, and returns the first one active at now.
		synchronized (_msgInfos) {
			if (_msgInfos.isEmpty()) {
				_justSentLastMessage = true;
				return null;
			}
			int start = 0;
			int size = _msgInfos.size();

			if (_lastMsg != null) {
				// One plus the index.
				start = _msgInfos.indexOf(_lastMsg) + 1;
				// indexOf gives -1 for a removed message, so start becomes 0; a last message at
				// the end of the list also wraps to 0.
				if (start == -1 || start >= size) {
					start = 0;
				}
			}
			for (int i = start; i < start + size; i++) {
				MessageInfo m = (MessageInfo) _msgInfos.get(i % size);
				if (m.isActive(now)) {
					_lastMsg = m;
					// the last one when no later message is active
					_justSentLastMessage = true;
					// This scan stops at the end of the list without wrapping, so the flag stays
					// true only when no active message follows this one before the list ends.
					for (int j = i % size + 1; j < size; j++) {
						if (((MessageInfo) _msgInfos.get(j)).isActive(now)) {
							_justSentLastMessage = false;
							break;
						}
					}
					// Only the message actually returned gets an impression.
					m.countImpression(now);
					return m.getText();
				}
			}
			_justSentLastMessage = true;
			return null;
		}
	}

	/**
	 * The returned list is new, but its entries are the same MessageInfo objects held in the
	 * model.
	 */
	public List getAllActiveMessages(long now) {

		List activeMsgs = new ArrayList();

		synchronized (_msgInfos) {
			for (int i = 0; i < _msgInfos.size(); i++) {
				MessageInfo m = (MessageInfo) _msgInfos.get(i);
				if (m.isActive(now)) {
					activeMsgs.add(m);

				}
			}

			return activeMsgs;
		}
	}

	public void clearMessages() {
		synchronized (_msgInfos) {
			_msgInfos.clear();
		}
	}

	/**
	 * Matches are collected first and removed in a second pass so that removals do not shift
	 * indices during the scan.
	 */
	public void clearMessages(byte channel) {
		synchronized (_msgInfos) {
			List toDelete = new ArrayList();
			for (int i = 0; i < _msgInfos.size(); i++) {
				MessageInfo msg = (MessageInfo) _msgInfos.get(i);
				if (msg.getContentMsg().getContentChannel() == channel) {
					toDelete.add(msg);

				}
			}

			for (int i = 0; i < toDelete.size(); i++) {
				MessageInfo msg = (MessageInfo) toDelete.get(i);
				_msgInfos.remove(msg);
			}
		}
	}

	/**
	 * Removes only the first entry with this id; addMessage keeps ids unique.
	 */
	public boolean deleteMessage(short id) {
		synchronized (_msgInfos) {
			for (int i = 0; i < _msgInfos.size(); i++) {
				MessageInfo msg = (MessageInfo) _msgInfos.get(i);
				if (msg.getId() == id) {
					_msgInfos.remove(i);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * deleteMessage takes the same lock again, which Java permits; a replaced message is appended,
	 * so it moves to the end of the rotation order.
	 */
	public void addMessage(MessageInfo minfo) {
		synchronized (_msgInfos) {
			deleteMessage(minfo.getId());// replace if already present
			_msgInfos.add(minfo);
		}
	}

	/**
	 * Returns false when no message has this id; the schedule is then not kept for a later
	 * message.
	 */
	public boolean setMessageSchedule(ContentSchedule sched) {
		short id = sched.getContentID();
		synchronized (_msgInfos) {
			for (int i = 0; i < _msgInfos.size(); i++) {
				MessageInfo msg = (MessageInfo) _msgInfos.get(i);
				if (msg.getId() == id) {
					msg.setSchedule(sched);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * The 24 hourly impression counts of a message, or null when there is no
	 * such message.
	 */
	public int[] getImpressionCounts(short id) {
		synchronized (_msgInfos) {
			for (int i = 0; i < _msgInfos.size(); i++) {
				MessageInfo msg = (MessageInfo) _msgInfos.get(i);
				if (msg.getId() == id) {
					return msg.getImpressionCounts();
				}
			}
			return null;
		}
	}

	/**
	 * start and numMsgs select positions in the whole message list, not among this channel's
	 * messages; e.g. start 2, numMsgs 3 examines indices 2 to 4 and returns ids of only those on
	 * the channel.
	 */
	public short[] getMessageIdsForChannel(byte channel, int start, int numMsgs) {
		List ids = new ArrayList();
		int end = start + numMsgs;
		synchronized (_msgInfos) {
			for (int i = start; (i < _msgInfos.size()) && (i < end); i++) {
				MessageInfo info = (MessageInfo) _msgInfos.get(i);
				ContentMsg msg = info.getContentMsg();
				if (msg.getContentChannel() == channel) {
					Short id = new Short(msg.getContentID());
					ids.add(id);

				}
			}
		}

		// Converts the collected Short objects to a primitive array; it is empty when nothing
		// matched.
		short[] sids = new short[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			Short id = (Short) ids.get(i);
			sids[i] = id.shortValue();
		}

		return sids;
	}

	public boolean isSystemRestarting() {
		return _systemRestarting;
	}

	public void setSystemRestarting(boolean restarting) {
		_systemRestarting = restarting;
	}

	public boolean isConnectedToServer() {
		return _connectedToServer;
	}

	public void setConnectedToServer(boolean connected) {
		_connectedToServer = connected;
	}

	public long getLastDataFromServer() {
		return _lastDataFromServer;
	}

	public void setLastDataFromServer(long lastDataFromServer) {
		_lastDataFromServer = lastDataFromServer;
	}

	public boolean isJustSentLastMessage() {
		return _justSentLastMessage;
	}

	/**
	 * Rotates like getNextMessageText but returns only general messages; the flag becomes true
	 * when the returned message sits at the index of the last active general message.
	 */
	public String getNextGeneralMessageText(long now) {

		synchronized (_msgInfos) {
			if (_msgInfos.isEmpty()) {
				_justSentLastMessage = true;
				return null;
			}
			int start = 0;
			int size = _msgInfos.size();

			int lmindex = indexOfLastGeneralMessage(now);

			if (_lastGeneralMsg != null) {
				// One plus the index.
				start = _msgInfos.indexOf(_lastGeneralMsg) + 1;
				if (start == -1 || start >= size) {
					start = 0;
				}
			}
			// Every active message visited, general or not, becomes the cursor; only a general one
			// is counted and returned.
			for (int i = start; i < start + size; i++) {
				MessageInfo m = (MessageInfo) _msgInfos.get(i % size);
				if (m.isActive(now)) {
					_lastGeneralMsg = m;
					if (m.isGeneral()) {
						if (_msgInfos.indexOf(_lastGeneralMsg) == lmindex) {
							_justSentLastMessage = true;
						} else {
							_justSentLastMessage = false;
						}
						m.countImpression(now);
						return m.getText();
					}
				}
			}
			_justSentLastMessage = true;
			return null;
		}
	}

	/**
	 * Runs under the caller's lock on _msgInfos; the scan keeps the last active general message,
	 * and returns -1 when there is none.
	 */
	private int indexOfLastGeneralMessage(long now) {

		int start = 0;
		int size = _msgInfos.size();

		MessageInfo mtrack = null;

		for (int i = start; i < start + size; i++) {
			MessageInfo m = (MessageInfo) _msgInfos.get(i % size);
			if (m.isActive(now) && m.isGeneral()) {
				mtrack = m;
			}
		}

		return _msgInfos.indexOf(mtrack);

	}

	/**
	 * Returns null for an empty message list but an empty list when no message matches; tags are
	 * the comma-split route payload compared case-insensitively.
	 */
	public List getMessagesForRoute(long now, String routeTag) {

		synchronized (_msgInfos) {
			if (_msgInfos.isEmpty()) {
				return null;
			}

			int size = _msgInfos.size();

			ArrayList messages = new ArrayList();

			for (int i = 0; i < size; i++) {
				MessageInfo m = (MessageInfo) _msgInfos.get(i);
				if (m.isActive(now)) {
					String[] routes = StringUtil.split(m.getContentMsg()
							.getRouteTagsPayload(), ',');
					if (routes != null) {
						for (int j = 0; j < routes.length; j++) {
							// A message listing the same tag twice is counted and added once per
							// matching tag.
							if (routeTag.equalsIgnoreCase(routes[j])) {
								m.countImpression(now);
								messages.add(m);
							}
						}
					}

				}
			}

			return messages;
		}
	}
}
