/*
 * String helpers that convert grammar words between their source form and the space-separated JSGF
 * form. They also keep a static per-name map from converted param keys back to source text, filled
 * by getParamKeysDesFromMap and read by getKeysSrcFromMap. The map is shared by all callers, and
 * its entries are never removed.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrammarUtil {
	public static final String TAG = "GrammarUtil";
	private static HashMap<String,HashMap<String,String>> mDataMaps = new HashMap<String,HashMap<String,String>>(3);
		
	public static String cleanMessage(String message){
		if(message == null || message.equals("")){
			return "";
		}
		return message
				.replaceAll("<[a-zA-Z0-9_/]*>", "")
				.trim()
				.replaceAll("([^\u4e00-\u9fa5a-zA-Z0-9])", "")
				.trim();
	}
	
	/**
	 * Puts a space after each letter, digit or ideograph and collapses runs of spaces, so "ab1"
	 * becomes "a b 1".
	 */
	public static String transSrc2Des(String src_string){
		if(src_string == null || src_string.equals("")){
			return "";
		}
		return src_string
				.replaceAll("([\u4e00-\u9fa5a-zA-Z0-9])", "$1 ")
				.trim()
				.replaceAll("[ ]+", " ");
	}
	
	/**
	 * Removes spaces, carriage returns, tabs and angle brackets, so "< a b >" becomes "ab".
	 */
	public static String transParamSrc2Des(String src_string){
		if(src_string == null || src_string.equals("")){
			return "";
		}
		return src_string
				.trim()
				.replaceAll("[ ]+", "")
				.replaceAll("\r", "")
				.replaceAll("\t", "")
				.replaceAll("<", "")
				.replaceAll(">", "");
	}
	
	/**
	 * Removes the space after each letter, digit or ideograph, so "a b 1" becomes "ab1".
	 */
	public static String transDes2Src(String des_string){
		if(des_string == null || des_string.equals("")){
			return "";
		}
		return des_string
				.trim()
				.replaceAll("([\u4e00-\u9fa5a-zA-Z0-9]) ", "$1");
	}
	
	public static String transParamDes2Src(String des_string){
		return des_string;
	}

	
	/**
	 * Creates the map for a type on first use. The returned list holds every key stored for that
	 * type so far, not only this call's, in HashMap order. A key that converts to "" is skipped,
	 * and a repeated key keeps the latest source.
	 */
	public static List<String> getParamKeysDesFromMap(String type,List<String> data){
		HashMap<String,String> dataMap = null;
		if(mDataMaps.containsKey(type)){
			dataMap = mDataMaps.get(type);
		}else{
			dataMap = new HashMap<String,String>();
			mDataMaps.put(type,dataMap);
		}
		
		for(String key_src : data){
			String key_des = GrammarUtil.transParamSrc2Des(key_src);
			if(key_des != null && !key_des.equals("")){
				dataMap.put(key_des,key_src);
			}
		}
		return new ArrayList<String>(dataMap.keySet());
	}
	
	/**
	 * Collapses runs of spaces but keeps single spaces, then requires an exact key match. An
	 * unknown type or key gives "".
	 */
	public static String getKeysSrcFromMap(String type,String des_string){
		if(des_string == null || des_string.equals("")){
			return "";
		}
		des_string = des_string
				.trim()
				.replaceAll("[ ]+", " ");
		
		if(mDataMaps.containsKey(type)){
			HashMap<String,String> dataMap = mDataMaps.get(type);
			if(dataMap.containsKey(des_string)){
				des_string = dataMap.get(des_string);
			}else{
				return "";
			}
		}else{
			return "";
		}
		return des_string;
	}

	/**
	 * Converts each element and puts the separator before every element but the first, each
	 * followed by a newline; for example ["ab","c"] with "|" gives "a b\n|c\n".
	 */
	public static String getSeparatorStringAfterTransKey(List<String> data,String str){
		StringBuilder temp_s = new StringBuilder();
		if(data.size() > 0){
			for(String s : data){
				String temp_des = transSrc2Des(s);
				if(temp_s.length() == 0){
					temp_s.append(temp_des);
				}else{
					temp_s.append(str);
					temp_s.append(temp_des);
				}
				temp_s.append("\n");
			}
		}
		return temp_s.toString();
	}
	/**
	 * Joins like the method above, without conversion; an empty list gives "".
	 */
	public static String getSeparatorString(List<String> data,String str){
		StringBuilder temp_s = new StringBuilder();
		if(data.size() > 0){
			for(String s : data){
				if(temp_s.length() == 0){
					temp_s.append(s);
				}else{
					temp_s.append(str);
					temp_s.append(s);
				}
				temp_s.append("\n");
			}
		}
		return temp_s.toString();
	}
	
	/**
	 * The pattern may match empty text, so the first match is at the start. It returns the leading
	 * run of signs, digits and dots: "-3.2 x" gives "-3.2", and "x" gives "".
	 */
	public static String extractScoreString(String message){
		Pattern pattern =  Pattern.compile("([+-]*[0-9.]*)");
		Matcher matcher = pattern.matcher(message);  
		
		if (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			if(result.groupCount() >= 1){
				return result.group(1);
			}
		}
		return "";
	}
}
