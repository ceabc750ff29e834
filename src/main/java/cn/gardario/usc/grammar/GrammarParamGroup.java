/*
 * Holds grammar parameter items and value lists and uses them in two ways. Every item row and
 * value list is merged into a GrammarStructGroup keyed by parameter name, and toJsgfString renders
 * that group. get matches a recognizer's words against the items to build GrammarDataItem entries.
 * When a word is mapped to its origin value, lists registered through addAutoValues or
 * addCustomValues are checked before an item's own rows.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 规则参数组
 */
public class GrammarParamGroup {
	
	public ArrayList<GrammarParamItem> params = new ArrayList<GrammarParamItem>();
	private HashMap<String, GrammarParamValue> mParamValues = new HashMap<String, GrammarParamValue>();
	/**
	 * Shared across all items, so rows for the same key from different items merge into one struct
	 * item.
	 */
	private GrammarStructGroup mParamStructGroup = new GrammarStructGroup();
	public static final String TAG = "GrammarParamGroup";
	
	/**
	 * 增加参数项目
	 * @param item
	 */
	public void add(GrammarParamItem item) {
		this.params.add(item);
		add2StructGroup(item);		// 转成规则结构项并加入结构组
	}
	
	/**
	 * 将参数项目转成规则结构项，并加入结构组中
	 * @param item
	 */
	private void add2StructGroup(GrammarParamItem item) {
		for (int i = 0; i < item.param_key.size(); i++) {
			String param_key = item.param_key.get(i);
			GrammarStructItem structItem = mParamStructGroup.get(param_key);
			if (structItem == null) {
				// Relies on param_key and param_values staying index-aligned, as
				// GrammarParamItem.addParamValue keeps them.
				structItem = new GrammarStructItem("param", param_key, item.param_values.get(i));
				mParamStructGroup.add(structItem);
			} else {
				// Values are appended and duplicates are not removed.
				structItem.data.addAll(item.param_values.get(i));
			}
		}
	}
	
	/**
	 * 根据参数向结构组中加入规则项，已存在则增加值
	 * @param param_key
	 * @param value
	 */
	private void add2StructGroup(String param_key, List<String> value) {
		GrammarStructItem structItem = mParamStructGroup.get(param_key);
		if (structItem == null) {
			structItem = new GrammarStructItem("param", param_key, value);
			mParamStructGroup.add(structItem);
		} else {
			structItem.data.addAll(value);
		}
	}
	
	/**
	 * 添加自动取值参数
	 * @param param_key
	 * @param value
	 */
	public void addAutoValues(String param_key, List<String> value) {
		if (mParamValues.containsKey(param_key)) {
			mParamValues.get(param_key).addAutoValue(value);
		} else {
			GrammarParamValue param = new GrammarParamValue();
			param.addAutoValue(value);
			mParamValues.put(param_key, param);
		}
		add2StructGroup(param_key, value);
	}
	
	/**
	 * 添加自定义取值参数
	 * @param param_key
	 * @param value
	 */
	public void addCustomValues(String param_key, List<String> value) {
		if (mParamValues.containsKey(param_key)) {
			mParamValues.get(param_key).addCustomValue(value);
		} else {
			GrammarParamValue param = new GrammarParamValue();
			param.addCustomValue(value);
			mParamValues.put(param_key, param);
		}
		add2StructGroup(param_key, value);
	}
	
	/**
	 * 获取解析完毕的规则数据
	 * @param action
	 * @param words
	 * @param message_format
	 * @param dataItems
	 */
	public void get(String action, HashMap<String, ArrayList<String>> words, String message_format, ArrayList<GrammarDataItem> dataItems) {
		for (GrammarParamItem item:this.params) {
			// 判断动作一致性
			if ((action != null && !action.equals("") && !item.actions.contains(action))
					|| ((action == null || action.equals("")) && item.actions.size() > 0)) {
				// Skipped when a non-empty action is missing from the item's list, or when no
				// action is given but the item lists some; an item with no actions matches only a
				// null or empty action.
				continue;
			}

			// The word keys must all be protocol parameters of the item, and each non-MESSAGE
			// protocol parameter must have words, so the two key sets agree apart from MESSAGE.
			boolean bIgnore = false;
			for (String key:words.keySet()) {
				if (!item.protocal_param_names.contains(key)) {
					bIgnore = true;
					break;
				}
			}
			if (bIgnore) continue;
			
			for (int i = 0; i < item.protocal_param_names.size(); i++) {
				String paramName = item.protocal_param_names.get(i);
				if (!"MESSAGE".equals(paramName) && !words.containsKey(paramName)) {
					bIgnore = true;
					break;
				}
			}
			if (bIgnore) continue;
			
			GrammarDataItem dataItem = new GrammarDataItem();
			dataItem.protocal = item.protocal;
			// A copy, so later changes to the item's list do not alter the data item's types.
			dataItem.paramsType = new ArrayList<String>(item.protocal_param_names);
			dataItem.message_format = message_format;
			for (int i = 0; i < item.protocal_param_names.size(); i++) {
				String paramName = item.protocal_param_names.get(i);
				if (!"MESSAGE".equals(paramName)) {	// 非MESSAGE项按取值列表逐项判断
					// 得到对应取值列表
					ArrayList<String> arr = words.get(paramName);
					
					// 遍历取值列表判断是否包含在规则中
					for (String s:arr) {
						// Example: word "bj" with a custom row ["Beijing","bj"] gets origin
						// "Beijing", and an auto value maps to itself; with no match the item's
						// rows are tried.
						boolean bContain = false;
						if (mParamValues.containsKey(paramName)) {
							GrammarParamValue v = mParamValues.get(paramName);
							String value = v.getMatchValue(s);
							if (value != null && !value.equals("")) {
								dataItem.addParamValue(paramName, s, value);
								bContain = true;
							}
						}
						if (bContain)
							continue;
						
						// Fallback: the item's own rows for this key. A word found in a row maps to
						// that row's first entry.
						for (int index = 0; index < item.param_key.size(); index++) {
							ArrayList<String> paramArr = item.param_values.get(index);
							if (paramName.equals(item.param_key.get(index)) && paramArr.contains(s)) {
								dataItem.addParamValue(paramName, s, paramArr.get(0));
								break;
							}
						}
					}
				}
			}
			// A parameter whose words all failed to match has no entry, so isValid drops the item.
			if (dataItem.isValid()) {
				dataItems.add(dataItem);
			}
		}
	}

	/**
	 * Returns the live group, so changes made through it also affect toJsgfString.
	 */
	public GrammarStructGroup getGrammarStructGroup() {
		return mParamStructGroup;
	}
	
	public String toJsgfString() {
		return mParamStructGroup.toJsgfString();
	}
}
