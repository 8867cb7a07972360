package com.dornenor.utils;

import android.util.Log;

/**
 * Writes the app's named events to the log.
 */
public final class EventLogger {

	/**
	 * Info level under the EventLogger tag; the text is logged unchanged.
	 */
	public static void log(String event) {
		Log.i("EventLogger", event);
	}
}
