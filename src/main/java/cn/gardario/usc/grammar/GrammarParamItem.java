package cn.gardario.usc.grammar;

import java.util.ArrayList;

/**
 * 规则参数项目
 */
public class GrammarParamItem {

	public String name = "";
	public String protocal = "";
	public ArrayList<String> actions = new ArrayList<String>();
	public ArrayList<String> protocal_param_names = new ArrayList<String>();
	/**
	 * param_key and param_values are parallel: entry i of one belongs to entry i of the other.
	 */
	public ArrayList<String> param_key = new ArrayList<String>();
	public ArrayList<ArrayList<String>> param_values = new ArrayList<ArrayList<String>>();
	
	public GrammarParamItem() {
	}
	
	public GrammarParamItem(String name) {
		this.name = name;
	}
	
	public void addActions(String action) {
		this.actions.add(action);
	}
	
	public void addProtocalParamName(String paramName) {
		this.protocal_param_names.add(paramName);
	}
	
	/**
	 * A repeated key appends to its list. A new key stores a copy of value.
	 */
	public void addParamValue(String key, ArrayList<String> value) {
		int index = param_key.indexOf(key);
		if (index >= 0) {
			param_values.get(index).addAll(value);
		} else {
			param_key.add(key);
			param_values.add(new ArrayList<String>(value));
		}
	}
	public static final String TAG = "GrammarParamItem";
	
}
