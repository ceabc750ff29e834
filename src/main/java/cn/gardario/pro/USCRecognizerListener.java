package cn.gardario.pro;

import cn.gardario.common.USCError;

import java.util.List;

/**
 * Callbacks for USCRecognizer. onResult may arrive more than once, and isLast marks the final
 * piece. onRecordingStop carries buffers only when recording data was enabled.
 */
public interface USCRecognizerListener {

	/**
	 * Recording recording before start of the callback
	 */
	void onRecognizerStart();

	/**
	 * Recording callback with the saved buffers
	 */
	void onRecordingStop(List<byte[]> list);

	/**
	 * Recognition result callback
	 */
	void onResult(String strResults, boolean isLast);

	/**
	 * Callback speech exception
	 */
	void onEnd(USCError error);

	/**
	 * Upload the callback process userdata
	 */
	void onUploadUserData(USCError error);

	/**
	 * Speech timeout
	 */
	void onVADTimeout();
		
	/**
	 * Voice volume
	 */
	void onUpdateVolume(int volume);
}
