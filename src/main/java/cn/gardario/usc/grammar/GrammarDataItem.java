/*
 * Collects, for one matched protocol, the recognized words for each parameter type and the origin
 * value each maps to. GrammarParamGroup.get fills it through addParamValue and keeps it only if
 * isValid passes. toProtocal then expands every combination of values into protocol strings and
 * fills MESSAGE slots from message_format.
 */
package cn.gardario.usc.grammar;

import cn.gardario.common.DataTool;

import java.util.ArrayList;
import java.util.HashMap;

public class GrammarDataItem {
	
	public String protocal = "";
	public String message_format = "";
	public ArrayList<String> paramsType = new ArrayList<String>();
	private HashMap<String, ArrayList<String>> mParamValues = new HashMap<String, ArrayList<String>>();
	/**
	 * Keyed by the recognized word alone, so the same word under two parameters keeps only the
	 * last origin value.
	 */
	private HashMap<String, String> mMapOriginValue = new HashMap<String, String>(); 
	public static final String TAG = "GrammarDataItem";
	/**
	 * 向取值列表中加入规则值
	 * @param param_name 参数名
	 * @param value 规则值
	 * @param origin_value 原始值
	 */
	public void addParamValue(String param_name, String value, String origin_value) {
		if (mParamValues.containsKey(param_name)) {
			mParamValues.get(param_name).add(value);
		} else {
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(value);
			mParamValues.put(param_name, arr);
		}
		mMapOriginValue.put(value, origin_value);
	}
	
	/**
	 * 判断取值列表是否合乎规则所需
	 */
	public boolean isValid() {
		for (String s:this.paramsType) {
			if (!"MESSAGE".equals(s)) {
				if (!mParamValues.containsKey(s)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 返回一个语义集合
	 */
	public ArrayList<String> toProtocal() {
		ArrayList<ArrayList<String>> arr_stack = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < this.paramsType.size(); i++) {
			ArrayList<String> stack = new ArrayList<String>();
			if ("MESSAGE".equals(this.paramsType.get(i))) {
				stack.add("MESSAGE");
			} else {
				ArrayList<String> arr = mParamValues.get(this.paramsType.get(i));
				if (arr != null && arr.size() > 0) {
					stack = arr;
				} else {
					// An empty string keeps a column at this position, so a parameter without
					// values still lines up with paramsType.
					stack.add("");
				}
			}
			arr_stack.add(stack);
		}
		
		// 获取到所有取值排列组合
		ArrayList<ArrayList<String>> arrays = DataTool.Dikaerji(arr_stack);
		
		ArrayList<String> strArr = new ArrayList<String>();
		for (ArrayList<String> arr:arrays) {
			for (int i = 0; i < arr.size(); i++) {
				// Example: with paramsType [city, MESSAGE], message_format "go to <city>", row
				// ["bj","MESSAGE"] and origin "Beijing" for "bj", the slot becomes
				// cleanMessage("go to Beijing"). arr.get(j) relies on each row being as long as
				// paramsType.
				if ("MESSAGE".equals(arr.get(i))) {
					String message = this.message_format;
					for (int j = 0; j < this.paramsType.size(); j++) {
						String s = arr.get(j);
						if(mMapOriginValue.containsKey(s)) {
							s = mMapOriginValue.get(s);
						}
						// Each <type> placeholder takes the row's entry, mapped to its origin
						// value, as plain text.
						message = message.replace(DataTool.formatString("<{0}>", this.paramsType.get(j)), s);
					}
					arr.set(i, GrammarUtil.cleanMessage(message));
				}  else {
					if (mMapOriginValue.containsKey(arr.get(i))) {
						arr.set(i, mMapOriginValue.get(arr.get(i)));
					}
				}
			}
			// Each filled row becomes one protocol string, so the result has one entry per
			// combination.
			strArr.add(DataTool.formatString(this.protocal, arr));
		}
		
		return strArr;
	}
}
