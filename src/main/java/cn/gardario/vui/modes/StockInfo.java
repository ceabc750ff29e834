/*
 * Mutable bean for one stock quote. Prices, rate, turnover and update time are kept as strings, so
 * this class does no parsing, rounding or formatting of them. ChangeAmount is the only numeric
 * field.
 */
package cn.gardario.vui.modes;

public class StockInfo {
	/**
	 * A URL string for a chart image; nothing here fetches or validates it.
	 */
	private String ChartImgUrl;
	private String Code;
	private String Name;
	private String CurrentPrice;
	/**
	 * Reads 0.0 when never set, which cannot be told apart from a real zero change.
	 */
	private double ChangeAmount;
	/**
	 * Kept as a string beside the numeric ChangeAmount; the two are never cross-checked.
	 */
	private String ChangeRate;
	private String Turnover;
	private String HighestPrice;
	private String LowestPrice;
	private String YesterdayClosingPrice;
	private String TodayOpeningPrice;
	/**
	 * Free-form string; no date parsing happens here.
	 */
	private String UpdateTime;

	public String getChartImgUrl() {
		return ChartImgUrl;
	}

	public void setChartImgUrl(String chartImgUrl) {
		ChartImgUrl = chartImgUrl;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCurrentPrice() {
		return CurrentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		CurrentPrice = currentPrice;
	}

	public double getChangeAmount() {
		return ChangeAmount;
	}

	public void setChangeAmount(double changeAmount) {
		ChangeAmount = changeAmount;
	}

	public String getChangeRate() {
		return ChangeRate;
	}

	public void setChangeRate(String changeRate) {
		ChangeRate = changeRate;
	}

	public String getTurnover() {
		return Turnover;
	}

	public void setTurnover(String turnover) {
		Turnover = turnover;
	}

	public String getHighestPrice() {
		return HighestPrice;
	}

	public void setHighestPrice(String highestPrice) {
		HighestPrice = highestPrice;
	}

	public String getLowestPrice() {
		return LowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		LowestPrice = lowestPrice;
	}

	public String getYesterdayClosingPrice() {
		return YesterdayClosingPrice;
	}

	public void setYesterdayClosingPrice(String yesterdayClosingPrice) {
		YesterdayClosingPrice = yesterdayClosingPrice;
	}

	public String getTodayOpeningPrice() {
		return TodayOpeningPrice;
	}

	public void setTodayOpeningPrice(String todayOpeningPrice) {
		TodayOpeningPrice = todayOpeningPrice;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
}
