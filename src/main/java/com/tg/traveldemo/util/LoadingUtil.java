/*
 * Keeps at most one LoadingDialog per Context in a weak map, so showDialog reuses the dialog
 * already built for that screen, and dissmisDialog hides it and drops it from the map. Weak keys
 * let the entry of a context that is no longer referenced go away even if it was never dismissed.
 */
package com.tg.traveldemo.util;

import android.app.Activity;
import android.content.Context;

import com.tg.traveldemo.view.citySelect.LoadingDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载框工具：每个界面最多一个加载框。
 */
public class LoadingUtil {

    private static final Map<Context, LoadingDialog> DIALOGS = new WeakHashMap<Context, LoadingDialog>();

    /**
     * 显示该界面的加载框（已显示则不重复显示）
     */
    public static void showDialog(Context context) {
        if (context == null) {
            return;
        }
        // A finishing Activity is skipped, so no dialog is built or shown for a closing window.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LoadingDialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            DIALOGS.put(context, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭并移除该界面的加载框
     */
    public static void dissmisDialog(Context context) {
        if (context == null) {
            return;
        }
        // The entry is removed, so the next showDialog for this context builds a new dialog.
        LoadingDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
