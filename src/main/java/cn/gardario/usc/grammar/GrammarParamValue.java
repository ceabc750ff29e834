/*
 * Stores the accepted words for one parameter in two forms. Auto values map to themselves. Custom
 * rows are stored as copies, and every word in a row maps to that row's first entry.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则参数取值项
 */
public class GrammarParamValue {
	
	public ArrayList<String> auto_values = new ArrayList<String>();
	public ArrayList<ArrayList<String>> custom_values = new ArrayList<ArrayList<String>>();
	public static final String TAG = "GrammarParamValue";
	
	public void addAutoValue(String value) {
		this.auto_values.add(value);
	}
	
	public void addAutoValue(List<String> value) {
		this.auto_values.addAll(value);
	}
	
	public void addCustomValue(List<String> value) {
		this.custom_values.add(new ArrayList<String>(value));
	}
	
	/**
	 * 获取是否存在词在自定取值或自动取值列表中，若存在返回该语义理解的第一个元素
	 * @param word
	 */
	public String getMatchValue(String word) {
		// Auto values win over custom rows, rows are checked in insertion order, and an unmatched
		// word yields an empty string rather than null.
		if (auto_values.contains(word)) {
			return word;
		} else {
			for (ArrayList<String> array:this.custom_values) {
				if (array.size() > 0 && array.contains(word)) {
					return array.get(0);
				}
			}
		}
		return "";
	}
	
	/**
	 * 获取所有可能取值列表
	 */
	public ArrayList<String> getAllValues() {
		ArrayList<String> arr = new ArrayList<String>();

		for (ArrayList<String> array:this.custom_values) {
			arr.addAll(array);
		}
		arr.addAll(this.auto_values);
		return arr;
	}
}
