/*
 * Shows a TV station's schedule with one tab per day and, under the selected tab, that day's
 * programs as a list. setTVSearchResult stores the result, rebuilds one tab indicator per byDate
 * group labelled by getReadableDateTime, and selects the first tab. Selecting a tab, either
 * through the widget listener or setCurrentTab, turns that group's programs into time/title maps,
 * which the list's view binder writes into each row. mCurrentTab and mResult are shared by these
 * paths, and tab positions match byDate indices because the tabs are built in byDate order.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.TVByDateGroupItem;
import cn.gardario.ishuoshuo.model.TVProgramItem;
import cn.gardario.ishuoshuo.model.TVSearchResult;
import cn.gardario.ishuoshuo.util.Util;
import cn.gardario.ishuoshuo.widget.TabWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVStationContentView extends FrameLayout implements ISessionView {

    public static final String TAG = "TVStationContentView";

    /**
     * Pattern for the byDate group dates; a string it cannot parse is used unchanged as a tab
     * label.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Index of the selected tab, or -1 when none is selected; setCurrentTab ignores a request
     * equal to it.
     */
    private int mCurrentTab = -1;
    private LayoutInflater mInflater;
    private TabWidget mTabWidget;
    /**
     * Sends every selection change from the tab widget, clicked or not, into setCurrentTab, so the
     * list follows the tab.
     */
    private TabWidget.OnTabSelectionChanged mTabSelectionChangedListener = new TabWidget.OnTabSelectionChanged() {

        @Override
        public void onTabSelectionChanged(int tabIndex, boolean clicked) {
            setCurrentTab(tabIndex);
        }
    };

    private ELinearLayout mList;

    private TVSearchResult mResult;

    public TVStationContentView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view, so findViews can look up the tabs and the list right
        // after.
        mInflater.inflate(R.layout.tv_station_content_view, this, true);

        findViews();
        setListener();
        init();
    }

    private void findViews() {
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mList = (ELinearLayout) findViewById(android.R.id.list);
    }

    private void setListener() {
        mTabWidget.setTabSelectionListener(mTabSelectionChangedListener);
    }

    private void init() {
        mTabWidget.setDrawBottomStrips(false);
        mTabWidget.setDividerDrawable(R.drawable.ic_tab_divider);
        // 电视直播
        mList.setBindResource(R.layout.tv_station_list_item);
        mList.setDividerDrawable(R.drawable.horizontal_divider);
        // Reads the "time" and "title" keys that updateList puts into each row map.
        mList.setViewBinder(new ELinearLayout.ViewBinder() {

            @Override
            public void bindViewData(int position, View view, Map<String, ?> data) {
                TextView tvTime = (TextView) view.findViewById(R.id.textViewTVTime);
                tvTime.setText((String) data.get("time"));

                TextView tvTitle = (TextView) view.findViewById(R.id.textViewTVTitle);
                tvTitle.setText((String) data.get("title"));
            }
        });
    }

    private View getTabIndicator(String title) {
        View tab = mInflater.inflate(R.layout.tv_tab_indicator, mTabWidget, false);
        TextView tv = (TextView) tab.findViewById(R.id.title);
        tv.setText(title);
        return tab;
    }

    /**
     * An index outside the current tab count is ignored, so with no tabs every index is ignored.
     * Reselecting the current tab does not rebuild the list.
     */
    public void setCurrentTab(int index) {
        if (index >= 0 && index < mTabWidget.getTabCount()) {
            if (index != mCurrentTab) {
                mCurrentTab = index;

                mTabWidget.focusCurrentTab(mCurrentTab);
                updateList(index);
            }
        }
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    /**
     * Turns the byDate group at tabIndex into one map per program. A missing result, missing
     * byDate or out-of-range index leaves the list as it was. A group with null programs sets an
     * empty list.
     */
    private void updateList(int tabIndex) {
        if (mResult == null || mResult.byDate == null) {
            return;
        }

        if (tabIndex < 0 || tabIndex >= mResult.byDate.size()) {
            return;
        }

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        TVByDateGroupItem item = mResult.byDate.get(tabIndex);
        if (item.programs != null) {
            for (TVProgramItem progrem : item.programs) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("time", progrem.time);
                map.put("title", progrem.title);
                data.add(map);
            }
        }
        mList.resetPageIndex();
        mList.setData(data);
    }

    public void setTVSearchResult(TVSearchResult result) {
        if (mResult != result) {
            mResult = result;
        }

        // Tabs are added in byDate order, so tab i always shows group i when updateList runs.
        mTabWidget.removeAllViews();
        if (result != null && result.byDate != null) {
            for (int i = 0; i < result.byDate.size(); ++i) {
                TVByDateGroupItem item = result.byDate.get(i);
                mTabWidget.addView(getTabIndicator(getReadableDateTime(getContext(), item.date)));
            }
        }

        // tabs were rebuilt, so the first tab must be selected and listed again
        mCurrentTab = -1;
        setCurrentTab(0);
    }

    @Override
    public void release() {
        mTabSelectionChangedListener = null;
    }

    /**
     * Labels a yyyy-MM-dd date relative to now. A Util.daysOfTwo offset from -2 to 2 picks a
     * localized word, so -1 gives the yesterday string. Any other offset, such as 5, returns the
     * input string unchanged.
     */
    public static String getReadableDateTime(Context context, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DEFAULT_DATE_FORMAT.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date is returned as given, so the tab still gets a label.
            return date;
        }

        int days = Util.daysOfTwo(Calendar.getInstance(), calendar);
        switch (days) {
            case -2:
                date = context.getString(R.string.day_before_yesterday);
                break;
            case -1:
                date = context.getString(R.string.yesterday);
                break;
            case 0:
                date = context.getString(R.string.today);
                break;
            case 1:
                date = context.getString(R.string.tomorrow);
                break;
            case 2:
                date = context.getString(R.string.day_after_tomorrow);
                break;
            default:
                break;
        }

        return date;
    }

}
