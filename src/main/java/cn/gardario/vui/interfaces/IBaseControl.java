/*
 * Common controller contract: exposes its operate object, takes a listener, and has init and
 * release steps.
 */
package cn.gardario.vui.interfaces;

public interface IBaseControl {
    public IBaseOperate getOperateInterface();

    public void setListener(IBaseListener listener);

    public void init();

    public void release();
}
