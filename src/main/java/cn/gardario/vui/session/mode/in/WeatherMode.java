/*
 * Reads a weather reply after super.init: the spoken header, the whole result as JSON text, and
 * the city from semantic.intent. The string constants hold key names such as highestTemperature
 * and dressIndex, but init itself uses none of them.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class WeatherMode extends BaseInMode {
    public static final String TAG = "WeatherMode";
    public static final String DRESS_INDEX_DESC = "dressIndexDesc";
    public static final String DAY = "day";
    public static final String WIND = "wind";
    public static final String IMAGE_OF_NIGHT = "imageTitleOfNight";
    public static final String IMAGE_OF_DAY = "imageTitleOfDay";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String HIGHT_TEMP = "highestTemperature";
    public static final String LOW_TEMP = "lowestTemperature";
    public static final String DRESS_INDEX = "dressIndex";
    public static final String CAR_WASH_INDEX = "carWashIndex";
    public static final String DAY_OF_WEEK = "dayOfWeek";
    public static final String CURRENT_TEMP = "currentTemperature";

    public String mCity;
    /**
     * The whole data.result as compact JSON text; it stays null when the reply has no result.
     */
    public String mWeatherData;
    public String mCurrentDate;
    /**
     * Spoken reply taken from data.header.
     */
    public String mAnswer;
    public String mHeaderAnswer;
    public String mCityCode;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject data = JsonTool.getJSONObject(json_object, "data");
        mAnswer = JsonTool.getJsonValue(data, "header");
        JSONObject result = JsonTool.getJSONObject(data, "result");
        // Without a result, mWeatherData keeps its previous value, which on a first init is null.
        if (result != null) {
            mWeatherData = result.toString();
        }
        // The city lookup is guarded at both levels, so a reply without semantic or intent leaves
        // mCity null.
        if (semantic != null) {
            JSONObject intent = JsonTool.getJSONObject(semantic, "intent");
            if (intent != null) {
                mCity = JsonTool.getJsonValue(intent, "city");
            }
        }
    }


}
