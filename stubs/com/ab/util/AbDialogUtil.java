// Stand-in for the outside com.ab Android library's AbDialogUtil, written from this app's callers.
package com.ab.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** One progress dialog per context, shown by showProgressDialog and removed by removeDialog. */
public class AbDialogUtil {

	private static final Map<Context, ProgressDialog> DIALOGS = new WeakHashMap<>();

	/**
	 * Shows an indeterminate progress dialog with the message; indeterminateDrawable is a drawable
	 * resource for the spinner, 0 for the default one.
	 */
	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		ProgressDialog dialog = DIALOGS.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			if (indeterminateDrawable != 0) {
				dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
			}
			DIALOGS.put(context, dialog);
		}
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Dismisses and forgets the context's progress dialog, if any. */
	public static void removeDialog(Context context) {
		ProgressDialog dialog = DIALOGS.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
