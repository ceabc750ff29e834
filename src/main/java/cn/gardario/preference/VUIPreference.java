/*
 * Holds the voice UI mode, the vendor, the fallback no-result replies, a socket port and several
 * int-array-encoded service values as mutable statics. init() overwrites them from
 * PrivatePreference. String fields pass their current value as the default. Each encoded array is
 * replaced through PrivatePreference.str2IntArray only when its stored string is non-empty, so the
 * built-in arrays stay when nothing is stored.
 */
package cn.gardario.preference;

public class VUIPreference {
	public static final String VUI_STATUS_NOMAL = "VUI_STATUS_NOMAL";// 正常模式，离在线结合
	public static final String VUI_STATUS_FAKE = "VUI_STATUS_FAKE";	// 间谍模式，离线触发宝典，在线执行命令
	
	public static String PROJECT_VENDOR = "";
	
	public static final String VUI_TYPE_CONTROL = "VUI_TYPE_CONTROL";
	public static final String VUI_TYPE_RECOGNIZER = "VUI_TYPE_RECOGNIZER";
	public static final String VUI_TYPE_SERVER = "VUI_TYPE_SERVER";
	/**
	 * Starts as the recognizer type; init() can replace it with any stored string.
	 */
	public static String VUI_TYPE = VUI_TYPE_RECOGNIZER;
	public static String VUI_STATUS = VUI_STATUS_NOMAL;
	
	public static int VUI_SOCKET_PORT = 9999;
	
	/*Error result*/
	public static String ONLINE_NO_RESULT_PROTOCAL = "[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"\",\"domain\":\"UNKNOWN\",\"hasAnswer\":true,\"general\":{\"type\":\"T\",\"text\":\"您说的太少了，请再说一遍\"},\"history\":\"UNKNOWN\"}]";
	/**
	 * Unlike the final copies in GrammarPreference, these replies can be replaced by init().
	 */
	public static String OFFLINE_NO_RESULT_PROTOCAL = "[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"\",\"domain\":\"UNKNOWN\",\"hasAnswer\":true,\"general\":{\"type\":\"T\",\"text\":\"对不起，我不明白你说的意思，如果有网络的话，我会表现的比现在更好哦！\"},\"history\":\"UNKNOWN\"}]";
	
	// Encoded service key placeholder
	public static int[] ASR_OPT_SERVICE_KEY = {};
	/*Server URL*/
	public static int[] SERVERURL = {-105,-119,-121,-119,-67,-58,-60,-125,-125,-136,-67,-127,-130,-145,-140,-136,-132,-136,-83,-138,-151,-101,-101,-95,-105,-101};
	// Encoded app key and secret placeholders
	public static int[] APPKEY = {};
	public static int[] SECRET = {};
	
	public static void init() {
		ONLINE_NO_RESULT_PROTOCAL = PrivatePreference.getValue("online_no_result_protocal", ONLINE_NO_RESULT_PROTOCAL);
		OFFLINE_NO_RESULT_PROTOCAL = PrivatePreference.getValue("offline_no_result_protocal", OFFLINE_NO_RESULT_PROTOCAL);
		
		// Passes an empty default rather than the current value, unlike the fields around it.
		PROJECT_VENDOR = PrivatePreference.getValue("project_vendor", "");
		
		VUI_TYPE = PrivatePreference.getValue("vui_type", VUI_TYPE);
		VUI_STATUS = PrivatePreference.getValue("vui_status", VUI_STATUS);
		
		String str = PrivatePreference.getValue("asr_service_key", "");
		if(null != str && !str.equals("")) {
			ASR_OPT_SERVICE_KEY = PrivatePreference.str2IntArray(str);
		}
		
		str = PrivatePreference.getValue("pvr_service_domain", "");
		if(null != str && !str.equals("")) {
			SERVERURL = PrivatePreference.str2IntArray(str);
		}
				
		str = PrivatePreference.getValue("pvr_service_appkey", "");
		if(null != str && !str.equals("")) {
			APPKEY = PrivatePreference.str2IntArray(str);
		}
				
		str = PrivatePreference.getValue("pvr_service_secret", "");
		if(null != str && !str.equals("")) {
			SECRET = PrivatePreference.str2IntArray(str);
		}
		
		// The default passed is the current port as text, such as 9999; a non-numeric stored port
		// makes parseInt throw NumberFormatException out of init().
		str = PrivatePreference.getValue("vui_socket_port", String.valueOf(VUI_SOCKET_PORT));
		if(null != str && !str.equals("")) {
			VUI_SOCKET_PORT = Integer.parseInt(str);
		}
	}
}
