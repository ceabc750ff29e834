/*
 * Callback pair for a dialog's confirm and cancel outcomes.
 */
package cn.gardario.ishuoshuo.view;

public interface OnDialogListener {
	public void onOK();

	public void onCancel();
}
