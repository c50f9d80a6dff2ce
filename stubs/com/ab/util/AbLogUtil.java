// Stand-in for the outside com.ab Android library's AbLogUtil, written from this app's callers.
package com.ab.util;

import android.util.Log;

public class AbLogUtil {

	public static void d(String tag, String message) {
		Log.d(tag, message == null ? "null" : message);
	}
}
