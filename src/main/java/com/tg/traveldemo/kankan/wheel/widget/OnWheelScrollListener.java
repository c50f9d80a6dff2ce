package com.tg.traveldemo.kankan.wheel.widget;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {

    /** 手指按下开始拖动时调用 */
    void onScrollingStarted(WheelView wheel);

    /** 松手、当前项已更新后调用 */
    void onScrollingFinished(WheelView wheel);
}
