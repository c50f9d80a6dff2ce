/*
 * Process-wide registry that maps string keys to PhoenixListener objects, so a listener can be
 * found again from a key passed elsewhere, such as an Intent extra. The single instance is created
 * lazily, and every method locks.
 */
package net.melmelor.ynpay.phoenix.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	private static CallbackManager instance;

	private Map<String, PhoenixListener> cache = new HashMap<String, PhoenixListener>();

	public static synchronized CallbackManager getInstance() {
		if (instance == null)
			instance = new CallbackManager();
		return instance;
	}

	public synchronized String addListener(PhoenixListener listener) {
		String listenerKey = null;
		if (listener != null) {
			// The key is the current time in milliseconds as text; a null listener is not stored
			// and yields a null key.
			listenerKey = String.valueOf(System.currentTimeMillis());
			cache.put(listenerKey, listener);
		}
		return listenerKey;
	}

	public synchronized PhoenixListener getListener(String listenerKey) {
		PhoenixListener listener = null;
		if (!TextUtils.isEmpty(listenerKey)) {
			listener = cache.get(listenerKey);
		}
		return listener;
	}

	public synchronized void removeListener(String listenerKey) {
		if (!TextUtils.isEmpty(listenerKey)) {
			cache.remove(listenerKey);
		}
	}

}
