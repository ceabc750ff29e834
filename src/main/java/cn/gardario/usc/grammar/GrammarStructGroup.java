/*
 * Keeps items in insertion order. get returns the first item whose name matches, or null, and the
 * JSGF text is each item's rendering followed by a newline.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;

public class GrammarStructGroup {
	public static final String TAG = "GrammarStructGroup";
	public ArrayList<GrammarStructItem> items = new ArrayList<GrammarStructItem>();
	
	public void add(GrammarStructItem item){
		this.items.add(item);
	}
	
	public GrammarStructItem get(String name){
		for(GrammarStructItem item : this.items){
			if(item.name.equals(name)){
				return item;
			}
		}
		return null;
	}
	public String toJsgfString(){
		ArrayList<String> s = new ArrayList<String>();
		for(GrammarStructItem item : this.items){
			s.add(item.toJsgfString());
		}
		return GrammarUtil.getSeparatorString(s, "\n");
	}
}
