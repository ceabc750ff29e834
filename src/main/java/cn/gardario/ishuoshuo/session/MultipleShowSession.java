/*
 * Shows up to four candidate domains when a request matched several, and lets the user pick one.
 * Each item in the "result" array of mDataObject fills one of four fixed rows. Its "domain" code
 * is looked up in three parallel tables to get a label and an icon. Rows with no item are hidden
 * along with the divider above them. A tap stops speech and sends the item's own "onClick"
 * protocol back through onUiProtocal.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several domains understood at once: result [{domain, onClick}], up to four shown. A tap sends
 * that item's onClick so the talk service handles the chosen domain.
 */
public class MultipleShowSession extends CommBaseSession {
	/**
	 * Fixed slots in the layout, so any items past the fourth are never read.
	 */
	private static final int[] ITEM_VIEWS = { R.id.lyMultiDomainItem1, R.id.lyMultiDomainItem2,
			R.id.lyMultiDomainItem3, R.id.lyMultiDomainItem4 };
	/**
	 * Divider k sits between item row k and row k+1, which is why there is one fewer divider than
	 * rows.
	 */
	private static final int[] DIVIDER_VIEWS = { R.id.lyMultiDomainDivider1, R.id.lyMultiDomainDivider2,
			R.id.lyMultiDomainDivider3 };

	/**
	 * DOMAINS, DOMAIN_NAMES and DOMAIN_ICONS are parallel tables of 29 entries each. An index
	 * found in DOMAINS picks the label and icon at the same position, so all three must be edited
	 * together and kept in the same order.
	 */
	private static final String[] DOMAINS = { "CALL", "SMS", "CONTACT", "CONTACT_SEND", "WEATHER", "MUSIC",
			"STOCK", "NEARBY_SEARCH", "INCITY_SEARCH", "DIANPING", "POSITION", "ROUTE", "REMINDER", "APP", "SEARCH",
			"NEWS", "NOVEL", "COOKBOOK", "SITEMAP", "APP_OR_WEBSITE", "VIDEO", "MOVIE", "TRAIN", "FLIGHT", "WEIBO",
			"TV", "TRANSLATION", "YELLOWPAGE", "SETTING" };
	private static final String[] DOMAIN_NAMES = { "打电话", "发短信", "查联系人", "发送名片", "天气", "音乐", "股票", "周边",
			"搜地点", "点评", "定位", "路线", "提醒", "应用", "搜索", "新闻", "小说", "菜谱", "网站", "网站", "视频", "电影",
			"火车", "航班", "微博", "电视", "翻译", "黄页", "设置" };
	private static final int[] DOMAIN_ICONS = { R.drawable.ic_multidomain_call, R.drawable.ic_multidomain_sms,
			R.drawable.ic_multidomain_contact, R.drawable.ic_multidomain_contact, R.drawable.ic_multidomain_weather,
			R.drawable.ic_multidomain_music, R.drawable.ic_multidomain_stock, R.drawable.ic_multidomain_nearby,
			R.drawable.ic_multidomain_nearby, R.drawable.ic_multidomain_nearby, R.drawable.ic_multidomain_route,
			R.drawable.ic_multidomain_route, R.drawable.ic_multidomain_memo, R.drawable.ic_multidomain_app,
			R.drawable.ic_multidomain_search, R.drawable.ic_multidomain_news, R.drawable.ic_multidomain_novel,
			R.drawable.ic_multidomain_cookbook, R.drawable.ic_multidomain_website,
			R.drawable.ic_multidomain_website, R.drawable.ic_multidomain_video, R.drawable.ic_multidomain_movie,
			R.drawable.ic_multidomain_train, R.drawable.ic_multidomain_flight, R.drawable.ic_multidomain_weibo,
			R.drawable.ic_multidomain_tv, R.drawable.ic_multidomain_translation,
			R.drawable.ic_multidomain_yellowpage, R.drawable.ic_multidomain_settings };

	public MultipleShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// Read from mDataObject rather than mResultObject, because here "result" is the array
		// itself.
		JSONArray items = getJsonArray(mDataObject, "result");
		View view = new ContentView(mContext, R.layout.multidomain_content_view);
		// Each slot either fills its row or hides it; no rows are added or removed.
		for (int i = 0; i < ITEM_VIEWS.length; i++) {
			View itemView = view.findViewById(ITEM_VIEWS[i]);
			JSONObject item = getJSONObject(items, i);
			// With two items, rows 3 and 4 are hidden and so are dividers 2 and 3, leaving divider
			// 1 between the two shown rows. With no items, every row and every divider is hidden.
			if (item == null) {
				itemView.setVisibility(View.GONE);
				// The first row has no divider above it, so it hides nothing extra.
				if (i > 0) {
					view.findViewById(DIVIDER_VIEWS[i - 1]).setVisibility(View.GONE);
				}
				continue;
			}
			String domain = getJsonValue(item, "domain");
			// A domain code not in DOMAINS leaves index at -1. The row then shows the raw code as
			// text, with the search icon.
			int index = -1;
			for (int j = 0; j < DOMAINS.length; j++) {
				if (DOMAINS[j].equals(domain)) {
					index = j;
				}
			}
			((TextView) itemView.findViewById(R.id.txtMultiDomainText)).setText(index < 0 ? domain
					: DOMAIN_NAMES[index]);
			((ImageView) itemView.findViewById(R.id.imgMultiDomainIcon))
					.setImageResource(index < 0 ? R.drawable.ic_multidomain_search : DOMAIN_ICONS[index]);
			// Captured as final so each row's listener sends its own item's protocol, not the last
			// one built in the loop.
			final String onClick = getJsonValue(item, "onClick");
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Speech is stopped first so the answer does not keep playing while the chosen
					// domain is handled.
					cancelTTS();
					onUiProtocal(onClick);
				}
			});
		}
		addSessionView(view);
	}
}
