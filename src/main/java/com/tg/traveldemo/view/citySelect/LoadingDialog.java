/*
 * A loading dialog in the loading_dialog style whose layout and tip text are set in the
 * constructor, so it can be shown as soon as it is built; outside touches do not close it.
 */
package com.tg.traveldemo.view.citySelect;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tg.traveldemo.R;

/**
 * 加载中提示框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.layout_loading_dialog);
        TextView msg = (TextView) findViewById(R.id.tips_loading_msg);
        msg.setText("加载中...");
        setCanceledOnTouchOutside(false);
    }
}
