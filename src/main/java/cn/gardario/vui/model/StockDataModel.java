/*
 * Looks up stock quotes through one async task per request and reports them to the caller's
 * listener. The operate object from getOperateInterface sends searchStock to searchSinaStock. That
 * method keeps the task in mStockTask so cancel and release can stop it. init sets up timeouts,
 * then notifies the registered base listener.
 */
package cn.gardario.vui.model;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IStockControl;
import cn.gardario.vui.interfaces.IStockListener;
import cn.gardario.vui.interfaces.IStockOperate;
import cn.gardario.vui.stock.operation.AsynStockTask;
import cn.gardario.vui.util.MathUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 股票请求的数据
 */
public class StockDataModel implements IStockControl {
	public static final String TAG = "StockDataModel";
	
	private IBaseListener mListener = null;
	private AsynStockTask mStockTask = null;
	
	/**
	 * 初始化泛型数据
	 */
	public void init() {
		LogUtil.d(TAG, "stock startTime:" + MathUtil.getNowTime());
		
		TimeoutPreference.init();

		if (mListener != null) {
			mListener.onInitDone();
		}	
		LogUtil.d(TAG, "stock startTime:" + MathUtil.getNowTime());
	}

	/**
	 * 注册回调接口
	 */
	public void setListener(IBaseListener l) {
		mListener = l;
	}
	
	/**
	 * 内部命令实现类
	 */
	private IStockOperate mStockOperate = new IStockOperate() {
		@Override
		public void searchStock(String stockCodes, IStockListener l) {
			searchSinaStock(stockCodes, l);
		}

		@Override
		public void cancel() {
			cancelAll();
		}
	};
	
	/**
	 * 获取内部命令接口
	 */
	public IBaseOperate getOperateInterface() {
		return mStockOperate;
	}

	/**
	 * 注销，线程停止，清空资源
	 */
	public void release() {
		// Cancels first, then drops the reference, so a later cancel does nothing.
		cancelAll();
		
		if(mStockTask != null) {
			mStockTask = null;
		}
	}
	
	/**
	 * 新浪股票查询
	 * 
	 * @param stockCodes
	 */
	private void searchSinaStock(String stockCodes, IStockListener l) {
		mStockTask = new AsynStockTask();
		// The listener is attached before execute, so the task holds it from the start.
		mStockTask.setListener(l);
		try {
			// Blocks the caller for up to ASYNCTIMEOUT milliseconds. Interrupts and task failures
			// are only printed, with no listener call here.
			mStockTask.execute(stockCodes).get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			//超时
			// The late result is dropped, so the listener hears only this null.
			mStockTask.cancel(true);
			if(l != null) {
				l.onStockResult(null);
			}
		}
	}
	
	/**
	 * 取消所有任务
	 */
	private void cancelAll() {
		// Null before the first search and after release.
		if (mStockTask != null) {
			mStockTask.cancel(true);
		}
	}
}
