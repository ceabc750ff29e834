/*
 * Shows a list of places with a sort menu, and reuses the same view when later results come back.
 * The first putProtocol that carries shops builds the content view, wires the ELinearLayout with
 * mViewBinder, and adds the view once. Every call, including that first one, then refills the
 * list, the header count and the sort actions. Choosing a sort action shows a loading spinner and
 * sends the action's "onSelected" protocol. The spinner is hidden again when the next putProtocol
 * arrives. Each row expands on tap, opens a map from its address and dials its phone number.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.view.ELinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Places: result {shops:[{id, name, branch_name, address, telephone, city, distance, rate, url,
 * latitude, longtitude, regions, categories}], actions:[{title, onSelected, focus}]}. The actions
 * are the sort orders; picking one asks the talk service again, and its next POI_SHOW comes back
 * to this same session, which refills the list in place.
 */
public class PoiShowSession extends CommBaseSession {
	/**
	 * Map key under which each row's shop JSONObject is handed to the binder.
	 */
	private static final String KEY_SHOP = "shop";

	/**
	 * These views are created on the first call that has shops and are kept for every later
	 * refill.
	 */
	private View mContentView = null;
	private ELinearLayout mPoiList = null;
	private ViewGroup mSortList = null;
	private View mLoadingView = null;

	/**
	 * Called by ELinearLayout for each row it shows. Each call fills the row from the shop object
	 * stored under KEY_SHOP.
	 */
	private ELinearLayout.ViewBinder mViewBinder = new ELinearLayout.ViewBinder() {

		@Override
		public void bindViewData(int position, View view, Map<String, ?> data) {
			final JSONObject shop = (JSONObject) data.get(KEY_SHOP);
			((TextView) view.findViewById(R.id.textViewPoiName)).setText(getJsonValue(shop, "name"));
			((TextView) view.findViewById(R.id.textViewPoiBranchName)).setText(getJsonValue(shop, "branch_name"));
			((TextView) view.findViewById(R.id.textViewPoiCategory)).setText(join(getJsonArray(shop, "categories")));
			((TextView) view.findViewById(R.id.textViewPoiRegion)).setText(join(getJsonArray(shop, "regions")));
			// a search in a city gives no distance (0 or -1)
			String distance = getJsonValue(shop, "distance");
			((TextView) view.findViewById(R.id.textViewPoiDistance)).setText(distance.matches("[1-9][0-9]*") ? distance
					+ "m" : "");
			// A rate that does not parse as a float hides the bar instead of showing a wrong
			// value. For example, "4.5" gives four and a half stars, while "" hides it. The
			// distance just above shows only a positive integer with no leading zero, so "350"
			// becomes "350m" and "0" or "-1" become empty.
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBarPoi);
			try {
				ratingBar.setRating(Float.parseFloat(getJsonValue(shop, "rate")));
			} catch (NumberFormatException e) {
				ratingBar.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.textViewPoiAddr)).setText(getJsonValue(shop, "address"));
			((TextView) view.findViewById(R.id.textViewPoiPhone)).setText(getJsonValue(shop, "telephone"));

			// The extra panel starts in whatever state the layout gives it, and each tap on the
			// row flips it between shown and gone.
			final View extend = view.findViewById(R.id.linearLayoutPoiItemExtend);
			view.findViewById(R.id.linearLayoutPoiListItem).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					extend.setVisibility(extend.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			view.findViewById(R.id.textViewPoiAddr).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For latitude "39.9", longitude "116.4" and name N this builds
					// "geo:39.9,116.4?q=39.9,116.4(N)" with N URI-encoded, so the map app shows a
					// labelled pin.
					String latLng = getJsonValue(shop, "latitude") + "," + getJsonValue(shop, "longtitude");
					Uri uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(getJsonValue(shop, "name"))
							+ ")");
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
			view.findViewById(R.id.textViewPoiPhone).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String telephone = getJsonValue(shop, "telephone");
					// An empty phone number makes the tap do nothing, rather than starting a call
					// to "tel:".
					if (!telephone.equals("")) {
						mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone)));
					}
				}
			});
		}
	};

	public PoiShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		JSONArray shops = getJsonArray(mResultObject, "shops");
		// Only the first call builds the view. Later calls, such as the reply to a sort choice,
		// reach the refill code below with the existing views.
		if (mContentView == null) {
			// If the very first reply has no shops, nothing is built or shown. The view can still
			// be created by a later reply that has shops.
			if (shops == null) {
				return;
			}
			// Inflated with no parent because addSessionView decides where it goes.
			mContentView = LayoutInflater.from(mContext).inflate(R.layout.poi_content_view, null);
			mPoiList = (ELinearLayout) mContentView.findViewById(R.id.listPoi);
			mPoiList.setBindResource(R.layout.poi_list_item);
			mPoiList.setDividerDrawable(R.drawable.horizontal_divider);
			mPoiList.setDividerHorizontalMargin(mContext.getResources().getDimensionPixelSize(
					R.dimen.poi_list_divier_margin));
			mPoiList.setViewBinder(mViewBinder);
			mSortList = (ViewGroup) mContentView.findViewById(R.id.frarmeLayoutPoiListSort);
			mLoadingView = mContentView.findViewById(R.id.progressBarPoiLoading);
			mContentView.findViewById(R.id.textViewPoiSort).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSortList.setVisibility(mSortList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			addSessionView(mContentView);
		}
		// Clears the spinner a sort tap turned on, now that its reply has arrived.
		mLoadingView.setVisibility(View.GONE);

		// On a later call whose shops are missing, the list ends up empty and the header shows the
		// poi_data_empty string. Otherwise the header shows the count, e.g. three shops give
		// "3个结果".
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; shops != null && i < shops.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_SHOP, getJSONObject(shops, i));
			data.add(map);
		}
		((TextView) mContentView.findViewById(R.id.textViewPoiHeader)).setText(data.isEmpty() ? mContext
				.getString(R.string.poi_data_empty) : data.size() + "个结果");
		mPoiList.resetPageIndex();
		mPoiList.setData(data);
		// Rebuilt on every reply, so the highlighted sort follows whatever "focus" the latest
		// reply marks.
		setSortActions(getJsonArray(mResultObject, "actions"));
	}

	private void setSortActions(JSONArray actions) {
		// Old entries are removed first so repeated replies do not stack duplicate sort items. The
		// menu is closed as well.
		mSortList.removeAllViews();
		mSortList.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject action = getJSONObject(actions, i);
			final String onSelected = getJsonValue(action, "onSelected");
			View item = inflater.inflate(R.layout.poi_sort_list_item, mSortList, false);
			TextView name = (TextView) item.findViewById(R.id.textViewPoiSortItemName);
			name.setText(getJsonValue(action, "title"));
			// Only the exact string "true" marks an action as the current sort.
			item.setSelected("true".equals(getJsonValue(action, "focus")));
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu closes and the spinner shows until the next putProtocol refills the
					// list and hides it.
					mSortList.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					cancelTTS();
					onUiProtocal(onSelected);
				}
			});
			mSortList.addView(item);
		}
	}

	/**
	 * Joins the array's values with single spaces: ["a","b"] gives "a b", and a null or empty
	 * array gives "".
	 */
	private static String join(JSONArray array) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (i > 0) {
				builder.append(" ");
			}
			builder.append(array.optString(i));
		}
		return builder.toString();
	}
}
