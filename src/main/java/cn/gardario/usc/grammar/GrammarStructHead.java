/*
 * Holds the "main" items. Their renderings are joined by "|" and each is followed by a newline,
 * forming the alternatives of the public main rule.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;

public class GrammarStructHead {
	public static final String TAG = "GrammarStructHead";
	
	public ArrayList<GrammarStructItem> heads = new ArrayList<GrammarStructItem>();
	
	public void add(GrammarStructItem item){
		this.heads.add(item);
	}
	public String toJsgfString(){
		ArrayList<String> s = new ArrayList<String>();
		for(GrammarStructItem item : this.heads){
			s.add(item.toJsgfString());
		}
		return GrammarUtil.getSeparatorString(s, "|");
	}
}
