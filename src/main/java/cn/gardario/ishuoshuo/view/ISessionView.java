/*
 * Contract for session views: temporary flag and a release hook.
 */
package cn.gardario.ishuoshuo.view;

public interface ISessionView {

	public boolean isTemporary();

	public void release();
}
