/*
 * Holds two timeouts and a fuzzy-match score as statics that init() refreshes from
 * PrivatePreference.
 */
package cn.gardario.preference;

public class TimeoutPreference {
	public static int ASYNCTIMEOUT = 10000;
	public static int GPSGETTIMEOUT = 10000;
	
	public static double FUZZYMATCHSCORE = 0.8;
	
	public static void init() {
		String str_timeout = PrivatePreference.getValue("async_timeout", "10000");
		// No exception is caught here, so a non-numeric value makes parseInt throw
		// NumberFormatException out of init() and the later fields are not loaded.
		if(null != str_timeout && !str_timeout.equals("")) {
			ASYNCTIMEOUT = Integer.parseInt(str_timeout);
		}
		
		String str_gpstimeout = PrivatePreference.getValue("gps_get_timeout", "10000");
		if(null != str_gpstimeout && !str_gpstimeout.equals("")) {
			GPSGETTIMEOUT = Integer.parseInt(str_gpstimeout);
		}
		
		String str_matchscore = PrivatePreference.getValue("fuzzy_match_score", "0.8");
		if(null != str_matchscore && !str_matchscore.equals("")) {
			FUZZYMATCHSCORE = Double.parseDouble(str_matchscore);
		}
	}
}
