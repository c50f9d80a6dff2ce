/*
 * Builds a modal confirmation dialog from a message and up to two labelled buttons. The Builder
 * setters only store values; create() applies the MyDialog style, inflates the layout, turns off
 * dismissal by outside touch, sets the message and wires each button through bindButton. A button
 * whose text was never set is hidden, and if either button is hidden the divider is hidden too. A
 * click calls the stored listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses the
 * dialog.
 */
package com.tg.traveldemo.view.citySelect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tg.traveldemo.R;

/**
 * 确认对话框：一条提示文字和两个按钮（positiveButton 在左，negativeButton 在右）。
 * 点击按钮先回调其监听器，再关闭对话框。
 */
public class CustomDialog extends Dialog {

    /**
     * The theme is a style resource id; create() passes R.style.MyDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fields are read only when create() runs, so a setter called afterwards does not change a
     * dialog that is already built.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null listener still shows the button, and a click then only dismisses the dialog.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and does not show it; the caller must call show().
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.activity_dialog);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            TextView positive = (TextView) dialog.findViewById(R.id.positiveButton);
            TextView negative = (TextView) dialog.findViewById(R.id.negativeButton);
            bindButton(dialog, positive, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negative, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // 只有一个按钮时不显示中间的分割线
            if (positiveButtonText == null || negativeButtonText == null) {
                // When both texts are null, both buttons and the divider are hidden and only the
                // message remains.
                dialog.findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
            }
            return dialog;
        }

        /**
         * With null text the button is hidden and gets no click handler. Otherwise its label is
         * set, and the handler captures the dialog, the listener and which, so the listener can
         * tell which button was pressed.
         */
        private void bindButton(final CustomDialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismissal runs after the listener, so the dialog is still showing while the
                    // listener runs; it is dismissed even when the listener is null.
                    dialog.dismiss();
                }
            });
        }
    }
}
