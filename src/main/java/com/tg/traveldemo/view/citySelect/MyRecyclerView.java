/*
 * A RecyclerView subclass that adds only the two constructors, one for code and one for XML
 * inflation, and overrides nothing else.
 */
package com.tg.traveldemo.view.citySelect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 首页横向图片画廊使用的 RecyclerView
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
