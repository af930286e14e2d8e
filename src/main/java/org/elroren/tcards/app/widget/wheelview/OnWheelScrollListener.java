package org.elroren.tcards.app.widget.wheelview;

/**
 * 滚轮滚动事件监听器。
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动
     * @param wheel 所属的滚轮
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚动结束
     * @param wheel 所属的滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
