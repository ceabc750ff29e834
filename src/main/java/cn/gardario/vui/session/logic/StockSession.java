/*
 * Handles a stock query across two steps. putMode turns a STOCK mode into a WAITING message shown
 * to the user, then hands the stock id and the listener to the IStockOperate. The listener's
 * callback later sends one SESSION_END message built from the result, or an apology when the
 * result is null, and releases the session. stockName set in putMode is read again by that
 * callback, and setIStockOperate must be called before putMode or release.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.interfaces.IStockListener;
import cn.gardario.vui.interfaces.IStockOperate;
import cn.gardario.vui.modes.StockInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.StockMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import org.json.JSONObject;

public class StockSession extends BaseSession {
	public final static String TAG = "StockSession";

	/**
	 * isSupported compares the incoming domain with each entry exactly, so matching is
	 * case-sensitive.
	 */
	private static final String[] SUPPORT_DOMIAN = { "STOCK" };
	private String stockId;
	private String stockName;
	private IStockOperate mStockOperate;
	/**
	 * The callback passed to searchStock. Whatever result arrives ends the session, because it
	 * outputs a SESSION_END message and then calls release, which also cancels the stock
	 * operation.
	 */
	private IStockListener stockListener = new IStockListener() {
		@Override
		public void onStockResult(StockInfo stockInfo) {
			BaseOutMode outMode = new BaseOutMode();
			outMode.domain = "SESSION_END";
			outMode.type = "STOCK_SHOW";
			outMode.origin_type = "STOCK";
			// A null result is treated as a failed lookup and reported using the stock name saved
			// by putMode.
			if (stockInfo == null) {
				outMode.data = getErrorStockInfo();
			} else {
				outMode.data = getStockInfo(stockInfo);
			}

			outputProtocal(outMode.toString());
			release();
		}

	};

	@Override
	public void putMode(BaseInMode mInMode) {
		if (mInMode.domain.equals("STOCK")) {
			StockMode stockMode = (StockMode) mInMode;
			stockId = String.valueOf(stockMode.stockId);
			WaitingMode mWaitingOutMode = new WaitingMode();
			mWaitingOutMode.domain = "SESSION_SHOW";
			mWaitingOutMode.type = "WAITING";
			mWaitingOutMode.origin_type = "STOCK";
			stockName = stockMode.stockName;
			mWaitingOutMode.answer = "正在帮你搜索" + stockName + "的股票";
			// The waiting message goes out before the search is started, so it always precedes the
			// listener's result message.
			outputProtocal(mWaitingOutMode.toString());
			mStockOperate.searchStock(stockId, stockListener);
		}
	}

	public void setIStockOperate(IStockOperate iStockOperate) {
		this.mStockOperate = iStockOperate;
	}

	private String getErrorStockInfo() {
		JSONObject jsonObj = new JSONObject();
		putJSONObjectData(jsonObj, "answer", "暂时没有查询到" + stockName + "的信息");
		return jsonObj.toString();
	}

	/**
	 * Builds a JSON string holding a spoken answer and a result object with the quote fields.
	 * changeAmount is the only numeric field and is stored as its string form.
	 */
	private String getStockInfo(StockInfo stockInfo) {
		String imageUrl = stockInfo.getChartImgUrl();
		String name = stockInfo.getName();
		String code = stockInfo.getCode();
		String currentPrice = stockInfo.getCurrentPrice();
		double changeAmount = stockInfo.getChangeAmount();
		String changeRate = stockInfo.getChangeRate();
		String turnOver = stockInfo.getTurnover();
		String highestPrice = stockInfo.getHighestPrice();
		String lowestPrice = stockInfo.getLowestPrice();
		String updateTime = stockInfo.getUpdateTime();
		String yesterdayClosePrice = stockInfo.getYesterdayClosingPrice();
		String todayOpenPrice = stockInfo.getTodayOpeningPrice();

		JSONObject jsonObj = new JSONObject();
		putJSONObjectData(jsonObj, "imageUrl", imageUrl);
		putJSONObjectData(jsonObj, "name", name);
		putJSONObjectData(jsonObj, "code", code);
		putJSONObjectData(jsonObj, "currentPrice", currentPrice);
		putJSONObjectData(jsonObj, "changeAmount",
				String.valueOf(changeAmount));
		putJSONObjectData(jsonObj, "changeRate", changeRate);
		putJSONObjectData(jsonObj, "turnOver", turnOver);
		putJSONObjectData(jsonObj, "highestPrice", highestPrice);
		putJSONObjectData(jsonObj, "lowestPrice", lowestPrice);
		putJSONObjectData(jsonObj, "updateTime", updateTime);
		putJSONObjectData(jsonObj, "yesterdayClosePrice", yesterdayClosePrice);
		putJSONObjectData(jsonObj, "todayOpenPrice", todayOpenPrice);

		// The sign of changeAmount picks the wording. For -0.3 with a rate of "-1.2%", the text
		// reports a fall of 0.3 at a rate of 1.2%, with the minus removed from both values. At
		// exactly zero only the price clause, ending in its comma, is kept.
		String answerText = name + "当前的股价是" + currentPrice + "元，";
		if (changeAmount > 0) {
			answerText = answerText + "上涨" + changeAmount + "元";
			answerText = answerText + "， 涨幅为" + changeRate;
		} else if (changeAmount < 0) {
			answerText = answerText + "下跌" + (-changeAmount) + "元";
			answerText = answerText + "， 跌幅为" + changeRate.replace("-", "");
		}

		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", answerText);
		putJSONObjectData(json, "result", jsonObj);
		return json.toString();
	}

	/**
	 * Cancels any pending search after the base cleanup. mStockOperate is dereferenced here, so it
	 * must already have been set.
	 */
	@Override
	public void release() {
		super.release();
		mStockOperate.cancel();
	}

	@Override
	public String getDomain() {
		return TAG;
	}

	@Override
	public boolean isSupported(BaseInMode mInMode) {
		boolean supported = false;
		String domain = mInMode.domain;
		for (String mSupportDomain : SUPPORT_DOMIAN) {
			if (domain.equals(mSupportDomain)) {
				supported = true;
				break;
			}
		}
		return supported;
	}
}
