/*
 * Fetches a quote page for one stock code on a background thread and turns it into a StockInfo by
 * string scanning. doInBackground formats the URL from params[0], fetches it through
 * DefaultHttpRequest and parses it. Any exception in the fetch or the parse yields null.
 * onPostExecute runs on the UI thread and passes the result, null included, to the listener set
 * through setListener, unless the task was cancelled.
 */
package cn.gardario.vui.stock.operation;

import android.os.AsyncTask;

import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.vui.interfaces.IStockListener;
import cn.gardario.vui.modes.StockInfo;

public class AsynStockTask extends AsyncTask<String, Integer, StockInfo>
{
    private IStockListener mListener = null;
    
    // String: code StockInfo: stock info
    @Override
    protected StockInfo doInBackground(String... params)
    {
        if (params != null && params.length > 0)
        {
            String requestUrl = getRequestUrl(params[0]);
            try
            {
                String html = DefaultHttpRequest.getHttpResponse(requestUrl, "GET", 30000);
                // A parse failure, such as a missing label or a non-numeric change amount, is
                // caught below, and the task then returns null.
                return parseStockInfo(params[0], html);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(StockInfo result)
    {
        super.onPostExecute(result);
        // A cancelled task reports nothing, not even null.
        if (null != mListener && !isCancelled())
        {
            mListener.onStockResult(result);
        }
    }
    
    /**
     * Each field is located by a fixed label in the page and cut out up to a terminator; the order
     * of fields does not matter, because each label search starts again from the beginning of the
     * page.
     */
    private StockInfo parseStockInfo(String code, String html)
    {
        StockInfo stockInfo = new StockInfo();
        String msgDivTag = "<div class=\"msg\">";
        String imgStartTag = "<img";
        String imgSrcTag = "src=\"";
        int index = html.indexOf(msgDivTag);
        // The image is searched for only after the msg div, so the first src after that div gives
        // the chart URL; for example, `<div class="msg"><img src="a.png">` gives "a.png".
        int imgStartIndex = html.indexOf(imgStartTag, index);
        imgStartIndex = html.indexOf(imgSrcTag, imgStartIndex) + imgSrcTag.length();
        int imgEndIndex = html.indexOf("\"", imgStartIndex);
        String imgResult = html.substring(imgStartIndex, imgEndIndex);
        stockInfo.setChartImgUrl(imgResult);
        stockInfo.setCode(code);
        String stockname="<title>";
        // The name is the title text up to the first '-'; for example, "<title>ABC-quote" gives
        // "ABC".
        int namea=html.indexOf(stockname)+stockname.length();
        int end=html.indexOf("-", namea);
        String name=html.substring(namea, end);
        stockInfo.setName(name);
        String dqj="当前价:";
        String dqjspan="\">";
        // Current price, change amount and change rate skip past the first `">` after the label,
        // then take the text up to the next '<'; for example, `label<span class="up">12.30</span>`
        // gives "12.30".
        int dqja=html.indexOf(dqj);
        int dqjstart=html.indexOf(dqjspan,dqja)+dqjspan.length();
        int dqjend=html.indexOf("<",dqjstart);
        String dqjb=html.substring(dqjstart, dqjend);
        stockInfo.setCurrentPrice(dqjb);
        
        String zde="涨跌额:";
        String zdespan="\">";
        int zdea=html.indexOf(zde);
        int zdestart=html.indexOf(zdespan,zdea)+zdespan.length();
        int zdeend=html.indexOf("<",zdestart);
        String zdeb=html.substring(zdestart, zdeend);
        // Only the change amount is converted to a number, so a non-numeric value here makes the
        // whole result null.
        stockInfo.setChangeAmount(Double.parseDouble(zdeb));
        
        
        String zdf="涨跌幅:";
        String zdfspan="\">";
        int zdfa=html.indexOf(zdf);
        int zdfstart=html.indexOf(zdfspan,zdfa)+zdfspan.length();
        int zdfend=html.indexOf("<",zdfstart);
        String zdfb=html.substring(zdfstart, zdfend);
        stockInfo.setChangeRate(zdfb);
        
        String hsl="换手率:";
        // The later fields follow the label directly, with no tag to skip.
        int hslstart=html.indexOf(hsl)+hsl.length();
        int hslend=html.indexOf("<br/>", hslstart);
        String hslb=html.substring(hslstart, hslend);
        stockInfo.setTurnover(hslb);
        
        String zgj="最高价:";
        int zgja=html.indexOf(zgj)+zgj.length();
        // The highest price ends at a space and the lowest price at `<br/>`, so text such as
        // "...:12.50 ...:11.90<br/>" yields "12.50" and "11.90"; the closing and opening prices
        // below use the same pairing.
        int zgjend=html.indexOf(" ", zgja);
        String zgjb=html.substring(zgja, zgjend);
        stockInfo.setHighestPrice(zgjb);
        
        String zdj="最低价:";
        int zdja=html.indexOf(zdj)+zdj.length();
        int zdjend=html.indexOf("<br/>", zdja);
        String zdjb=html.substring(zdja, zdjend);
        stockInfo.setLowestPrice(zdjb);
        
        
        String zsp="昨收盘:";
        int zspa=html.indexOf(zsp)+zsp.length();
        int zspend=html.indexOf(" ", zspa);
        String zspb=html.substring(zspa, zspend);
        stockInfo.setYesterdayClosingPrice(zspb);
        
        String jkp="今开盘:";
        int jkpa=html.indexOf(jkp)+jkp.length();
        int jkpend=html.indexOf("<br/>", jkpa);
        String jkpb=html.substring(jkpa, jkpend);
        stockInfo.setTodayOpeningPrice(jkpb);
        
        String update="更新时间:";
        int updatea=html.indexOf(update)+update.length();
        int updateend=html.indexOf("<br/>", updatea);
        String updateb=html.substring(updatea, updateend);
        stockInfo.setUpdateTime(updateb);
        
        return stockInfo;
    }
    
    /**
     * %1$s is replaced by the code as given, without URL encoding.
     */
    private static final String REQUEST_URL = "http://stock1.sina.cn/prog/wapsite/stock/v2/daily.php?code=%1$s&vt=4";
    
    private String getRequestUrl(String code)
    {
        return String.format(REQUEST_URL, code);
    }
    
    public void setListener(IStockListener l)
    {
        mListener = l;
    }
}
