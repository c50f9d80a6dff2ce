// Stand-in for the outside com.ab Android library's AbToastUtil, written from this app's callers.
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	/** Shows text in a short Toast. */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
