package com.tg.traveldemo.kankan.wheel.widget.adapters;

/**
 * 滚轮数据源
 */
public interface WheelViewAdapter {

    /** 项数 */
    int getItemsCount();

    /** 第 index 项显示的文字，超出范围返回 null */
    CharSequence getItemText(int index);
}
