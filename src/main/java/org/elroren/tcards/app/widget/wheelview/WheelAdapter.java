package org.elroren.tcards.app.widget.wheelview;

/**
 * WheelAdapter接口类，用于表示滚轮表示的内容结构
 */
public interface WheelAdapter {
    /**
     * 获取滚轮中项目的数目.
     * @return 滚轮中项目的数目
     */
    public int getItemsCount();

    /**
     * 通过滚轮移动中的一些索引获取项目
     * @param index 项目索引
     * @return 指定位置的项目.
     */
    public String getItem(int index);
    
    /**
     * 获取项目的最大长度
     * @return the maximum length of moveWheel items
     */
    public int getMaximumLength();
}
