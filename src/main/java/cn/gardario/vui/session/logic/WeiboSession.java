/*
 * Runs a short dialogue for composing a weibo post. A WEIBO request opens it with either an empty
 * input prompt or the text it already has, DOMAIN_LOCAL free text and hand input add to or replace
 * the text, and a DOMAIN_LOCAL confirm sends or cancels it and ends the session. The state carried
 * between calls is vendorType, mWeiboContent and mCurrentType. Free text is accepted only after a
 * prompt has set mCurrentType.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.InputContentMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.WeiboMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.LocalOutMode;

import org.json.JSONObject;

/**
 * 微博会话处理类，记录微博会话过程中的相关数据，并根据服务端的相关指令，生成相应的结果
 */
public class WeiboSession extends BaseSession {
	/** LOG TAG */
	public static final String TAG = "WeiboSession";
	/**
	 * DOMAIN_HAND_INPUT_CONTENT and DOMAIN_LOCAL are accepted here so that follow-up input reaches
	 * this session.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = { "WEIBO",
			"DOMAIN_HAND_INPUT_CONTENT", "DOMAIN_LOCAL", "UNKNOWN" };

	/**
	 * Set only when a WEIBO request carries a non-empty vendor, and then repeated in every later
	 * content prompt.
	 */
	private String vendorType;
	/**
	 * Each prompt method sets this to INPUT_FREETEXT_WEIBO and a confirm clears it to null; free
	 * text is appended only while it holds that value.
	 */
	private String mCurrentType;
	/**
	 * The text collected so far: free text is appended to it, hand input replaces it, and
	 * confirming sends it.
	 */
	private String mWeiboContent;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putMode(BaseInMode mode) {
		// Four cases follow from whether vendor and content are non-empty; an empty string counts
		// the same as null.
		if("WEIBO".equals(mode.domain)){
			WeiboMode weiboMode = (WeiboMode) mode;
				if ((weiboMode.vendor != null && !weiboMode.vendor.equals(""))) {
					if ((weiboMode.vendor != null && !weiboMode.vendor.equals(""))) {
						System.out.println("---" + weiboMode.vendor);
						vendorType = weiboMode.vendor;
						if (weiboMode.content == null || weiboMode.content.equals("")) {// vendor为true，content为false
							sendWeiboWithVendorWithText(null);
						} else {// vendor为true，content为true
							sendWeiboWithVendorWithText(weiboMode.content);
						}
					}
				} else {
					if (weiboMode.content == null || weiboMode.content.equals("")) {// vendor为false，content为false
						sendWeiboNoVendorNoText();
					} else {// vendor为false，content为true
						sendWeiboNoVendorWithText(weiboMode.content);
					}
				}
		}else if("DOMAIN_LOCAL".equals(mode.domain)){
			LocalMode local = (LocalMode) mode;
			BaseOutMode outMode;
			switch (local.getType()) {
			case LocalMode.CONFIRM: // 确认/取消
				outMode = new LocalOutMode();
				System.out.println("cofirm :" + mCurrentType);
				outMode.domain = "SESSION_END";
				outMode.origin_type = "WEIBO";
				// "send" and "ok" both confirm; the onOK strings in the prompts carry "ok".
				if ("send".equals(local.getConfirmValue()) || "ok".equals(local.getConfirmValue())) {
					outMode.type = "CONFIRM_WEIBO";
					outMode.data = comfirmSendWeiboOk();
					outputProtocal(outMode.toString());
				} else if ("cancel".equals(local.getConfirmValue())) {
					outMode.type = "WEIBO_CANCEL";
					outMode.data = "{\"answer\":\"操作已经取消\"}";// 取消微博
					outputProtocal(outMode.toString());
				}
				// release and the reset run for any confirm value, so a value that is neither
				// confirm nor cancel ends the session with no message.
				release();
				mCurrentType = null;
				break;
			case LocalMode.FREETEXT: // 自由文本输入
				if ("INPUT_FREETEXT_WEIBO".equals(mCurrentType)) {
					mCurrentType = "INPUT_FREETEXT_WEIBO";
					String freetext = local.getFreeText();
					if (mWeiboContent == null) {
						mWeiboContent = freetext;
					} else {
						// The pieces are joined with no separator; for example, "Hello" and "
						// world" give "Hello world".
						StringBuilder sb = new StringBuilder();
						sb.append(mWeiboContent).append(freetext);
						mWeiboContent = sb.toString();
					}
					inputWeiBoContentOrSend(mWeiboContent);
				}
				break;

			default:
				break;
			}

		}else if("DOMAIN_HAND_INPUT_CONTENT".equals(mode.domain)){
			InputContentMode input = (InputContentMode) mode;
			// Hand input replaces the collected text instead of appending, and it does not check
			// mCurrentType.
			mWeiboContent = input.getContent();
			inputWeiBoContentOrSend(input.getContent());
		}
		
	
	}

	/**
	 * The content sent is whatever mWeiboContent holds at confirm time.
	 */
	private String comfirmSendWeiboOk() {
		JSONObject object = new JSONObject();
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "content", mWeiboContent);
		putJSONObjectData(object,"answer","正在为您发送微博");
		putJSONObjectData(object, "result", result);
		return object.toString();
	}

	private void sendWeiboWithVendorWithText(String content) {
		System.out.println("..sendWeiboWithVendorWithText.." + vendorType);
		if (content != null) {
			inputWeiBoContentOrSend(content);
		} else {
			sendWeiboWithVendorNoText();
		}
		// Assigned after the prompt, so a request without text sets the content to null and later
		// free text starts fresh.
		mWeiboContent = content;
	}

	/**
	 * Differs from sendWeiboNoVendorNoText only in adding the vendor to the result.
	 */
	private void sendWeiboWithVendorNoText() {
		System.out.println("..sendWeiboWithVendorNoText.." + vendorType);
		BaseOutMode baseMode = new BaseOutMode();
		baseMode.domain = "SESSION_SHOW";
		mCurrentType = "INPUT_FREETEXT_WEIBO";
		baseMode.type = mCurrentType;
		JSONObject object = new JSONObject();
		putJSONObjectData(object, "answer", "请输入微博内容");
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "vendor", vendorType);
		// These strings match the DOMAIN_LOCAL confirm input that the CONFIRM case handles.
		putJSONObjectData(result, "onOK","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(result, "onCancel","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(object, "result", result);
		baseMode.data = object.toString();
		outputProtocal(baseMode.toString());
	}

	private void sendWeiboNoVendorNoText() {
		System.out.println("..sendWeiboNoVendorNoText..");
		BaseOutMode baseMode = new BaseOutMode();
		baseMode.domain = "SESSION_SHOW";
		mCurrentType = "INPUT_FREETEXT_WEIBO";
		baseMode.type = mCurrentType;
		JSONObject object = new JSONObject();
		putJSONObjectData(object, "answer", "请输入微博内容");
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "onCancel","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(result, "onOK","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(object, "result", result);
		baseMode.data = object.toString();
		outputProtocal(baseMode.toString());
	}

	/**
	 * Stores the text first so that later free text is appended to it.
	 */
	private void sendWeiboNoVendorWithText(String content) {
		System.out.println("..sendWeiboNoVendorWithText..");
		BaseOutMode baseMode = new BaseOutMode();
		baseMode.domain = "SESSION_SHOW";
		mCurrentType = "INPUT_FREETEXT_WEIBO";
		baseMode.type = mCurrentType;
		mWeiboContent=content;
		baseMode.data = writeWeiboContent(mWeiboContent);
		outputProtocal(baseMode.toString());
	}

	private void inputWeiBoContentOrSend(String content) {
		BaseOutMode baseMode = new BaseOutMode();
		baseMode.domain = "SESSION_SHOW";
		mCurrentType = "INPUT_FREETEXT_WEIBO";
		baseMode.type = mCurrentType;
		baseMode.data = writeWeiboContent(content);
		outputProtocal(baseMode.toString());
	}
	
	private String writeWeiboContent(String content){
		String data ="{\"answer\":\"请继续说微博内容或选择发送/取消微博\" ,"
				+"\"content\":\""+content +"\" ,"+
				" \"onOK\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"ok\\\" ,"+
				"\\\"message\\\":\\\"确定\\\"}\" ,\"onCancel\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"cancel\\\" , \\\"message\\\":\\\"取消\\\" }\"}}";
		JSONObject object = new JSONObject();
		// The result repeats the current content and the vendor, together with the same ok and
		// cancel actions as the input prompts.
		putJSONObjectData(object, "answer", "请继续说微博内容或选择发送/取消微博");
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "content", content);
		putJSONObjectData(result, "vendor", vendorType);
		putJSONObjectData(result, "onOK","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(result, "onCancel","{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(object, "result", result);
		return object.toString();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSupported(BaseInMode mode) {
		boolean mIsSupport = false;
		for (String element : SUPPORT_MODE_DOMAIN) {
			if (mode.domain.equals(element)) {
				mIsSupport = true;
				break;
			}
		}
		return mIsSupport;
	}

	
}
