/*
 * Collects ticket slots from semantic.intent into public fields. The type given to the constructor
 * decides what else is read: FLIGHT also takes taskName, returnDate and the normalHeader answer,
 * and any other type takes only the shared slots. A reply without semantic or intent leaves every
 * slot null on a first init.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

/**
 * 机票和火车票
 */
public class TripMode extends BaseInMode {
    public static final String TAG = "TrainMode";
    public static final String TRAIN = "TRAIN";
    public static final String FLIGHT = "FLIGHT";
    public String origin;
    public String destination;
    public String departTime;
    public String departDate;
    public String ticketType;
    private String mType;
    public String taskName ;
    public String normalAnswer;
    public String sort;
    public String returnDate;

    /**
     * type is compared with FLIGHT in init, so it must not be null when the reply has an intent.
     */
    public TripMode(String type) {
        mType = type;
    }

    @Override
    public void init(JSONObject json) {
        super.init(json);
        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject intent;
        if (semantic != null) {
            intent = JsonTool.getJSONObject(semantic, "intent");
            if (intent != null) {
                origin = JsonTool.getJsonValue(intent, "origin");
                destination = JsonTool.getJsonValue(intent, "destination");
                departTime = JsonTool.getJsonValue(intent, "departTime");
                departDate = JsonTool.getJsonValue(intent, "departDate");
                // The ticket type is stored from the intent's code key.
                ticketType = JsonTool.getJsonValue(intent, "code");
                sort = JsonTool.getJsonValue(intent,"sort");
                if(mType.equals(FLIGHT)) {
                    taskName = JsonTool.getJsonValue(intent, "taskName");
                    returnDate = JsonTool.getJsonValue(intent, "returnDate");
                    // normalAnswer is read from semantic itself, one level above the intent slots.
                    normalAnswer = JsonTool.getJsonValue(semantic, "normalHeader");
                    System.out.println("mType : " + mType+ " origin:"+origin+" destination: "+destination+" departTime: "
                            +departTime+" departDate :"+departDate+" ticketType :"+ticketType+" taskName :"+taskName +" normalAnswer :"+normalAnswer +" returnDate: "+returnDate);
                }else{
                    // Non-flight types such as TRAIN leave taskName, returnDate and normalAnswer
                    // unset.
                    System.out.println("mType : " + mType+ " origin:"+origin+" destination: "+destination+" departTime: "
                            +departTime+" departDate :"+departDate+" ticketType :"+ticketType);
                }
            }
        }
    }
}
