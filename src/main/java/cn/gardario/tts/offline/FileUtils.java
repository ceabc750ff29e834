/*
 * Small file helpers for creating a file's parent directories, checking external storage, copying
 * streams and files, and finding the external storage root. copyFile opens both files and hands
 * them to copyStream, which closes them.
 */
package cn.gardario.tts.offline;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
	public static void ensureParentDir(String fileName) {
		if (fileName == null)
			return;
		// Only '/' is searched for; a bare name such as "a.dat" has no parent to create.
		int index = fileName.lastIndexOf('/');
		if (index < 0)
			return;
		String path = fileName.substring(0, index);
		File dir = new File(path);
		dir.mkdirs();
	}

	public static boolean isExternalStorageMounted() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	public static boolean copyStream(InputStream input, OutputStream output) {
		if (input == null || output == null)
			return false;
		
		byte[] data = new byte[1024];
		int count = 0;
		boolean result = true;
		try {
			// The loop ends when read returns -1 or 0.
			while ((count = input.read(data)) > 0) {
				output.write(data, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			// Both streams are closed even after a copy error, and any close failure turns the
			// result to false.
			try {
				output.close();
				input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	public static boolean copyFile(String fromFileName, String toFileName, boolean override) {
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);
		boolean result = false;
		// Copies only when the source is a regular file and the target is not a directory,
		// otherwise returns false; the target is opened without append, so old content is
		// replaced.
		if (fromFile.isFile() && !toFile.isDirectory()) {
			try {
				toFile.getParentFile().mkdirs();
				FileInputStream input = new FileInputStream(fromFile);
				FileOutputStream output = new FileOutputStream(toFile, false);

				result = copyStream(input, output);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	public static String getExternalStorageRoot() {
		String root = Environment.getExternalStorageDirectory().getPath();
		// A separator is appended only when missing, so "/sdcard" becomes "/sdcard/".
		if (root == null)
			return root;
		else if (root.endsWith(File.separator))
			return root;
		else
			return root + File.separator;
	}
}
