/*
 * Builds a vertical list of feature cards, one per supported domain, and reports card taps to a
 * listener. initFunctionViews asks TalkService which domains are supported, depending on whether
 * the network is connected, and adds a card for each match in a fixed order. Each card is inflated
 * from a layout and filled with an icon, a heading and a random example from KnowledgeMode, and is
 * tagged with its domain name. One shared click listener reads that tag and passes it to the
 * IFunctionListener that is current at click time, so the listener may be set before or after the
 * cards are built.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.KnowledgeMode;
import cn.gardario.ishuoshuo.net.Network;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.ishuoshuo.service.talk.TalkService;

import java.util.ArrayList;

/**
 * Reports itself as temporary and has nothing to free on release.
 */
public class FunctionContainer extends LinearLayout implements ISessionView {
	public static final String TAG = "FunctionView";

	/**
	 * Receives the tag of the tapped card, which is one of the domain strings passed to the add
	 * methods, such as "MUSIC".
	 */
	public interface IFunctionListener {
		public void onFunctionItemClick(String type);
	}

	private LayoutInflater mLayoutInflater;
	private IFunctionListener mFunctionListener;

	public FunctionContainer(Context context) {
		super(context);

		// The inflater is fetched once here and reused by both card builders.
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.function_bg);
	}

	public void initFunctionViews() {
		// Clearing first keeps repeated calls from stacking duplicate cards.
		removeAllViews();

		boolean isNetwork = Network.hasNetWorkConnect();

		// The supported set can differ with connectivity, so a rebuild after the network changes
		// can show different cards. A null list shows every card (see isSupport).
		ArrayList<String> list = TalkService.getSupportList(isNetwork);

		// The order of these checks is the top-to-bottom order of the cards.
		if (isSupport("MUSIC", list)) {
			addFunctionItem("MUSIC", R.drawable.ic_function_music, R.array.function_example_music, mFunctionClickListener);
		}
		if (isSupport("TV", list)) {
			addFunctionItem("TV", R.drawable.ic_function_tv, R.array.function_example_tv, mFunctionClickListener);
		}
		if (isSupport("STOCK", list)) {
			addFunctionItem("STOCK", R.drawable.ic_function_stock, R.array.function_example_stock, mFunctionClickListener);
		}
		if (isSupport("NEARBY_SEARCH", list)) {
			addFunctionItem("NEARBY_SEARCH", R.drawable.ic_function_nearby, R.array.function_example_nearby, mFunctionClickListener);
		}
		if (isSupport("ROUTE", list)) {
			addFunctionItem("ROUTE", R.drawable.ic_function_maproute, R.array.function_example_route, mFunctionClickListener);
		}
		if (isSupport("FLIGHT", list)) {
			addFunctionItem("FLIGHT", R.drawable.ic_function_flight, R.array.function_example_flight, mFunctionClickListener);
		}
		if (isSupport("TRAIN", list)) {
			addFunctionItem("TRAIN", R.drawable.ic_function_train, R.array.function_example_train, mFunctionClickListener);
		}
		if (isSupport("CALL", list)) {
			addFunctionItem("CALL", R.drawable.ic_function_call, R.array.function_example_call, mFunctionClickListener);
		}
		if (isSupport("SMS", list)) {
			addFunctionItem("SMS", R.drawable.ic_function_sms, R.array.function_example_sms, mFunctionClickListener);
		}
		if (isSupport("CONTACT", list)) {
			addFunctionItem("CONTACT", R.drawable.ic_function_contact, R.array.function_example_contact, mFunctionClickListener);
		}
		if (isSupport("WEIBO", list)) {
			// Only WEIBO uses the builder that also shows the binding state of three accounts.
			addFunctionWeiboItem("WEIBO", R.drawable.ic_function_weibo, R.array.function_example_weibo, mFunctionClickListener);
		}
		if (isSupport("REMINDER", list)) {
			addFunctionItem("REMINDER", R.drawable.ic_function_memo, R.array.function_example_memo, mFunctionClickListener);
		}
		if (isSupport("YELLOWPAGE", list)) {
			addFunctionItem("YELLOWPAGE", R.drawable.ic_function_yellowpage, R.array.function_example_yellowpage, mFunctionClickListener);
		}
		if (isSupport("APP", list)) {
			addFunctionItem("APP", R.drawable.ic_function_app, R.array.function_example_app, mFunctionClickListener);
		}
		if (isSupport("SITEMAP", list)) {
			addFunctionItem("SITEMAP", R.drawable.ic_function_sitemap, R.array.function_example_sitemap, mFunctionClickListener);
		}
		if (isSupport("NEWS", list)) {
			addFunctionItem("NEWS", R.drawable.ic_function_news, R.array.function_example_news, mFunctionClickListener);
		}
		if (isSupport("COOKBOOK", list)) {
			addFunctionItem("COOKBOOK", R.drawable.ic_function_cookbook, R.array.function_example_cookbook, mFunctionClickListener);
		}
		if (isSupport("TRANSLATION", list)) {
			addFunctionItem("TRANSLATION", R.drawable.ic_function_translation, R.array.function_example_translation, mFunctionClickListener);
		}
		if (isSupport("MOVIE", list)) {
			addFunctionItem("MOVIE", R.drawable.ic_function_movie, R.array.function_example_movie, mFunctionClickListener);
		}
		if (isSupport("VIDEO", list)) {
			addFunctionItem("VIDEO", R.drawable.ic_function_video, R.array.function_example_video, mFunctionClickListener);
		}
		if (isSupport("NOVEL", list)) {
			addFunctionItem("NOVEL", R.drawable.ic_function_novel, R.array.function_example_novel, mFunctionClickListener);
		}
		if (isSupport("WEATHER", list)) {
			addFunctionItem("WEATHER", R.drawable.ic_function_weather, R.array.function_example_weather, mFunctionClickListener);
		}
		if (isSupport("SEARCH", list)) {
			addFunctionItem("SEARCH", R.drawable.ic_function_search, R.array.function_example_search, mFunctionClickListener);
		}
    	if (isSupport("SETTING", list)) {
    		addFunctionItem("SETTING", R.drawable.ic_function_setting, R.array.function_example_setting,
    				mFunctionClickListener);
    	}
		if (isSupport("UNKNOWN", list)) {
			addFunctionItem("UNKNOWN", R.drawable.ic_function_talk, R.array.function_example_talk, mFunctionClickListener);
		}
	}

	/**
	 * Passes an empty code, so only the domain prefix is matched.
	 */
	private boolean isSupport(String domain, ArrayList<String> list) {
		return isSupport(domain, "", list);
	}

	/**
	 * Builds the prefix "domain" or "domain,code" and accepts any list entry that starts with it,
	 * skipping null entries. For example, domain "TV" with code "1" gives "TV,1", and an entry
	 * "TV,1" also matches plain "TV". A null list means no restriction and returns true, while an
	 * empty list returns false.
	 */
	private boolean isSupport(String domain, String code, ArrayList<String> list) {
		domain = domain + (((code != null) && !code.equals("")) ? ("," + code) : "");
		if (list != null) {
			for (String str : list) {
				if ((str != null) && str.startsWith(domain)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same card as addFunctionItem, plus three icons whose images show whether each account is
	 * bound. The binding flags are read from UserPreference on each build, so they only refresh
	 * when initFunctionViews runs again.
	 */
	private void addFunctionWeiboItem(String functionName, int iconResId, int exampleArrayResId, OnClickListener onClickListener) {
		/*
		 * Content
		 */
		Context context = getContext();

		// Inflating without attaching lets the layout params be resolved against this container,
		// and the view is added only after it is fully filled.
		View view = mLayoutInflater.inflate(R.layout.function_weibo_item_view, this, false);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayoutFunctionItem);

		ImageView imageViewIcon = (ImageView) ll.findViewById(R.id.imageViewFunctionIcon);
		imageViewIcon.setImageResource(iconResId);

		TextView textViewFunction = (TextView) ll.findViewById(R.id.textViewFunction);
		textViewFunction.setText(KnowledgeMode.getRandomContentString(getContext(), exampleArrayResId));

		TextView textViewHead = (TextView) ll.findViewById(R.id.textViewHead);
		textViewHead.setText(KnowledgeMode.getHeadString(context, exampleArrayResId));

		/*
		 * Weibo Icon
		 */
		UserPreference up = new UserPreference(context);
		// Each flag defaults to false, so an account with no stored value shows its unbound icon.
		boolean weiboSinaBind = up.getBoolean("Key_Weibo_Sina_Bind", false);
		boolean weiboTecentBind = up.getBoolean("Key_Weibo_Tencent_Bind", false);
		boolean weiboRenrenBind = up.getBoolean("Key_Weibo_Renren_Bind", false);

		ImageView imageViewWeiboSina = (ImageView) ll.findViewById(R.id.imageViewWeiboSina);
		imageViewWeiboSina.setImageResource(weiboSinaBind ? R.drawable.ic_function_weibo_sina_binded : R.drawable.ic_function_weibo_sina_unbind);

		ImageView imageViewWeiboTecent = (ImageView) ll.findViewById(R.id.imageViewWeiboTecent);
		imageViewWeiboTecent.setImageResource(weiboTecentBind ? R.drawable.ic_function_weibo_tecent_binded : R.drawable.ic_function_weibo_tecent_unbind);

		ImageView imageViewWeiboRenren = (ImageView) ll.findViewById(R.id.imageViewWeiboRenren);
		imageViewWeiboRenren.setImageResource(weiboRenrenBind ? R.drawable.ic_function_weibo_renren_binded : R.drawable.ic_function_weibo_renren_unbind);

		/*
		 * Create view
		 */
		ll.setTag(functionName);
		ll.setOnClickListener(onClickListener);
		addView(view);
	}

	/**
	 * Inflates one card, fills its icon, heading and example text, then tags it with functionName
	 * and appends it after the existing cards.
	 */
	private void addFunctionItem(String functionName, int iconResId, int exampleArrayResId, OnClickListener onClickListener) {
		/*
		 * Content
		 */
		View view = mLayoutInflater.inflate(R.layout.function_item_view, this, false);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayoutFunctionItem);

		ImageView imageViewIcon = (ImageView) ll.findViewById(R.id.imageViewFunctionIcon);
		imageViewIcon.setImageResource(iconResId);

		TextView textViewFunction = (TextView) ll.findViewById(R.id.textViewFunction);
		// A new random example is picked each time the cards are rebuilt.
		textViewFunction.setText(KnowledgeMode.getRandomContentString(getContext(), exampleArrayResId));

		TextView textViewHead = (TextView) ll.findViewById(R.id.textViewHead);
		textViewHead.setText(KnowledgeMode.getHeadString(getContext(), exampleArrayResId));

		/*
		 * Create view
		 */
		ll.setTag(functionName);
		ll.setOnClickListener(onClickListener);
		addView(view);
	}

	/**
	 * Shared by every card. It reads mFunctionListener when the tap happens and ignores the tap if
	 * no listener is set.
	 */
	private OnClickListener mFunctionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mFunctionListener != null) {
				mFunctionListener.onFunctionItemClick((String) v.getTag());
			}
		}
	};

	public IFunctionListener getFunctionListener() {
		return mFunctionListener;
	}

	public void setFunctionListener(IFunctionListener functionListener) {
		this.mFunctionListener = functionListener;
	}

	@Override
	public boolean isTemporary() {
		// Marks this view as temporary for the session that holds it.
		return true;
	}

	/**
	 * Nothing to free. The views go away when the container is discarded or rebuilt.
	 */
	@Override
	public void release() {
	}
}
