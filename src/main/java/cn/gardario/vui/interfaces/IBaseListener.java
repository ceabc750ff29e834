/*
 * Listener with two no-argument callbacks, onInitDone and onDataDone, given to a controller
 * through IBaseControl.setListener.
 */
package cn.gardario.vui.interfaces;

public interface IBaseListener {
    public void onInitDone();

    public void onDataDone();
}
