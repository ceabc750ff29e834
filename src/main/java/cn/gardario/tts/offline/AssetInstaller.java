/*
 * Copies bundled text-to-speech data from the app's assets into a model directory under appPath:
 * the asset dmf32e.dat goes to model/, and each entry listed in the asset folder en goes to
 * model/en/. The main file is rewritten on every call, while copyEnAsset leaves an English file
 * that is already on disk. A failure in the main copy is only printed, and installation still goes
 * on to the English files.
 */
package cn.gardario.tts.offline;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetInstaller {
	public static final String TAG = "TTSUtils";

	public static void installAssets(Context context, String appPath) {
		String modelPath = appPath + "/model/";
		String outputFileName = modelPath + "dmf32e.dat";
		String enPath = modelPath + "/en/";
		File modelDir = new File(modelPath);
		File enDir = new File(enPath);
		// mkdirs creates the whole chain for model/ first, so the single-level mkdir for en/ has
		// an existing parent.
		modelDir.mkdirs();
		enDir.mkdir();

	        AssetManager am = context.getAssets();

	        File file = new File(outputFileName);
	        FileOutputStream fos = null;
	
	        InputStream is = null;
	        try {
	            is = am.open("dmf32e.dat");
	            fos = new FileOutputStream(file);
	            // Copies in 10 KB chunks until read returns -1; the FileOutputStream truncates any
	            // earlier copy of the file.
	            byte[] buff = new byte[10240];
	            int len = 0;
	            while ((len = is.read(buff, 0, buff.length)) != -1) {
	                fos.write(buff, 0, len);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                }
	            }
	            if (fos != null) {
	                try {
	                    fos.close();
	                } catch (IOException e) {
	                }
	            }
	        }
	        
        try {
            // am.list gives the names directly under the en asset folder; each is copied to the
            // same name under enPath.
            String[] resList = am.list("en");
	        for (int i = 0; i < resList.length; i++){    	
	        	String res = resList[i];
	        	String targetRes = enPath + res;
	        	copyEnAsset(context, res, targetRes);
	        }
        }
        catch (IOException e){
        	e.printStackTrace();
        }   
	}
	    
    /**
     * Skips any target that already exists, whatever its content. IO errors propagate to the
     * caller; the streams are closed and a part copy is deleted, so a later call copies again.
     */
    public static void copyEnAsset(Context context, String res, String targetRes) throws IOException {
        if (new File(targetRes).exists()) {
            return;
        }
            
        // The target is opened before the asset, so a missing asset leaves an empty file that the
        // catch block then deletes.
        OutputStream output = new FileOutputStream(targetRes);
        byte[] buffer = new byte[1024];
        InputStream input = null;
        try {
            input = context.getAssets().open("en/" + res);
            int read = -1;
            while((read = input.read(buffer)) != -1){
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (IOException e) {
            new File(targetRes).delete();
            throw e;
        } finally {
            if (input != null) {
                input.close();
            }
            output.close();
        }
    }      
    
    /**
     * Joins the listed assets under dmf/ into one target file in the order of resList, and does
     * nothing if the target already exists.
     */
    @SuppressWarnings("unused")
    private static void copyDmfAssets(Context context, String[] resList, String targetRes) throws IOException {
        if (new File(targetRes).exists()) {
            return;
        }
            
        OutputStream output = new FileOutputStream(targetRes);
        byte[] buffer = new byte[1024];
        for (int i = 0; i < resList.length; i++) {
	        InputStream input = context.getAssets().open("dmf/" + resList[i]);
	        int read = -1;
	        while((read = input.read(buffer)) != -1){
	            output.write(buffer, 0, read);
	        }
	        output.flush();
	        input.close();   	
        }
        
        output.close();
    } 
}
