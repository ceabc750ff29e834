/*
 * Weather lookup by city and area, answered through an IWeatherListener; cancel is offered too.
 */
package cn.gardario.vui.interfaces;

public interface IWeatherOperate extends IBaseOperate {
    void searchWeather(String city, String area, IWeatherListener listener);

    public void cancel();
}
