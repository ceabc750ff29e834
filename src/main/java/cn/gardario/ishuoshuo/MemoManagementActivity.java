/*
 * Lists the user's memos on swipeable pages and lets each row be switched on or off, given a new
 * due time or deleted. The activity builds a pager adapter that makes one list fragment per title
 * in R.array.memo_indicator and caches it. Each fragment queries memos through the shared
 * IDataControl, split by whether the due time has passed. Each fragment shows them through a
 * cursor adapter that tags row buttons with the memo id. Every change goes first through
 * IDataControl. Only when that succeeds are the reminder alarm and the list cursor updated.
 */
package cn.gardario.ishuoshuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.ishuoshuo.service.memo.ExpandCollapseAnimation;
import cn.gardario.ishuoshuo.service.memo.ReminderManager;
import cn.gardario.ishuoshuo.util.Util;
import cn.gardario.ishuoshuo.view.DatetimePickDialog;
import cn.gardario.ishuoshuo.view.DatetimePickDialog.OnDatetimePickListener;
import cn.gardario.ishuoshuo.widget.TitlePageIndicator;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.modes.MemoInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class MemoManagementActivity extends FragmentActivity {

	
	public static final String TAG = "MemoManagementActivity";
	
	/**
	 * Pattern for the absolute part of each row's due-date text; the relative text from
	 * Util.getReadableDateTime is appended after it in bindView.
	 */
	private static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	
	private Button mBtnBack;
	
	private TitlePageIndicator mTitlePageIndicator;
	
	private ViewPager mViewPager;
	
	private MemoFragmentPagerAdapter mPagerAdapter;
	
	/**
	 * One formatter shared by all rows of all pages; bindView is its only user.
	 */
	private final SimpleDateFormat mDefaultDateFormat = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
	
	/**
	 * Taken from the application in onCreate and used by every fragment for queries, updates and
	 * deletes, so it must be set before any page creates its view.
	 */
	private IDataControl mDataControl = null;
	
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // The pages are not restored from saved state: MemoFragement has no empty constructor, so
        // the adapter builds them again.
        super.onCreate(null);  
        setContentView(R.layout.activity_memo_management);
        findViews();
        
        mDataControl = ((MainApplication)getApplication()).getDataControl();
        mPagerAdapter = new MemoFragmentPagerAdapter(getSupportFragmentManager());
  
        mViewPager.setAdapter(mPagerAdapter);
        // The 0 opens the pager on the first page, the one with memos whose due time is still
        // ahead.
        mTitlePageIndicator.setViewPager(mViewPager, 0);
        setListener();
    }
	
	private void findViews()
	{
		mBtnBack = (Button)findViewById(R.id.btnBack);
		mTitlePageIndicator = (TitlePageIndicator)findViewById(R.id.titlePageIndicator);
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
	}
	
	private void setListener()
	{
		mBtnBack.setOnClickListener(mOnClickListener);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btnBack:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops the adapter's title and fragment arrays after the fragments have been torn down by
		// super.onDestroy().
		mPagerAdapter.onDestory();
	}
	
	/**
	 * Turns a length in seconds into a prompt string, choosing days/hours/minutes, hours/minutes
	 * or minutes/seconds by size; the input is the gap between a due time and now, so it is
	 * expected to be non-negative.
	 */
	private String parseTime(int timeInSecond)
	{
		String returnValue;
		
		if (timeInSecond >= 86400) {
			// Example: 90061 s gives day 1, and the remainder of 3661 s gives hour 1 and minute 1.
			int day = timeInSecond / 86400;
			int minute = timeInSecond % 86400 / 60 % 60;
			int hour = timeInSecond % 86400 / 3600;
			returnValue = String.format(getString(R.string.memo_time_length_prompt_dd_hh_mm), day, hour, minute);
		}
		else if (timeInSecond >= 3600) {
			// Example: 3725 s gives hour 1 and minute 62 % 60 = 2.
			int minute = timeInSecond / 60 % 60;
			int hour = timeInSecond / 3600;
			returnValue = String.format(getString(R.string.memo_time_length_prompt_hh_mm), hour, minute);
		}
		else {
			// Example: 125 s gives minute 2 and second 5.
			int minute = timeInSecond / 60 % 60;
			int second = timeInSecond % 60;
			returnValue = String.format(getString(R.string.memo_time_length_prompt_mm_ss), minute, second);
		}
		
		return returnValue;
	}
	
	/**
	 * Keeps one MemoFragement per page title and lets a fragment ask its sibling pages to re-query
	 * after an edit.
	 */
	private class MemoFragmentPagerAdapter extends FragmentPagerAdapter {  
		  
		/**
		 * Declared before mFragments on purpose: that array is sized by getCount(), which reads
		 * this field while fields are initialized.
		 */
		private String[] mPageTitle = MemoManagementActivity.this.getResources().getStringArray(R.array.memo_indicator);
		
		/**
		 * Slots stay null until getItem first asks for that page.
		 */
		private MemoFragement[] mFragments = new MemoFragement[getCount()];
		
        public MemoFragmentPagerAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
        	// Returns the cached fragment when there is one, so refresh() calls from
        	// notifyDataSetChanged reach the same instance the pager shows.
        	MemoFragement fragment = mFragments[position];
        	if (fragment == null) {
        		// Every page sorts by due time, earliest first.
        		fragment = new MemoFragement(this, position, "due_time ASC");
        		mFragments[position] = fragment;
        	}
        	
            return fragment;  
        }  
  
        @Override  
        public int getCount() {  
            // Once onDestory has cleared the titles this reports 0 pages.
            return mPageTitle != null ? mPageTitle.length : 0;  
        }  
  
        @Override  
        public CharSequence getPageTitle(int position) {  
            return mPageTitle != null ? mPageTitle[position] : null;  
        }  
        
        /**
         * Re-queries every page already created except the one at the except index. The caller has
         * already refreshed its own list.
         */
        public void notifyDataSetChanged(int except) {
        	int count = getCount(); 
        	for (int i = 0; i < count; i++) {
        		if (i != except && mFragments[i] != null) {
        			mFragments[i].refresh();
        		}
        	}
        }
        
        /**
         * Releases the title and fragment arrays; the adapter reports no pages after this.
         */
        public void onDestory() {
        	mPageTitle = null;
        	mFragments = null;
        }
    } 
	
	/**
	 * One page of the pager. It lists the memos picked by its position, keeps the expanded row
	 * menu, and handles the row buttons for status, modify and delete.
	 */
	private class MemoFragement extends ListFragment {
		private int mPosition; 
		private MemoFragmentPagerAdapter mParent;
		private MemoCursorAdapter mAdapter;
		/**
		 * Menu panel currently open, so it can be hidden when another row is opened.
		 */
		private View mViewMemoExpanded;
		private String mOrderBy;
		private ReminderManager mReminderManager = new ReminderManager(MemoManagementActivity.this);
		
		private DatetimePickDialog mDatetimePickDialog;
		
		public MemoFragement(MemoFragmentPagerAdapter parent, int position, String orderBy) {
			mParent = parent;
			mPosition = position;
			mOrderBy = orderBy;
			mReminderManager = new ReminderManager(MemoManagementActivity.this);
		}
		
		/**
		 * Position 0 selects memos due later than now and position 1 those due now or earlier. Any
		 * other position passes a null selection. The time is read on each call, so the split
		 * moves as time passes.
		 */
		private String getMemoSelection(int position) {
			String selection = null;
			switch (position) {
			case 0:
				//提醒时间未到
				selection = "due_time>" + System.currentTimeMillis();
				break;
			case 1:
				//提醒时间已到
				selection = "due_time<=" + System.currentTimeMillis();
				break;
			default:
				break;
			}
			return selection;
		}
		
		private Cursor getMemoCursor(){
			Cursor cursor = mDataControl.getMemoCursor(getMemoSelection(mPosition), mOrderBy);
			Log.e("MEMO", "Cursor size=" + cursor.getCount());
			return cursor;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Log.d("MemoFragement", "onCreateView");
			return inflater.inflate(R.layout.memo_list, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			Log.d("MemoFragement", "onActivityCreated");
			
			super.onActivityCreated(savedInstanceState);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			Log.d("MemoFragement", "onViewCreated");
			super.onViewCreated(view, savedInstanceState);
			// Only the _id column is mapped for SimpleCursorAdapter; bindView fills all the real
			// row content itself.
			mAdapter = new MemoCursorAdapter(MemoManagementActivity.this, R.layout.memo_list_item, getMemoCursor(), 
					new String[] {"_id"}, new int[]{R.id.linearLayoutMemoItem}, mOnClickListener);
			setListAdapter(mAdapter);
		}
		
		@Override
		public void onResume(){
			Log.d("MemoFragement", "onResume()");
			super.onResume();
			// Re-queries on every resume, because memos cross from the first page to the second as
			// their due times pass.
			mAdapter.changeCursor(getMemoCursor());
		}
		
		@Override
        public void onAttach(Activity activity) {
			Log.d("MemoFragement", "onAttach()  id:" + this.getId() + ",tag:"+this.getTag());
			super.onAttach(activity);
			
		}
		
		@Override
		public void onDestroy()
		{
			Log.d("MemoFragement", "onDestory()");
			mParent = null;
			// changeCursor closes the previous cursor, so this also releases the query held by the
			// list.
			mAdapter.changeCursor(null);
			mAdapter = null;
			if (mDatetimePickDialog != null) {
				mDatetimePickDialog.setOnDatetimePickListener(null);
				mDatetimePickDialog.cancel();
				mDatetimePickDialog = null;
			}
			mOnClickListener = null;
			mViewMemoExpanded = null;
			mReminderManager = null;
			super.onDestroy();
		}
		
		/**
		 * Called by the pager adapter when another page has changed a memo.
		 */
		public void refresh() {
			mAdapter.changeCursor(getMemoCursor());
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The memo id was stored as the tag of each button by bindView; unboxing it needs
				// that tag to be set.
				int id = (Integer)v.getTag();
				
				switch(v.getId())
				{
				case R.id.imageViewMemoStatus:
					final MemoInfo info = mDataControl.getMemo(id);
					
					// An active memo is switched off and its alarm is cancelled. An inactive memo
					// is switched on only when its due time is still ahead. A past-due inactive
					// memo is left as it is.
					if (info.status == 1){
						info.status = 0;
						if (mDataControl.updateMemo(info)) {
							mReminderManager.cancel(id);
							mAdapter.changeCursor(getMemoCursor());
						}else{
							Toast.makeText(MemoManagementActivity.this, MemoManagementActivity.this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (info.dueTime > System.currentTimeMillis()) {
							info.status = 1;
							if (mDataControl.updateMemo(info)) {
								mReminderManager.register(info.id, info.dueTime);
								// The toast shows the time left; a memo due in 3725 s reads as 1
								// hour 2 minutes.
								String timeLbl = parseTime((int)((info.dueTime - System.currentTimeMillis()) / 1000));
								Toast.makeText(MemoManagementActivity.this, 
										String.format(getString(R.string.register_reminder_prompt), timeLbl), Toast.LENGTH_SHORT).show();
								mAdapter.changeCursor(getMemoCursor());
							}else{
								Toast.makeText(MemoManagementActivity.this, MemoManagementActivity.this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case R.id.btnMemoModify:
					final MemoInfo memoToModify = mDataControl.getMemo(id);
					
					if (mDatetimePickDialog == null) { 
						mDatetimePickDialog = new DatetimePickDialog(MemoManagementActivity.this, R.style.DatetimePickDialog);  
					}
					// Set on every click so the listener works on the memo that was just chosen
					mDatetimePickDialog.setOnDatetimePickListener(new OnDatetimePickListener() {
						
						@Override
						public void onDatetimePick(long dateTime) {
							long timeNow = System.currentTimeMillis();
							// The change is made on a new MemoInfo built from memoToModify, and the
							// stored memo is only updated on success.
							MemoInfo updateMemoInfo = new MemoInfo(memoToModify);
							updateMemoInfo.dueTime = dateTime;
							
							// A time at or before now forces the memo inactive; otherwise it keeps
							// its current status, so an inactive memo stays inactive.
							if (dateTime <= timeNow) {
								updateMemoInfo.status = 0;
							}
							
							// The alarm follows the stored status: re-registered at the new time
							// when active, cancelled when inactive.
							if (mDataControl.updateMemo(updateMemoInfo)) {
								if (updateMemoInfo.status == 1) {
									mReminderManager.register(id, dateTime);
									String timeLbl = parseTime((int)((dateTime - timeNow) / 1000));
									Toast.makeText(MemoManagementActivity.this, 
											String.format(getString(R.string.register_reminder_prompt), timeLbl), Toast.LENGTH_SHORT).show();
								}
								else if (updateMemoInfo.status == 0) {
									mReminderManager.cancel(id);
								}
								mAdapter.changeCursor(getMemoCursor());
								// The new due time can move the memo to the other page, so sibling
								// pages re-query as well.
								mParent.notifyDataSetChanged(mPosition);
							}else{
								Toast.makeText(MemoManagementActivity.this, MemoManagementActivity.this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
							}
						}
					});
					mDatetimePickDialog.setTimeInMillis(memoToModify.dueTime);
					mDatetimePickDialog.show();   
					break;
				case R.id.btnMemoDelete:
					new AlertDialog.Builder(MemoManagementActivity.this)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle(R.string.prompt)
				        .setMessage(R.string.delete_memo_prompt)
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {

				            	// Deletion asks for confirmation first. Only this page is
				            	// refreshed, because the memo was listed here alone.
				            	if (mDataControl.deleteMomo(id)) {
				            		mReminderManager.cancel(id);
				            		mAdapter.changeCursor(getMemoCursor());
				            	}else{
				            		Toast.makeText(MemoManagementActivity.this, MemoManagementActivity.this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
				            	}
				            }
				        })
				        .setNegativeButton(android.R.string.cancel, null)
				        .create()
				        .show();
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Tapping a row toggles its menu panel. The adapter holds which position was last opened
		 * and whether it is open. Tapping the same row flips it with a collapse or expand
		 * animation. Tapping another row hides the previous panel at once and expands the new one.
		 */
		@Override
	    public void onListItemClick(ListView l, View view, int position, long id) {
			super.onListItemClick(l, view, position, id);
			int lastMenuPosition = mAdapter.getExpandedMenuPosition();
			View currentView = view.findViewById(R.id.linearLayoutMemoMenuPanel);
			
			if (lastMenuPosition == position) {
				if (mAdapter.getExpandedStatus()) {
					mAdapter.setExpandedStatus(false);
					ExpandCollapseAnimation animation =
			                new ExpandCollapseAnimation(
			                		currentView,
			                        false,
			                        300
			                );
					mViewMemoExpanded = null;
					currentView.startAnimation(animation);
				}else{
					mAdapter.setExpandedStatus(true);
					ExpandCollapseAnimation animation =
			                new ExpandCollapseAnimation(
			                		currentView,
			                        true,
			                        300
			                );
					mViewMemoExpanded = currentView;
					currentView.startAnimation(animation);
				}
			}else{
				mAdapter.setExpandedMenuPosition(position);
				if (mViewMemoExpanded != null) {
					// The old panel is hidden without animation, so only one menu looks open at a
					// time.
					mViewMemoExpanded.setVisibility(View.GONE);
				}
				mAdapter.setExpandedStatus(true);
				ExpandCollapseAnimation animation =
		                new ExpandCollapseAnimation(
		                	currentView,
		                        true,
		                        300
		                );		
				currentView.startAnimation(animation);
				mViewMemoExpanded = currentView;
			}
		}
	}
	
	/**
	 * Binds memo rows and keeps the expanded-menu state for its fragment; all three row buttons
	 * share the fragment's click listener.
	 */
	private class MemoCursorAdapter extends SimpleCursorAdapter{
		
		/**
		 * -1 means no row has been opened yet, so no list position matches it.
		 */
		private int mExpandedMenuPosition = -1;
		
		private boolean mExpandedStatus = false;
		
		private OnClickListener mOnClickListener;
		
		/**
		 * Reused for every row, set from that row's due time just before formatting.
		 */
		private Calendar mCalendar = Calendar.getInstance();
		
		public MemoCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, OnClickListener l) {
			super(context, layout, c, from, to);
			mOnClickListener = l;
		}

		@Override  
		public void bindView(View view, Context context, Cursor cursor)
		{  
			// Columns: 0 id, 1 title, 3 due time, 4 status
			int id = cursor.getInt(0);
			int status = cursor.getInt(4);
			
			ImageView imageViewMemoStatus = (ImageView)view.findViewById(R.id.imageViewMemoStatus);
			imageViewMemoStatus.setImageResource(status == 1 ? R.drawable.ic_memo_status_on : R.drawable.ic_memo_status_off);
			// Each clickable view carries the memo id so the shared listener can tell which memo
			// was hit.
			imageViewMemoStatus.setTag(id);
			imageViewMemoStatus.setOnClickListener(mOnClickListener);
			TextView textViewMemoTitle = (TextView)view.findViewById(R.id.textViewMemoTitle);
			textViewMemoTitle.setText(cursor.getString(1));
			TextView textViewMemoDatetime = (TextView)view.findViewById(R.id.textViewMemoDueDate);
			mCalendar.setTimeInMillis(cursor.getLong(3));
			// Example: a due time shows as the formatted date and time followed straight away by
			// the readable text for the same instant.
			textViewMemoDatetime.setText(mDefaultDateFormat.format(mCalendar.getTime())
					+ Util.getReadableDateTime(context, mCalendar));
			Button btnModify = (Button)view.findViewById(R.id.btnMemoModify);
			btnModify.setTag(id);
			btnModify.setOnClickListener(mOnClickListener);
			Button btnDelete = (Button)view.findViewById(R.id.btnMemoDelete);
			btnDelete.setOnClickListener(mOnClickListener);
			btnDelete.setTag(id);
			
		}

		public int getExpandedMenuPosition() {
			return mExpandedMenuPosition;
		}

		public void setExpandedMenuPosition(int mExpandedMenuPosition) {
			this.mExpandedMenuPosition = mExpandedMenuPosition;
		}

		public boolean getExpandedStatus() {
			return mExpandedStatus;
		}

		public void setExpandedStatus(boolean mExpandedStatus) {
			this.mExpandedStatus = mExpandedStatus;
		}
	}
}
