/*
 * Loads a JSON grammar into four collections: sentence heads from "main", tags, actions, and
 * params with their value rows and custom values. It then renders JSGF text from the heads, tags
 * and actions, and a data text from the params. Each text is written to a path held in
 * GrammarPreference, but only when that path is set. The trans2Protocal methods turn recognizer
 * output into protocol strings: they find the action and the param values in the text and hand
 * them to the param group. Key lookups go through the static maps in GrammarUtil, so results
 * depend on the keys registered there.
 */
package cn.gardario.usc.grammar;

import cn.gardario.common.DataTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.FileTool;
import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.GrammarPreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrammarStruct {
	public static final String TAG = "GrammarStruct";
	
	public GrammarStructHead heads = new GrammarStructHead();
	public GrammarStructGroup tags = new GrammarStructGroup();
	public GrammarStructGroup actions = new GrammarStructGroup();
	public GrammarParamGroup params = new GrammarParamGroup();

	public GrammarStruct() {
		GrammarPreference.init();
	}
		
	/**
	 * Only type "action" goes to actions; every other type, "main" and "param" included, lands in
	 * tags.
	 */
	public void add(GrammarStructItem item){
		if("action".equals(item.type)){
			this.actions.add(item);
		}else{
			this.tags.add(item);
		}
	}
	
	public void add(GrammarParamItem item){
		this.params.add(item);
	}
	
	/**
	 * Items are appended to what the groups already hold, so reading twice duplicates them. Any
	 * failure is only logged: groups filled before the failing step keep their items and no file
	 * is written.
	 */
	public void read(InputStream in){
		try {
			if(in != null && in.available() > 0){
				// read to the end: available() and a single read may give less than the whole file
				// (a read that fails leaves a cut-off text, which the checks below refuse)
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				FileTool.copyFile(in, b);
				
				JSONObject jobj = JsonTool.parseToJSONObject(new String(b.toByteArray(),"utf-8"));
				
				// Rejects input whose parsed object has no keys at all, such as the text "{}".
				if(jobj.toString().equals(new JSONObject().toString())){
					throw new Exception("grammar has error");
				}
				
				// "main" is required and is read first; a missing "param" aborts later, after
				// heads, tags and actions are already stored.
				if(!jobj.has("main")){
					throw new Exception("'main' not found");
				}
				JSONArray main = jobj.getJSONArray("main");
				for (int i = 0; i < main.length(); i++) {
					// The casts throw if an entry is not an object or a data element is not a
					// string, which ends the whole read.
					JSONObject jo = (JSONObject) main.get(i);
					String name = (String) jo.get("name");
					GrammarStructItem item = new GrammarStructItem("main",name);
					JSONArray data = (JSONArray) jo.get("data");
					for (int j = 0; j < data.length(); j++) {
						item.add((String)data.get(j));
					}
					this.heads.add(item);
				}
				
				if(jobj.has("tag")){
					JSONArray tag = jobj.getJSONArray("tag");
					for (int i = 0; i < tag.length(); i++) {
						JSONObject jo = (JSONObject) tag.get(i);
						String name = (String) jo.get("name");
						GrammarStructItem item = new GrammarStructItem("tag",name);
						JSONArray data = (JSONArray) jo.get("data");
						for (int j = 0; j < data.length(); j++) {
							item.add((String)data.get(j));
						}
						this.tags.add(item);
					}
				}
				if(jobj.has("action")){
					JSONArray action = jobj.getJSONArray("action");
					for (int i = 0; i < action.length(); i++) {
						JSONObject jo = (JSONObject) action.get(i);
						String name = (String) jo.get("name");
						GrammarStructItem item = new GrammarStructItem("action",name);
						JSONArray data = (JSONArray) jo.get("data");
						for (int j = 0; j < data.length(); j++) {
							item.add((String)data.get(j));
						}
						this.actions.add(item);
					}
				}

				// Each param entry needs "name", "protocal", "action" and "params"; a missing key
				// throws from get.
				if(!jobj.has("param")){
					throw new Exception("'param' not found");
				}
				
				JSONArray params = jobj.getJSONArray("param");
				for (int i = 0; i < params.length(); i++) {
					JSONObject jo = (JSONObject) params.get(i);
					String name = (String) jo.get("name");
					String protocal = (String) jo.get("protocal");
					JSONArray action = (JSONArray) jo.get("action");
					JSONArray data = (JSONArray) jo.get("params");
					GrammarParamItem item = new GrammarParamItem(name);
					item.protocal = protocal;
					
					for (int j = 0; j < action.length(); j++) {
						item.addActions((String)action.get(j));
					}
					
					for (int j = 0; j < data.length(); j++) {
						String param_name = (String)data.get(j);
						item.addProtocalParamName(param_name);
						
						// Every listed name is recorded as a protocol param, but "MESSAGE", and
						// any name with no same-named key, gets no value rows.
						if("MESSAGE".equals(param_name))continue;
						if(!jo.has(param_name))continue;
						// Each element is one row of strings stored as one value list; for example
						// [["a","b"],["c"]] makes two addParamValue calls, with ["a","b"] and
						// ["c"].
						JSONArray data_group = (JSONArray) jo.get(param_name);
						for (int k = 0; k < data_group.length(); k++) {
							JSONArray rows = (JSONArray) data_group.get(k);
							ArrayList<String> values = new ArrayList<String>();
							for (int temp = 0; temp < rows.length(); temp++) {
								values.add(rows.getString(temp));
							}
							item.addParamValue(param_name, values);
						}
					}
					this.add(item);
				}

				// "custom" maps a name to an array of rows, stored in the same row form as param
				// values.
				if(jobj.has("custom")){
					JSONObject customs = jobj.getJSONObject("custom");
					Iterator<String> custom_keys = customs.keys();
					while(custom_keys.hasNext()){
						String name = custom_keys.next();
						JSONArray allcustoms = customs.getJSONArray(name);
						for (int j = 0; j < allcustoms.length(); j++) {
							JSONArray rows = (JSONArray) allcustoms.get(j);
							ArrayList<String> values = new ArrayList<String>();
							for (int temp = 0; temp < rows.length(); temp++) {
								values.add(rows.getString(temp));
							}
							this.params.addCustomValues(name, values);
						}
						
					}
				}
				
				// Rendering runs only after a complete parse and writes both files as a side
				// effect.
				this.toJsgfString();
				this.toDataString();
			}
		} catch (Exception e) {
			LogUtil.d("Grammar", "grammar file error :"+e.getMessage());
		}
	}
	/**
	 * Returns the first protocol string, or "" when none is produced.
	 */
	public String trans2ProtocalNoTag(String origin_data){
		String protocal = "";
		List<String> temp_list = this.trans2ProtocalListNoTag(origin_data);
		if(temp_list != null && temp_list.size() > 0){
			protocal = temp_list.get(0);
		}
		return protocal;
	}
	/**
	 * Matches the cleaned text against whole param values instead of markers. A param joins the
	 * map only when the full text equals one of its values, and no action name is given.
	 */
	public List<String> trans2ProtocalListNoTag(String origin_data){
		List<String> results = new ArrayList<String>();
		HashMap<String,ArrayList<String>> temp_param_map = new HashMap<String, ArrayList<String>>();
		
		// Keeps the raw text before cleaning strips tags and punctuation.
		GrammarData temp_grammar_data = new GrammarData();
		temp_grammar_data.origin_data = origin_data;
		origin_data = GrammarUtil.cleanMessage(origin_data);
		if(origin_data == null){
			origin_data = "";
		}
		
		for(GrammarStructItem item : this.params.getGrammarStructGroup().items){
			ArrayList<String> data = new ArrayList<String>();
			
			for(String s : item.data){
				if(origin_data.equals(s)){
					data.add(origin_data);
					break;
				}
			}
			if(data.size() > 0){
				temp_param_map.put(item.name, data);
			}
		}
		this.params.get("", temp_param_map, origin_data, temp_grammar_data.items);
		for(GrammarDataItem item : temp_grammar_data.items){
			results.addAll(item.toProtocal());
		}
		return results;
	}
	
	public String trans2Protocal(String origin_data){
		String protocal = "";
		List<String> temp_list = this.trans2ProtocalList(origin_data);
		if(temp_list != null && temp_list.size() > 0){
			protocal = temp_list.get(0);
		}
		return protocal;
	}
	/**
	 * Expects marker lines followed by a final score line. Blank input gives an empty list, and
	 * null throws at equals.
	 */
	public List<String> trans2ProtocalList(String origin_data){
		List<String> results = new ArrayList<String>();
		HashMap<String,ArrayList<String>> temp_param_map = new HashMap<String, ArrayList<String>>();
		
		GrammarData temp_grammar_data = new GrammarData();
		temp_grammar_data.origin_data = origin_data;
		if(origin_data.equals("") || origin_data.trim().equals(""))return results;
		
		origin_data = origin_data.replaceAll("<sil>", "");
		
		String action_params = "";
		// With two or more lines, the last is the score line and the earlier ones are rejoined.
		// For example, "x\ny\n-3.2" gives action_params "x\ny" and score text "-3.2". A single
		// line serves as both.
		String[] simple_items = origin_data.split("\n");
		if(simple_items != null && simple_items.length >= 2){
			action_params = simple_items[0];
			for(int i=1; i<simple_items.length-1; i++){
				action_params += '\n' + simple_items[i];
			}
			origin_data = simple_items[simple_items.length-1];
		}else{
			action_params = origin_data;
		}
		
		String score_string = GrammarUtil.extractScoreString(origin_data);
		// If the score text does not parse, as with "", this default stays and falls below the
		// cutoff.
		double score = -99999.9999;
		try {
			score = Double.parseDouble(score_string);
		}catch(NumberFormatException nex){
			
		}
		temp_grammar_data.score = score;
		// Scores below -8 yield no results: "-3.5" passes and "-9" is dropped.
		if(score < -8)return results;
		
		String temp_action_name = "";
		// The first action in list order whose begin marker "<name_>" occurs wins; if none
		// matches, the name stays "".
		for(GrammarStructItem action : this.actions.items){
			if(action_params.contains(action.toSignBeginString())){
				temp_action_name = action.name;
				break;
			}
		}
		// tags are searched in the original text, replacements go to a copy
		String tagged_params = action_params;
		for(GrammarStructItem item : this.params.getGrammarStructGroup().items){
			String sign_begin = item.toSignBeginString();
			String sign_end = item.toSignEndString();
			// Only the first marked span per param is read. The end marker is searched after the
			// begin marker, and an empty span is skipped.
			int b = action_params.indexOf(sign_begin);
			if(b >= 0){
				int e = action_params.indexOf(sign_end, b+sign_begin.length());
				if(e > b+sign_begin.length()){
					ArrayList<String> data = new ArrayList<String>();
					String result_data = action_params.substring(b+sign_begin.length(),e);
					if(result_data == null){
						result_data = "";
					}
					if(!result_data.equals("")){
						String item_tag = DataTool.formatString("<{0}>", item.name);
						// Removes any "<name>" tag already in the copy, then replaces every
						// occurrence of the captured text with that tag. For example,
						// "<_city_>x</_city_>" becomes "<_city_><city></_city_>".
						tagged_params = tagged_params.replaceAll(item_tag, "");
						tagged_params = tagged_params.replace(result_data, item_tag);
						// Each line of the span is trimmed and mapped back to its source key.
						// Lines with no registered key are dropped.
						String[] temp_items = result_data.split("\n");
						if(temp_items != null && temp_items.length > 0){
							for(String item_e : temp_items){
								if(item_e == null){
									item_e = "";
								}
								String kd = GrammarUtil.getKeysSrcFromMap(item.name,item_e.trim());
								if(kd != null && !kd.equals("")){
									data.add(kd);
								}
							}
						}else{
							data.add(GrammarUtil.getKeysSrcFromMap(item.name,result_data.trim()));
						}
						
						// A param enters the map only when at least one of its lines mapped to a
						// key.
						if(data.size() > 0){
							temp_param_map.put(item.name,data);
						}
					}
				}
			}
		}
		this.params.get(temp_action_name, temp_param_map, tagged_params, temp_grammar_data.items);
		for(GrammarDataItem item : temp_grammar_data.items){
			results.addAll(item.toProtocal());
		}
		return results;
	}
	
	public void addAutoValues(String type,List<String> data){
		this.params.addAutoValues(type, data);
	}
	
	/**
	 * Fills the template with the heads joined by "|" as the alternatives of the public main rule,
	 * then the tag and action rules; the fourth slot is always empty. Each call rewrites the JSGF
	 * file.
	 */
	public String toJsgfString(){
		String jsgf = DataTool.formatString(
				"#JSGF V1.0 utf-8 cn;\n"+
				"grammar main;\n"+
				"public <main> =( \"<s>\" (\n"+
				"{0}\n"+
				") \"</s>\");\n\n"+
			
				"{1}\n\n"+
				"{2}\n\n"+
				"{3}\n\n"
				,
				this.heads.toJsgfString(),
				this.tags.toJsgfString(),
				this.actions.toJsgfString(),
				""
				);
		this.writeJsgfFile(jsgf);
		return jsgf;
	}
	
	public String toDataString(){
		String data = this.params.toJsgfString();
		this.writeDataFile(data);
		return data;
	}
	
	/**
	 * The paths are static in GrammarPreference, so they affect every instance; they must be set
	 * before read for its files to be written.
	 */
	public void setFilePath(String jsgfFilePath, String dataFilePath){
		GrammarPreference.GRAMMAR_JSGF_FILE_PATH = jsgfFilePath;
		GrammarPreference.GRAMMAR_DATA_FILE_PATH = dataFilePath;
	}
	
	/**
	 * A null or empty path skips writing.
	 */
	private void writeJsgfFile(String text){
		if(GrammarPreference.GRAMMAR_JSGF_FILE_PATH == null || GrammarPreference.GRAMMAR_JSGF_FILE_PATH.equals("")){
			return;
		}
		FileHelper fileHelper = new FileHelper(GrammarPreference.GRAMMAR_JSGF_FILE_PATH);
		fileHelper.writeToFile(text, false);
	}
	
	private void writeDataFile(String text){
		if(GrammarPreference.GRAMMAR_DATA_FILE_PATH == null || GrammarPreference.GRAMMAR_DATA_FILE_PATH.equals("")){
			return;
		}
		FileHelper fileHelper = new FileHelper(GrammarPreference.GRAMMAR_DATA_FILE_PATH);
		fileHelper.writeToFile(text, false);
	}
}
