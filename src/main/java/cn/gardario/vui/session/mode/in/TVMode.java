/*
 * Turns a TV-programme reply into one JSON text in mData. init reads code, data.header and
 * data.result from json_object after super.init, then picks a builder by code. Channel lists add
 * the channel name as tvChannel, recommendations and search results carry the answer plus the raw
 * result, and any other code gives only the answer. The builders read the fields init has just
 * filled, so they must run after those reads.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.DataTool;
import cn.gardario.common.JsonTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVMode extends BaseInMode {
    public static final String TAG = "TVMode";
    /**
     * Code value that selects the channel-list builder, which adds a tvChannel field to the
     * output.
     */
    public final static String PROGRAMME_TV = "CHANNEL_PROG_LIST";
    /**
     * Code value that selects the recommendation builder, which re-reads header and result from
     * dataObject.
     */
    public final static String RECOMMEND_PRO = "PROG_RECOMMEND";
    /**
     * Code value that selects the search builder, which reuses the resultData field set in init.
     */
    public static final String SEARCH_PROGRAMME ="PROG_SEARCH_RESULT";
    /**
     * Spoken text from data.header, sent out as the answer field of every mData shape.
     */
    public String mHeaderAnswer;
    /**
     * JSON text produced by init for the matched code, for callers to read after init.
     */
    public String mData;
    public int mType;
    /**
     * Channel name from data.result.channel, set only for the channel-list code and only when a
     * result exists.
     */
    public String mTVName;
    public String mCode;

    public static final int QUERY_TV = 0;
    public static final int RECOMMEND_TV= 1;

    /**
     * The reply's data object, kept so the builders can read header and result from it again; null
     * when the reply has none.
     */
    JSONObject dataObject;
    /**
     * The data.result object; string concatenation turns it into its JSON text, or into the word
     * null when it is absent.
     */
    JSONObject resultData;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        JSONObject data ;
        // The code chooses the output shape below, and an unknown code falls through to
        // getOtherData.
        mCode = JsonTool.getJsonValue(json_object, "code", "");
        data = JsonTool.getJSONObject(json_object, "data");
        dataObject = data;
        // Without data, mHeaderAnswer and resultData keep their earlier values, which on a first
        // init are null.
        if (data != null) {
            mHeaderAnswer = JsonTool.getJsonValue(data, "header");
            resultData = JsonTool.getJSONObject(data,"result");
        }

        // The reads above must come first, because every builder reads mHeaderAnswer and the
        // search builder also reads resultData.
        if(mCode.equals(PROGRAMME_TV)){
            this.mData = getChannelProgrammeListData();
        }else if(mCode.equals(RECOMMEND_PRO)){
            this.mData =  getRecommendProgrammeData();
        }else if(mCode.equals(SEARCH_PROGRAMME)){
            this.mData = getSearchProgrammeData();
        }else{
            this.mData = getOtherData();
        }
    }

    private String getSearchProgrammeData() {
        StringBuilder builder = new StringBuilder();
        // For example, header Found and result {"n":2} give {"answer":"Found", "result" :
        // {"n":2}}.
        builder.append("{\"answer\":"+JSONObject.quote(mHeaderAnswer)+", \"result\" : "+resultData+"}");

        return builder.toString();
    }

    /**
     * Returns an empty string when the reply has no data; otherwise the answer, the channel and
     * the result go out together.
     */
    private String getChannelProgrammeListData() {
        StringBuilder builder = new StringBuilder();
        if(dataObject != null){
            // This local result hides the field of the same name but reads the same data.result
            // object.
            JSONObject resultData = JsonTool.getJSONObject(dataObject,"result");
            if(resultData != null){
                mTVName = JsonTool.getJsonValue(resultData, "channel");
            }
            // JSONObject.quote adds the surrounding quotes and escapes characters such as quotes
            // and backslashes in the answer and channel text, so the output stays valid JSON.
            builder.append("{\"answer\":"+JSONObject.quote(mHeaderAnswer)+" , \"tvChannel\" :"+JSONObject.quote(mTVName)+" , \"result\" : "+resultData+"}");
        }

        return  builder.toString();
    }

    /**
     * Builds the same answer-plus-result shape as the search builder, but fetches header and
     * result again from dataObject instead of using the fields.
     */
    private String getRecommendProgrammeData() {
        StringBuilder builder = new StringBuilder();
        JSONObject resultData = JsonTool.getJSONObject(dataObject,"result");
        if(dataObject != null){
            // This overwrites the header read in init with the same data.header value.
            mHeaderAnswer = JsonTool.getJsonValue(dataObject, "header");
        }
        // With data but no result, the text ends in "result" : null, which is still valid JSON.
        builder.append("{\"answer\":"+JSONObject.quote(mHeaderAnswer)+" , \"result\" : "+resultData+"}");


        return builder.toString();
    }

    /**
     * Fallback shape for codes other than the three known ones, holding only the answer, for
     * example {"answer":"OK"}.
     */
    private String getOtherData() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"answer\":"+JSONObject.quote(mHeaderAnswer)+"}");
        return builder.toString();
    }


    private String getChannelProgrammeList() {
        StringBuilder builder = new StringBuilder();

        JSONObject data = JsonTool.getJSONObject(json_object, "data");

        if (data != null) {

            mHeaderAnswer = JsonTool.getJsonValue(data, "header");

            JSONObject result = JsonTool.getJSONObject(data, "result");
            if (result != null) {

                mTVName = JsonTool.getJsonValue(result, "channel");

                JSONArray byDate = JsonTool.getJsonArray(result, "byDate");

                StringBuilder byDateBuilder = new StringBuilder();
                byDateBuilder.append("[");
                if (byDate != null) {
                    int len = byDate.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject byDateObject = (JSONObject) byDate.get(i);
                            String key = JsonTool.getJsonValue(byDateObject, "date");

                            builder.append("{").append("\"date\":"+"\""+key+"\",");

                            JSONArray programmes = JsonTool.getJsonArray(byDateObject, "programs");
                            if (programmes != null) {

                                int programmesLen = programmes.length();

                                builder.append("\"programme:\":"+"[");

                                StringBuilder programmesBuilder = new StringBuilder();

                                for (int j = 0; j < programmesLen; j++) {

                                    JSONObject programmesObject = programmes.getJSONObject(j);

                                    String time = JsonTool.getJsonValue(programmesObject, "time");
                                    String title = JsonTool.getJsonValue(programmesObject, "title");

                                    programmesBuilder.append(DataTool.formatString("{\"time\":\"{0}\" , \"title\":\"{1}\"}", time, title));

                                    if (j != programmesLen-1) {
                                        programmesBuilder.append(",");
                                    }

                                }

                                builder.append(programmesBuilder.toString() +"]");

                            }

                            builder.append("}");

                            if (i != len-1) {
                                builder.append(",");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    byDateBuilder.append(builder);
                }

                byDateBuilder.append("]");

                builder.append("{\"answer\":"+"\""+mHeaderAnswer+"\" , \"type\":"+"\""+mCode+"\" , \"tv_channel\" :"+"\""+mTVName+"\" , \"data\" : "+byDateBuilder.toString()+"}");

            }
        }
        return builder.toString();
    }


    private String getRecommendProgramme() {

        StringBuilder builder = new StringBuilder();

        JSONObject data = JsonTool.getJSONObject(json_object, "data");

        StringBuilder listBuilder = new StringBuilder();

        listBuilder.append("[");

        if (data != null) {
            mHeaderAnswer = JsonTool.getJsonValue(data, "header");

            JSONObject result = JsonTool.getJSONObject(data, "result");

            if (result != null) {

                JSONArray broadcastsArray = JsonTool.getJsonArray(result, "broadcasts");

                if (broadcastsArray != null) {

                    StringBuilder broadcastsBuilder = new StringBuilder();

                    for (int i = 0; i < broadcastsArray.length(); i++) {

                        try {
                            JSONObject broadcastsObject = broadcastsArray.getJSONObject(i);

                            if (broadcastsObject != null) {
                                String name = JsonTool.getJsonValue(broadcastsObject, "name");
                                String score = JsonTool.getJsonValue(broadcastsObject, "score");

                                StringBuilder programmesBuilder = new StringBuilder();

                                programmesBuilder.append("[");

                                JSONArray programmesArray = JsonTool.getJsonArray(broadcastsObject, "programs");

                                if (programmesArray != null) {

                                    for (int k = 0; k < programmesArray.length(); k++) {

                                        JSONObject programmesObject = programmesArray.getJSONObject(k);

                                        String time = JsonTool.getJsonValue(programmesObject, "time");
                                        String channel = JsonTool.getJsonValue(programmesObject, "channel");
                                        String title = JsonTool.getJsonValue(programmesObject, "title");

                                        programmesBuilder.append(DataTool.formatString("{\"time\":\"{0}\" , \"channel\":\"{1}\" , \"title\":\"{3}\"}", time,channel,title));

                                        if (k != programmesArray.length()-1) {
                                            programmesBuilder.append(",");
                                        }

                                    }

                                }

                                broadcastsBuilder.append(DataTool.formatString("{\"name\":\"{0}\" , \"score\":\"{1}\" , \"programmes\":{2} }", name,score,programmesBuilder.append("]").toString()));

                                if (i != broadcastsArray.length() -1) {
                                    broadcastsBuilder.append(",");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    listBuilder.append(broadcastsBuilder.toString());
                }
            }

        }

        listBuilder.append("]");

        builder.append("{\"answer\":"+"\""+mHeaderAnswer+"\" , \"type\":"+"\""+mCode+"\" , \"data\" : "+listBuilder.toString()+"}");

        return builder.toString();

    }


}
