package cn.gardario.ishuoshuo.widget.adapter;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * 获取子项数量
     * 
     * @return
     */
    public int getItemsCount();
    
    /**
     * 获取子项内容
     * 
     * @param index
     * @return
     */
    public String getItem(int index);
    
    /**
     * 获取子项最大展示长度
     * 
     * @return
     */
    public int getMaximumLength();
}
