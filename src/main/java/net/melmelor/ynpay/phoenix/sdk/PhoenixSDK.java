/*
 * Static entry point: initialize stores the context and app credentials, and getUser then opens
 * the OAuth browser, passing it the key under which CallbackManager holds the caller's listener.
 */
package net.melmelor.ynpay.phoenix.sdk;

import android.content.Context;
import android.content.Intent;

import net.melmelor.ynpay.phoenix.sdk.exception.PhoenixException;
import net.melmelor.ynpay.phoenix.sdk.oauth.OAuthBrowser;
import net.melmelor.ynpay.phoenix.sdk.oauth.OAuthListener;

public class PhoenixSDK {

	public static Context context;
	public static String appId;
	public static String appSecret;
	private static boolean init = false;

	public static void initialize(Context context, String appId, String appSecret) {
		// Only the first call takes effect; later calls are ignored even with different values,
		// and the main-thread check runs only on that first call.
		if (!init) {
			if (!PhoenixUtils.isMainThread()) {
				throw new IllegalStateException("请在主线程调用 PhoenixSDK.initialize.");
			}
			PhoenixSDK.context = context;
			PhoenixSDK.appId = appId;
			PhoenixSDK.appSecret = appSecret;
			init = true;
		}
	}

	public static void getUser(Context context, OAuthListener listener) {
		// Before initialization, the failure goes to the listener instead of being thrown.
		if (!init) {
			listener.onException(new PhoenixException("请在主线程调用 PhoenixSDK.initialize."));
			return;
		}
		Intent intent = new Intent(context, OAuthBrowser.class);
		// The listener stays in CallbackManager until the browser with this key closes.
		intent.putExtra("listenerKey", CallbackManager.getInstance().addListener(listener));
		context.startActivity(intent);
	}

}
