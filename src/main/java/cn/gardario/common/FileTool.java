/*
 * Static helpers that check external storage and copy bytes between files and streams. They report
 * success as a boolean instead of throwing. Each copy loop moves data in 1024-byte chunks until
 * read returns zero or less. The stream overloads close the streams they are given. Before writing
 * to a File destination, isPathValid creates any missing parent directories.
 */
package cn.gardario.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {
	public static final String TAG = "FileUtil";

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Both paths must already name existing regular files, or nothing is copied and false is
	 * returned. The destination is truncated, and the stream overload closes both streams.
	 */
	public static boolean copyFile(String strSrc, String strDest,
			boolean isCover) {
		boolean bRet = true;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		File srcFileFrom = new File(strSrc);
		File srcFileTo = new File(strDest);

		if (srcFileFrom.isFile() && srcFileTo.isFile()) {
			try {
				srcFileTo.getParentFile().mkdirs();
				fosfrom = new FileInputStream(srcFileFrom);
				fosto = new FileOutputStream(srcFileTo, false);
				bRet = FileTool.copyFile(fosfrom, fosto);
			} catch (FileNotFoundException e) {
				bRet = false;
				e.printStackTrace();
			} catch (Exception e) {
				bRet = false;
				e.printStackTrace();
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns false at once if either stream is null. Both streams are closed in the finally
	 * block, so callers must not reuse them. A failure while closing also makes the result false.
	 */
	public static boolean copyFile(InputStream in, OutputStream out) {
		boolean ret = true;
		if (in == null || out == null) {
			ret = false;
		} else {
			byte[] bt = new byte[1024];
			try {
				int c;
				while ((c = in.read(bt)) > 0) {
					out.write(bt, 0, c);
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			} finally {
				try {
					out.close();
					in.close();
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Copies only when source is a regular file and the destination's parent directories exist or
	 * can be created. The destination is overwritten, not appended to.
	 */
	public static boolean copyFile(File source, File dest, boolean isCover) {
		boolean ret = true;
		FileInputStream in = null;
		FileOutputStream out = null;
		if (source.isFile() && isPathValid(dest.getAbsolutePath())) {
			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(dest, false);
				byte[] bt = new byte[1024];
				int c;
				while ((c = in.read(bt)) > 0) {
					out.write(bt, 0, c);
				}
			} catch (FileNotFoundException e) {
				ret = false;
				e.printStackTrace();
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}

			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Takes ownership of in: it is closed before returning, even when opening the destination
	 * fails.
	 */
	public static boolean copyFile(InputStream in, File dest) {

		boolean ret = true;
		FileOutputStream out = null;
		if (in == null || !isPathValid(dest.getAbsolutePath())) {
			ret = false;
		} else {
			try {
				out = new FileOutputStream(dest, false);
				byte[] bt = new byte[1024];
				int c;
				while ((c = in.read(bt)) > 0) {
					out.write(bt, 0, c);
				}
			} catch (FileNotFoundException e) {
				ret = false;
				e.printStackTrace();
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
					in.close();
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Walks each prefix of path that ends in '/' and creates any missing directory one level at a
	 * time. For "/a/b/c.txt" it handles "/a/" and then "/a/b/", and never creates c.txt itself.
	 * The result is true if the last prefix existed or was made, and false on the first mkdir
	 * failure. It is also false when no prefix is handled, as for "abc" or "/abc".
	 */
	public static boolean isPathValid(String path) {
		boolean bRet = false;
		if (path == null) {
			bRet = false;
		} else {
			int poff = path.indexOf('/') + 1;
			if (poff < 0) {
				bRet = false;
			} else {
				while (poff < path.length()) {
					poff = path.indexOf('/', poff);
					if (poff < 0) {
						break;
					}

					poff++;
					String s = path.substring(0, poff);
					File f = new File(s);

					if (f.exists()) {
						bRet = true;
					} else {
						if (!f.mkdir()) {
							bRet = false;
							break;
						} else {
							bRet = true;
						}
					}
				}
			}
		}
		return bRet;
	}	
}
