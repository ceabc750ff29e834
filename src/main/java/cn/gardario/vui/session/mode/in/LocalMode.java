/*
 * Sorts a result into one of three kinds, confirm, select or free text, by which of the top-level
 * confirm, select and freetext keys holds a non-empty value, checked in that order. The chosen
 * kind goes to mType and picks which value field the switch fills. The getters hand these values
 * to callers, and getType tells which one applies. The message text is copied from the base
 * class's message field.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class LocalMode extends BaseInMode{

	public final static String TAG = "LocalMode";

	public final static int CONFIRM = 0;
	public final static int FREETEXT = 1;
	public final static int SELECT = 2;
	
	/**
	 * Holds one of CONFIRM, SELECT or FREETEXT. It starts at 0, which equals CONFIRM, so a fresh
	 * object whose three keys are all empty or absent still runs the CONFIRM branch of the switch.
	 */
	private int mType;
	private String mMessage;
	
	/**
	 * confirm mode 
	 */
	private String mMessageContent;
	private String mConfirmVALUE;
	
	/**
	 * free text mode 
	 */
	private String mFreeTextContent;
	
	/**
	 * select mode 
	 */
	private String mSelectedItem;
	private String mDomain;

	@Override
	public void init(JSONObject json_localmode) {
		super.init(json_localmode);
		String confirmValue = JsonTool.getJsonValue(json_localmode, "confirm");
		String selectValue = JsonTool.getJsonValue(json_localmode, "select");
		String freeTextValue = JsonTool.getJsonValue(json_localmode, "freetext");
		// The order sets the priority: with both confirm "yes" and select "2" present, the type is
		// CONFIRM and the select value is not stored.
		if (confirmValue != null && !confirmValue.equals("")) {
			mType = CONFIRM;
			mMessage = this.message;
		} else if (selectValue != null && !selectValue.equals("")) {
			mType = SELECT;
			mMessage = this.message;
		} else if (freeTextValue != null && !freeTextValue.equals("")) {
			mType = FREETEXT;
			mMessage = this.message;
		}
		System.out.println("confirm :" + JsonTool.getJsonValue(json_localmode, "confirm") + "  select :" + 
				JsonTool.getJsonValue(json_localmode, "select") +" freetext: "+JsonTool.getJsonValue(json_localmode, "freetext"));
			
		this.mDomain = JsonTool.getJsonValue(json_localmode, "domain");
		
		switch(mType) {
		case CONFIRM:
			this.mMessageContent = JsonTool.getJsonValue(json_localmode, "message");
			mConfirmVALUE = confirmValue;
			System.out.print("mMessageContent :" + this.mMessageContent + "  mConfirmVALUE :" + 
		this.mConfirmVALUE + " mDomain: "+this.mDomain +" \n");
			break;
		case SELECT:
			this.mSelectedItem = selectValue;
			System.out.print("mConfirmVALUE :" + this.mConfirmVALUE + " mDomain: "+this.mDomain +" \n");
			
			break;
		case FREETEXT:
			this.mFreeTextContent = freeTextValue;
			break;
		default:
			break;
		}
		
	
	}

	public int getType(){
		return mType;
	}
	
	public String getFreeText(){
		return mFreeTextContent;
	}
	
	public String getConfirmValue(){
		return mConfirmVALUE;
	}
	
	public String getSelectedItem(){
		return mSelectedItem;
	}
	
	public String getMessage(){
		return mMessage;
	}

}
