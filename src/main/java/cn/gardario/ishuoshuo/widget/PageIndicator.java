/*
 * Contract for an indicator bound to a ViewPager that listens to page changes itself and can pass
 * them to another listener.
 */
package cn.gardario.ishuoshuo.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {    
	 public void setViewPager(ViewPager view);   
	 public void setViewPager(ViewPager view, int initialPosition);    
	 public void notifyDataSetChanged();    
	 public void setCurrentItem(int item);
	 public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
