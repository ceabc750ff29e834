package cn.gardario.pro;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Speech recognizer configured through setters. Per the method comments, setEngine and
 * setRecordingDataEnable belong before start, and stop or cancel follow the onRecognizerStart
 * callback.
 */
public class USCRecognizer {
	
	public static final String TAG = "USCRecognizer";

	/*
	 * Provide parameters public constructor
	 */
	public USCRecognizer(Context context, String appKey) {

	}

	/*
	 * Set the listener used for recognition of a callback
	 */
	public void setListener(USCRecognizerListener listener) {
		
	}

	/*
	 * Set user data collection, support for new, delete, modify
	 */
	public void setUserData(Map<Integer, List<String>> userDataMap) {

	}

	/**
	 * get sdk version
	 * 
	 * @return version
	 */
	public static String getVersion() {
		
		// Returns an empty string rather than null.
		return "";
	}
	
	/**
	 * Sets whether the recorded data is handed to the developer through
	 * the onRecordingStop (List <byte[]> recordingData) interface.
	 * Call before starting the recording.
	 * 
	 * @param enable
	 */
	public void setRecordingDataEnable(boolean enable) {
		
	}
	
	/**
	 * Set recording the actual voice input timeout period, after the timeout automatically 
	 * stop recording onVADTimeout will be triggered
	 * 
	 * @param nHead 		Speech timeout period
	 * @param nTail		 	After the voice timeout
	 */
	public void setVADTimeout(int nHead, int nTail) {
	}

	/**
	 * Set the sampling frequency
	 * 
	 * @param nSamplerRate
	 */
	public void setSampleRate(int nSamplerRate)
	{

	}

	/**
	 * Set the engine type, set and then call the start
	 * 
	 * @param sEngineType 	Engine type identifier
	 */
	public void setEngine(String sEngineType)
	{
		
	}
	
	/*
	 * Recording call after receiving the onRecognizerStart 
	 * callback, stop recording and other operations are performed 
	 * in the callback
	 */
	public void start() {

	}

	/*
	 * Recording actively stop, the server will get a good background recorded data
	 * before stopping, stop until after the terminal no longer receives The recording 
	 * data
	 */
	public void stop() {

	}

	/*
	 * Recording abort, and speech recognition not
	 */
	public void cancel() {

	}
}
