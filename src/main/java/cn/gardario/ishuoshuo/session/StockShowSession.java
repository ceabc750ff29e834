/*
 * Shows a stock quote card and speaks the answer. putProtocol speaks first, then, when the reply
 * has a result, fills the card's text fields from result keys, picks a trend arrow and adds the
 * card. The chart is downloaded by an AsyncTask and set into mChartImageView when it arrives.
 * release cancels that task and clears the image view reference, so a late result draws nothing.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stock quote: result {imageUrl, name, code, currentPrice, changeAmount, changeRate, highestPrice,
 * lowestPrice, yesterdayClosePrice, todayOpenPrice, ...}. The chart at imageUrl is loaded in the
 * background. A reply with only an answer shows just the answer.
 */
public class StockShowSession extends CommBaseSession {
	private ImageView mChartImageView = null;
	/**
	 * Held only so that release can cancel the download.
	 */
	private AsyncTask<String, Void, Bitmap> mChartTask = null;

	public StockShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		if (mResultObject == null) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.stock_content_view, null);
		setText(view, R.id.textViewStockName, "name");
		setText(view, R.id.textViewStockCode, "code");
		setText(view, R.id.textViewStockCurrentPrice, "currentPrice");
		setText(view, R.id.textViewStockChangeAmount, "changeAmount");
		setText(view, R.id.textViewStockChangeRate, "changeRate");
		setText(view, R.id.textViewStockTodayOpeningPrice, "todayOpenPrice");
		setText(view, R.id.textViewStockYesterdayClosingPrice, "yesterdayClosePrice");
		setText(view, R.id.textViewStockHighestPrice, "highestPrice");
		setText(view, R.id.textViewStockLowestPrice, "lowestPrice");
		// The trend comes from the sign in the text: "-0.35" picks the down arrow, while "0.35" or
		// "0.00" pick the up arrow.
		boolean down = getJsonValue(mResultObject, "changeAmount").startsWith("-");
		((ImageView) view.findViewById(R.id.imgViewStockTrend))
				.setImageResource(down ? R.drawable.ic_stock_trend_down : R.drawable.ic_stock_trend_up);
		mChartImageView = (ImageView) view.findViewById(R.id.imgViewStockChart);
		addSessionView(view);

		String imageUrl = getJsonValue(mResultObject, "imageUrl");
		if (!imageUrl.equals("")) {
			// Started only for a non-empty imageUrl; without one the chart view keeps whatever the
			// layout gives it.
			mChartTask = new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					try {
						InputStream in = new URL(params[0]).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						return bitmap;
					} catch (Exception e) {
						LogUtil.e(TAG, "stock chart: " + e);
						// Any failure, network or decode, yields null, which onPostExecute
						// ignores.
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// mChartImageView is null once release has run, so a chart arriving after
					// release is dropped.
					if (bitmap != null && mChartImageView != null) {
						mChartImageView.setImageBitmap(bitmap);
					}
				}
			}.execute(imageUrl);
		}
	}

	/**
	 * Copies result[key] as text into the TextView with that id in the inflated card.
	 */
	private void setText(View view, int id, String key) {
		((TextView) view.findViewById(id)).setText(getJsonValue(mResultObject, key));
	}

	@Override
	public void release() {
		super.release();
		if (mChartTask != null) {
			mChartTask.cancel(true);
			mChartTask = null;
		}
		mChartImageView = null;
	}
}
