/*
 * Caches a single TextView reference so a row view can carry it as its tag.
 */
package com.tg.traveldemo.adapter;

import android.widget.TextView;

/**
 * 用于Adapter中缓存控件，加速列表显示
 */
public class ViewHolder {
    public TextView textView;
}
