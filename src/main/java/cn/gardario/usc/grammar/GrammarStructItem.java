/*
 * A typed, named list of strings whose type decides how it renders to JSGF and which markers
 * surround its words in recognizer output. Types "action", "param", "tag" and "main" are handled;
 * any other type renders as "" everywhere. The begin and end markers produced here are the ones
 * GrammarStruct searches for when it extracts the action and param values.
 */
package cn.gardario.usc.grammar;

import cn.gardario.common.DataTool;

import java.util.ArrayList;
import java.util.List;

public class GrammarStructItem {
	public static final String TAG = "GrammarStructItem";
	
	public String type = "";
	public String name = "";
	public ArrayList<String> data = new ArrayList<String>();
	public GrammarStructItem() {
		
	}
	
	public GrammarStructItem(String type,String name){
		this.type = type;
		this.name = name;
	}
	
	public GrammarStructItem(String type,String name,List<String> data){
		this.type = type;
		this.name = name;
		this.data.addAll(data);
	}
	
	public void add(String item){
		this.data.add(item);
	}
	
	/**
	 * Action rules wrap the alternatives in literal "<name_>" and "</name_>" tokens so the
	 * recognized text shows which action matched. Param rendering calls getParamKeysDesFromMap,
	 * which also registers each key's source text for later lookup.
	 */
	public String toJsgfString(){
		if("action".equals(type)){
			return DataTool.formatString(
					"<{0}>=(\n"+
					"\"<{0}_>\"(\n"+
					"{1}\n"+
					")\"</{0}_>\"\n"+
					");",
					this.name,
					GrammarUtil.getSeparatorStringAfterTransKey(this.data, "|")
					);
		}else if("param".equals(type)){
			return DataTool.formatString(
					"<{0}>\n"+
					"{1}\n"+
					"</{0}>\n",
					this.name,
					GrammarUtil.getSeparatorString(GrammarUtil.getParamKeysDesFromMap(this.name, this.data), "")
					);
		}else if("tag".equals(type)){
			return DataTool.formatString(
					"<{0}> = (\n"+
					"{1}\n"+
					");",
					this.name,
					GrammarUtil.getSeparatorStringAfterTransKey(this.data, "|")
					);
		}else if("main".equals(type)){
			return GrammarUtil.getSeparatorString(this.data,"|");
		}
		
		return "";
	}
	
	public String toTagString(){
		if("action".equals(type)){
			return DataTool.formatString("<{0}>",this.name);
		}else if("param".equals(type)){
			return DataTool.formatString("<{0}>",this.name);
		}else if("tag".equals(type)){
			return DataTool.formatString("<{0}>",this.name);
		}else if("main".equals(type)){
			return this.name;
		}
		return "";
	}
	/**
	 * Actions get "<name_>" and params get "<_name_>". Other types get "", which contains() finds
	 * in any text.
	 */
	public String toSignBeginString(){
		if("action".equals(type)){
			return DataTool.formatString("<{0}_>",this.name);
		}else if("param".equals(type)){
			return DataTool.formatString("<_{0}_>",this.name);
		}
		return "";
	}
	public String toSignEndString(){
		if("action".equals(type)){
			return DataTool.formatString("</{0}_>",this.name);
		}else if("param".equals(type)){
			return DataTool.formatString("</_{0}_>",this.name);
		}
		return "";
	}
}
