/*
 * Callback receiving a weather result as a plain String.
 */
package cn.gardario.vui.interfaces;

public interface IWeatherListener {
    void onWeatherResult(String weather);
}
