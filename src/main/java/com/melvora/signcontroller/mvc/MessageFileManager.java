/*
 * Deletes files whose names start with "m_" from one directory once their last-modified time is
 * over a week old, running on a Timer. init schedules clean to run at once and then hourly, and
 * cancel stops that task; both lock on this, so calling init again while a task is scheduled does
 * nothing. updateAccess pushes a file's modification time forward, which restarts its one-week
 * staleness clock.
 */
package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.util.SafeTimerTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically deletes stale message files from a directory.
 */
public class MessageFileManager {

	private final String _path;

	private final Log _log;

	private final Timer _timer;

	private TimerTask _cleanupTask;

	private final FilenameFilter _messagesFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.startsWith("m_");
		}
	};

	private static final String CLASSNAME = MessageFileManager.class
			.getName().substring(
					(MessageFileManager.class.getName().lastIndexOf('.') + 1));

	private static final long CLEAN_PERIOD_MILLIS = 3600000L; // 1 hour

	private static final long STALENESS_LIMIT = 604800000L; // 1 week

	private static final long ATIME_MIN_WRITE = 3600000L; // 1 hour

	public MessageFileManager(String path, Log log) {
		_path = path;
		// Every log line gets the simple class name as a prefix, e.g. "MessageFileManager: ".
		_log = new LogWrapper(log, CLASSNAME + ": ");
		_timer = new Timer();
	}

	/**
	 * Start the cleanup for this message file manager
	 */
	public void init() {
		synchronized (this) {
			if (_cleanupTask != null) {
				return;
			}
			
			final MessageFileManager manager = this;
			_cleanupTask = new SafeTimerTask() {
				public void runSafe() {
					manager.clean();
				}
			};
			_timer.schedule(_cleanupTask, 0L, CLEAN_PERIOD_MILLIS);
		}
	}

	/**
	 * Stop the cleanup for this message file manager
	 */
	public void cancel() {
		synchronized (this) {
			if (_cleanupTask != null) {
				// Only the task is cancelled; the Timer stays usable, so a later init can schedule
				// a fresh task on it.
				_cleanupTask.cancel();
				_cleanupTask = null;
			}
		}
	}

	/**
	 * Clean up local files.
	 */
	public void clean() {
		_log.info("Cleaning up files in " + _path);
		File dir = new File(_path);
		File[] messages = dir.listFiles(_messagesFilter);
		
		// listFiles gives null when the path is not a directory or cannot be read.
		if (messages == null) {
			_log.warn("Could not find files to cleanup");
			return;
		}

		long now = new Date().getTime();
		for (int i = 0; i < messages.length; i++) {
			// Check if this message is old enough that it should be deleted.
			if (messages[i].lastModified() + STALENESS_LIMIT < now) {
				_log.info("Staleness deletion of "
						+ messages[i].getAbsolutePath());
				messages[i].delete();
			}
		}
	}

	public static void updateAccess(File f) {
		long now = new Date().getTime();
		// Writes at most once an hour: a file modified 30 minutes ago returns here untouched. A
		// null file is ignored.
		if (f == null || f.lastModified() + MessageFileManager.ATIME_MIN_WRITE  >= now) // avoid excessive thrashing
			return;
		f.setLastModified(now);
	}

}
