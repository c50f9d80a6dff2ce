/*
 * Tells whether the calling thread runs the main Looper.
 */
package net.melmelor.ynpay.phoenix.sdk;

import android.os.Looper;

final public class PhoenixUtils {

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

}
