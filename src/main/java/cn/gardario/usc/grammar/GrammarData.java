/*
 * Holder for one parse: source text, a score that starts very low, and its data items.
 */
package cn.gardario.usc.grammar;

import java.util.ArrayList;

public class GrammarData {
	public String origin_data = "";
	public double score = -99999.9999;
	public ArrayList<GrammarDataItem> items = new ArrayList<GrammarDataItem>();
	public static final String TAG = "GrammarData";
}
