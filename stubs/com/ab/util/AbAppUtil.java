// Stand-in for the outside com.ab Android library's AbAppUtil, written from this app's callers.
package com.ab.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AbAppUtil {

	/** The versionName of the context's package, "" when it cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
