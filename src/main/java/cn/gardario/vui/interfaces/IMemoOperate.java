/*
 * Single memo write operation: inserts a MemoInfo and returns a long result; the reads and edits
 * are on IMemoControl.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.MemoInfo;

public interface IMemoOperate extends IBaseOperate {
    public long insertMemo(MemoInfo info);
}
