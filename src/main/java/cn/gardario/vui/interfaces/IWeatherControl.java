/*
 * Weather-module controller adding nothing beyond the base controller contract.
 */
package cn.gardario.vui.interfaces;

public interface IWeatherControl extends IBaseControl {

}
