/*
 * Lets the user pick a day and a time in five-minute steps, then hands the result to an
 * OnDatetimePickListener as epoch milliseconds. One Calendar holds the choice: the day buttons
 * shift its date, and the hour and minute wheels set its fields. Every change rewrites the date
 * label and the note from it. Callers seed it with setTimeInMillis, which rounds the minute and
 * moves both wheels to match. OK passes the calendar's time to the listener and closes; Cancel
 * only closes.
 */
package cn.gardario.ishuoshuo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.util.Util;
import cn.gardario.ishuoshuo.widget.WheelView;
import cn.gardario.ishuoshuo.widget.adapter.ArrayWheelAdapter;
import cn.gardario.ishuoshuo.widget.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatetimePickDialog extends Dialog {

	public static final String TAG = "DatetimePickDialog";

	private static final String DATETIME_FORMAT = "yyyy-MM-dd";

	/**
	 * Wheel labels; the minute wheel index times 5 equals the minute, so index 7 is 35.
	 */
	private static final String MINUTES_WHEEL_ITEMS[] = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45",
			"50", "55" };

	private Button mBtnLastDay, mBtnNextDay, mBtnCancel, mBtnOk;
	private TextView mTextViewDatetime, mTextViewDatetimeNote;
	private WheelView mWheelViewHour, mWheelViewMinute;

	/**
	 * Uses the default locale; the main label shows only the date part.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(DATETIME_FORMAT);
	private OnDatetimePickListener mOnDatetimePickListener;

	private Calendar mCalendar;

	public DatetimePickDialog(Context context) {
		this(context, 0);
	}

	public DatetimePickDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(true);
		setContentView(R.layout.dialog_datetime_pick);

		findViews();
		setListener();

		// Starts at the current moment, including its seconds and milliseconds, which no setter
		// here clears and which therefore reach the listener.
		mCalendar = Calendar.getInstance();

		Resources res = context.getResources();
		int textColor = res.getColor(R.color.brown);
		int textSize = res.getDimensionPixelSize(R.dimen.wheel_view_item_text_size);

		// Items 0 to 23, so a wheel index equals HOUR_OF_DAY directly.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		numericWheelAdapter.setTextColor(textColor);
		numericWheelAdapter.setTextSize(textSize);
		mWheelViewHour.setViewAdapter(numericWheelAdapter);

		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(context, MINUTES_WHEEL_ITEMS);
		arrayWheelAdapter.setTextColor(textColor);
		arrayWheelAdapter.setTextSize(textSize);
		mWheelViewMinute.setViewAdapter(arrayWheelAdapter);
	}

	private void findViews() {
		mTextViewDatetime = (TextView) findViewById(R.id.textViewDatetime);
		mTextViewDatetimeNote = (TextView) findViewById(R.id.textViewDatetimeNote);
		mBtnLastDay = (Button) findViewById(R.id.btnLastDay);
		mBtnNextDay = (Button) findViewById(R.id.btnNextDay);
		mWheelViewHour = (WheelView) findViewById(R.id.wheelViewHour);
		mWheelViewMinute = (WheelView) findViewById(R.id.wheelViewMinute);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnOk = (Button) findViewById(R.id.btnOK);
	}

	private void setListener() {
		mBtnLastDay.setOnClickListener(mOnClickListener);
		mBtnNextDay.setOnClickListener(mOnClickListener);
		mBtnCancel.setOnClickListener(mOnClickListener);
		mBtnOk.setOnClickListener(mOnClickListener);

		mWheelViewHour.addChangingListener(mOnHourChangedListener);
		mWheelViewMinute.addChangingListener(mOnMinuteChangedListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLastDay:
				// Calendar.add rolls month and year as needed, e.g. from the 1st of March back to
				// the last day of February.
				mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				notifyDatetimeChanged();
				break;

			case R.id.btnNextDay:
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				notifyDatetimeChanged();
				break;
			case R.id.btnCancel:
				dismiss();
				break;

			case R.id.btnOK:
				if (mOnDatetimePickListener != null) {
					mOnDatetimePickListener.onDatetimePick(mCalendar.getTimeInMillis());
				}
				dismiss();
				break;
			}
		}
	};

	private WheelView.OnWheelChangedListener mOnHourChangedListener = new WheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mCalendar.set(Calendar.HOUR_OF_DAY, newValue);
			notifyDatetimeChanged();
		}
	};

	private WheelView.OnWheelChangedListener mOnMinuteChangedListener = new WheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Maps the wheel index back through the labels: index 3 gives "15".
			int minute = Integer.parseInt(MINUTES_WHEEL_ITEMS[newValue]);
			mCalendar.set(Calendar.MINUTE, minute);
			notifyDatetimeChanged();
		}
	};

	public void setTimeInMillis(long milliseconds) {
		mCalendar.setTimeInMillis(milliseconds);

		// Example: 14:37 rounds to 14:40, so the hour wheel goes to item 14 and the minute wheel
		// to 40/5 = 8. At 23:56 the minute becomes 60, which carries to 00:00 on the next day
		// before the wheels are read, so both show 0 and the date label moves on a day.
		int minute = getNearIntMinute(mCalendar.get(Calendar.MINUTE));
		mCalendar.set(Calendar.MINUTE, minute);

		mWheelViewHour.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY));
		mWheelViewMinute.setCurrentItem(mCalendar.get(Calendar.MINUTE) / 5);
		notifyDatetimeChanged();
	}

	public void setOnDatetimePickListener(OnDatetimePickListener l) {
		mOnDatetimePickListener = l;
	}

	private void notifyDatetimeChanged() {
		// Recomputes both labels from the calendar; every change above calls this right after
		// touching mCalendar.
		mTextViewDatetime.setText(mDateFormat.format(mCalendar.getTime()));
		mTextViewDatetimeNote.setText(Util.getReadableDateTime(getContext(), mCalendar));
	}

	/**
	 * Rounds up to a multiple of 5, e.g. 13 → 15, 55 → 55, 58 → 60, which the calendar carries
	 * into the next hour.
	 */
	private int getNearIntMinute(int minute) {
		int mod = minute % 5;
		return mod == 0 ? minute : minute + 5 - mod;
	}

	public interface OnDatetimePickListener {
		void onDatetimePick(long milliseconds);
	}
}
