/*
 * Callback receiving one StockInfo result for a stock lookup.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.StockInfo;

public interface IStockListener {
    void onStockResult(StockInfo stock);
}
