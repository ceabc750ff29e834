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
	 * Each row of values is stored as a copy of its own, so a key repeats once per row.
	 */
	public void addParamValue(String key, ArrayList<String> value) {
		param_key.add(key);
		param_values.add(new ArrayList<String>(value));
	}
	public static final String TAG = "GrammarParamItem";
	
}
