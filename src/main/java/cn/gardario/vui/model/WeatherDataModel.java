/*
 * Asks a remote talk service about the weather. It turns a city and an optional date into a
 * Chinese question and sends that through one async task. searchWeather on the operate object
 * leads to searchYZSWeather, which builds the URL from WeatherPreference values passed through
 * PrivatePreference.DeEncrypt. It then blocks until the task ends or the timeout passes. init
 * prepares WeatherPreference and TimeoutPreference before notifying the base listener, and cancel
 * and release stop the task held in mWeatherTask.
 */
package cn.gardario.vui.model;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.preference.WeatherPreference;
import cn.gardario.pvr.sdk.URLBuilder;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IWeatherControl;
import cn.gardario.vui.interfaces.IWeatherListener;
import cn.gardario.vui.interfaces.IWeatherOperate;
import cn.gardario.vui.util.MathUtil;
import cn.gardario.vui.weather.operation.AsynWeatherTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 天气请求的数据
 */
public class WeatherDataModel implements IWeatherControl {
	public static final String TAG = "WeatherDataModel";
	
	private IBaseListener mListener = null;
	private AsynWeatherTask mWeatherTask = null;

	/**
	 * 初始化泛型数据
	 */
	public void init() {
		LogUtil.d(TAG, "weather startTime:" + MathUtil.getNowTime());
		// searchYZSWeather reads the key, secret and server values from WeatherPreference.
		WeatherPreference.init();
		TimeoutPreference.init();

		if (mListener != null) {
			mListener.onInitDone();
		}	
		LogUtil.d(TAG, "weather endTime:" + MathUtil.getNowTime());
	}

	/**
	 * 注册回调接口
	 */
	public void setListener(IBaseListener listener) {
		this.mListener = listener;
	}

	/**
	 * 内部命令实现类
	 */
	private IWeatherOperate mWeatherOperate = new IWeatherOperate() {
		@Override
		public void searchWeather(String city, String date, IWeatherListener l) {
			searchYZSWeather(city, date, l);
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
		return mWeatherOperate;
	}

	/**
	 * 注销，线程停止，清空资源
	 */
	public void release() {
		cancelAll();
		if (mWeatherTask != null) {
			mWeatherTask = null;
		}
	}

	/**
	 * 自定义yzs天气查询
	 * 
	 * @param city
	 * @param day
	 */
	private void searchYZSWeather(String city, String day, IWeatherListener l) {
		String str = "";
		// day must split on "-" into exactly three parts, so "A-B-C" becomes "A年B月C号". A null or
		// empty day, or any other number of parts, leaves the suffix empty, and the question names
		// only the city.
		if (day != null && !day.equals("")) {
			String[] startdate = day.split("-");
			if (startdate.length == 3) {
				str = startdate[0] + "年" + startdate[1] + "月" + startdate[2]
						+ "号";
			}
		}
		// A null city is joined into the question as the text "null".
		String talk = city + str + "的天气怎么样";
		URLBuilder uBuilder = new URLBuilder(
				PrivatePreference.DeEncrypt(WeatherPreference.APPKEY),
				PrivatePreference.DeEncrypt(WeatherPreference.SECRET), "");
		// The server address is set on the builder before getTalkUrl builds the URL from it.
		uBuilder.setDomain(PrivatePreference.DeEncrypt(WeatherPreference.SERVERURL));
		String url = uBuilder.getTalkUrl("1.0", talk, "WEATHER", "1.0", "");
		mWeatherTask = new AsynWeatherTask();
		mWeatherTask.setListener(l);
		try {
			// Blocks the caller for up to ASYNCTIMEOUT milliseconds. Interrupts and task failures
			// are only printed, and the listener gets no call from here.
			mWeatherTask.execute(url).get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			//超时
			e.printStackTrace();
			// The late result is dropped, so the listener hears only this null.
			mWeatherTask.cancel(true);
			if(l != null) {
				l.onWeatherResult(null);
			}
		}
	}
	
	/**
	 * 取消所有任务
	 */
	private void cancelAll() {
		// Null before the first search and after release, so cancel then does nothing.
		if (mWeatherTask != null) {
			mWeatherTask.cancel(true);
		}
	}

}
