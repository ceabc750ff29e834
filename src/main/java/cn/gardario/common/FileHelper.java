/*
 * Each write opens the file, writes everything and closes it again, after making any missing
 * parent folders. Text is encoded as UTF-8, and null text or data writes zero bytes, which with
 * append false empties the file. Failures are logged and reported as false.
 */
package cn.gardario.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.gardario.common.util.LogUtil;

/**
 * Writes text or bytes to one file, creating its folders.
 */
public class FileHelper {
	private static final String TAG = "FileHelper";

	private String mPath;

	public FileHelper(String path) {
		this.mPath = path;
	}

	public boolean writeToFile(String text, boolean append) {
		try {
			return writeToFile(text == null ? new byte[0] : text.getBytes("UTF-8"), append);
		} catch (IOException e) {
			LogUtil.printStackTrace(e);
			return false;
		}
	}

	public boolean writeToFile(byte[] data, boolean append) {
		File file = new File(mPath);
		// The absolute form gives a relative path like "a.txt" a parent folder.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(data == null ? new byte[0] : data);
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "writeToFile " + mPath + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.printStackTrace(e);
				}
			}
		}
	}
}
