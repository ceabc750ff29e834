/*
 * Empty marker interface; the module operate interfaces extend it, and
 * IBaseControl.getOperateInterface returns it.
 */
package cn.gardario.vui.interfaces;

public interface IBaseOperate {

}
