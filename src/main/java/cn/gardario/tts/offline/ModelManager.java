/*
 * Makes sure each model file in models is present under modelRoot/model/ with the expected MD5,
 * copying it from the app's assets when it is missing or differs. initModels walks the list in
 * order and returns false at the first file that cannot be put in place.
 */
package cn.gardario.tts.offline;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModelManager {
	/**
	 * Each entry pairs an asset name, used both as asset path and file name, with its expected hex
	 * MD5.
	 */
	private final String models[][] = {{"dmf32e.dat", "5a9a36911aebb08018efb6f6cadc3e95"}};
	private static ModelManager instance;
	
	public static ModelManager getInstance() {
		if (instance == null)
			instance = new ModelManager();
		return instance;
	}
	
	private boolean copyAsset(Context context, String assetName, File file) {
		InputStream input = null;
		OutputStream output = null;
		try {
			FileUtils.ensureParentDir(file.getAbsolutePath());
			input = context.getAssets().open(assetName);
			output = new FileOutputStream(file);
			byte[] buf = new byte[10240];
			int read = 0;
			while ( (read = input.read(buf, 0, 10240)) != -1) {
			  output.write(buf, 0, read);
			}
			
			// Closing inside the try lets a failed close reach the catch and return false; input
			// is nulled so the finally block skips it.
			input.close();
			input = null;
			output.close();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
				}
			}
		}
		
		return false;
	}

	// Keeps an existing model whose digest matches, otherwise copies it from the assets.
	private boolean ensureModel(Context context, String path, String model, String digest) {
		File file = new File(path + model);
		if (file.exists() && Md5Utils.verifyMd5(digest, file))
			return true;
		
		return copyAsset(context, model, file);
	}
	
	public boolean initModels(Context context, String modelRoot) {
		String path = modelRoot + "model" + File.separator;
		for (int i = 0; i < models.length; i++) {
			String model = models[i][0];
			String digest = models[i][1];
			if (!ensureModel(context, path, model, digest)) {
				TTSLog.error("ModelData initModel error:" + model);
				return false;
			}
		}
		
		return true;
	}
}
