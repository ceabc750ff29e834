/*
 * Stock lookup by a code string, answered through an IStockListener; cancel is also offered.
 */
package cn.gardario.vui.interfaces;

public interface IStockOperate extends IBaseOperate {
    void searchStock(String stockcode, IStockListener listener);

    public void cancel();
}
