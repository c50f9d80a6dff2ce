/*
 * Adapter that gives the integers from minValue to maxValue as wheel rows, computing each row's
 * text from its index instead of storing a list.
 */
package com.tg.traveldemo.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 数字滚轮数据源：min 到 max（含），可按 format 格式化，例如 "%02d"
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    protected Context context;
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends, so 1 to 12 gives 12 items; a max below the min gives 0,
        // not a negative count.
        return Math.max(maxValue - minValue + 1, 0);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // The index maps straight to a value; e.g. min 0, format "%02d" and index 5 give "05".
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
