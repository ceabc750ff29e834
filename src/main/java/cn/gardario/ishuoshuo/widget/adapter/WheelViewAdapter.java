package cn.gardario.ishuoshuo.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * 获取子项数量
     * 
     * @return
     */
    public int getItemsCount();
    
    /**
     * 获取子项视图
     * 
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取空白子项视图
     * 
     * @param convertView
     * @param parent
     * @return
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册数据更新监听器
     * 
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册数据更新监听器
     * 
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
