/*
 * Parses a route request: the start and end city and place names from semantic.intent go into four
 * public fields after the base parse. On a fresh object all four stay null when the object,
 * semantic or intent is missing.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class RouteMode extends BaseInMode{
	
	public final  static String TAG = "RouteMode";
	
	public String fromCity;    //CITY
	public String fromPoi;     //POI       
	public String toCity;      //CITY
	public String toPoi;       //POI
	@Override
	public void init(JSONObject json_routemode) {
		super.init(json_routemode);
		if(this.json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(this.json_object, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
			
				if(json_intent != null) {
					// Keys are case-sensitive: the place names come from fromPOI and toPOI in
					// capitals, while the cities use fromCity and toCity.
					fromPoi =JsonTool.getJsonValue(json_intent,"fromPOI");
					fromCity = JsonTool.getJsonValue(json_intent,"fromCity");
					toPoi =  JsonTool.getJsonValue(json_intent,"toPOI");
					toCity =  JsonTool.getJsonValue(json_intent,"toCity");
					System.out.println(" fromPOI :" + fromPoi+ " fromCity: "+fromCity
					+" toPOI: "+toPoi+" toCity: "+ toCity);
				}
			
			}
		}
				

		

	}
}
