/*
 * Stock-module controller that adds nothing beyond the base controller contract.
 */
package cn.gardario.vui.interfaces;

public interface IStockControl extends IBaseControl {
}
