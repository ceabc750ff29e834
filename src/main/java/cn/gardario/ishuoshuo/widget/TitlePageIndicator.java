/*
 * Draws the titles of a ViewPager's pages and follows the pager's scrolling. setViewPager makes
 * this view the pager's page-change listener. The three page callbacks store the current page, its
 * scroll offset and the scroll state, then pass each event on to the listener set through
 * setOnPageChangeListener. onDraw reads those fields to place up to three titles around the
 * middle, then draws the footer line and a triangle or underline marker. onMeasure stacks the
 * paddings, text height and footer sizes into the height, and a tap released in the left or right
 * third moves the pager by one page.
 */
package cn.gardario.ishuoshuo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.gardario.ishuoshuo.R;

/**
 * Shows the page titles of a ViewPager: the current title in the middle and its neighbours at the
 * sides, moving with the pages, over a footer line with a marker under the current title. Tapping
 * the left or right side goes to the previous or next page.
 */
public class TitlePageIndicator extends View implements PageIndicator {
	
	public static final String TAG = "TitlePageIndicator";
	
	/**
	 * Values of mFooterIndicatorStyle. NONE leaves the marker height out of onMeasure, and
	 * TRIANGLE and UNDERLINE choose the marker drawn in onDraw.
	 */
	private static final int INDICATOR_NONE = 0;
	private static final int INDICATOR_TRIANGLE = 1;
	private static final int INDICATOR_UNDERLINE = 2;
	/**
	 * Any linePosition other than this puts the footer line at the bottom of the view, with the
	 * marker reaching up from it toward the titles.
	 */
	private static final int LINE_POSITION_TOP = 1;
	
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Stays -1 until a scroll callback or setCurrentItem sets it; until then onDraw takes the
	 * pager's own current item.
	 */
	private int mCurrentPage = -1;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentPage to the next page, as reported by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	private int mScrollState;
	
	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	
	private int mColorText;
	private int mColorSelected;
	private boolean mBoldText;
	/**
	 * Inset from each padded side; onDraw clamps every title inside it.
	 */
	private float mClipPadding;
	private float mFooterLineHeight;
	private int mFooterIndicatorStyle;
	private float mFooterIndicatorHeight;
	private float mFooterIndicatorUnderlinePadding;
	private float mFooterPadding;
	private int mLinePosition;
	private float mTopPadding;
	
	public TitlePageIndicator(Context context) {
		this(context, null);
	}
	
	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = getResources();
		// Each attribute left out of the layout falls back to the matching default resource. The
		// TypedArray is recycled at the end, so every read must come before that.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator);
		mColorText = a.getColor(R.styleable.TitlePageIndicator_android_textColor,
				res.getColor(R.color.default_title_indicator_text_color));
		mColorSelected = a.getColor(R.styleable.TitlePageIndicator_selectedColor,
				res.getColor(R.color.default_title_indicator_selected_color));
		mBoldText = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold,
				res.getBoolean(R.bool.default_title_indicator_selected_bold));
		mClipPadding = a.getDimension(R.styleable.TitlePageIndicator_clipPadding,
				res.getDimension(R.dimen.default_title_indicator_clip_padding));
		mFooterLineHeight = a.getDimension(R.styleable.TitlePageIndicator_footerLineHeight,
				res.getDimension(R.dimen.default_title_indicator_footer_line_height));
		mFooterIndicatorStyle = a.getInteger(R.styleable.TitlePageIndicator_footerIndicatorStyle,
				res.getInteger(R.integer.default_title_indicator_footer_indicator_style));
		mFooterIndicatorHeight = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorHeight,
				res.getDimension(R.dimen.default_title_indicator_footer_indicator_height));
		mFooterIndicatorUnderlinePadding = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorUnderlinePadding,
				res.getDimension(R.dimen.default_title_indicator_footer_indicator_underline_padding));
		mFooterPadding = a.getDimension(R.styleable.TitlePageIndicator_footerPadding,
				res.getDimension(R.dimen.default_title_indicator_footer_padding));
		mLinePosition = a.getInteger(R.styleable.TitlePageIndicator_linePosition,
				res.getInteger(R.integer.default_title_indicator_line_position));
		mTopPadding = a.getDimension(R.styleable.TitlePageIndicator_topPadding,
				res.getDimension(R.dimen.default_title_indicator_top_padding));
		mPaintText.setTextSize(a.getDimension(R.styleable.TitlePageIndicator_android_textSize,
				res.getDimension(R.dimen.default_title_indicator_text_size)));
		mPaintFooter.setColor(a.getColor(R.styleable.TitlePageIndicator_footerColor,
				res.getColor(R.color.default_title_indicator_footer_color)));
		Drawable background = a.getDrawable(R.styleable.TitlePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}
	
	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager, so other code hears page events only
		// through mListener.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}
	
	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}
	
	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}
	
	@Override
	public void setCurrentItem(int item) {
		// mViewPager is used without a null check, so setViewPager must have been called first.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}
	
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of the pair on screen and positionOffset how far the next page
		// has come in; onDraw slides the titles by exactly this amount.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// During a drag or settle, onPageScrolled keeps the page and offset current, so only a
		// selection made while the pager is idle resets the offset here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
	
	private float getTextHeight() {
		Paint.FontMetrics fm = mPaintText.getFontMetrics();
		return fm.descent - fm.ascent;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float height = getPaddingTop() + mTopPadding + getTextHeight() + mFooterPadding + mFooterLineHeight
				+ getPaddingBottom();
		if (mFooterIndicatorStyle != INDICATOR_NONE) {
			height += mFooterIndicatorHeight;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int)Math.ceil(height), heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn without a pager, an adapter and at least one page.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		if (count == 0) {
			return;
		}
		// A stored page past the end, as after the adapter shrinks, is clamped to the last page.
		int page = mCurrentPage < 0 ? mViewPager.getCurrentItem() : Math.min(mCurrentPage, count - 1);
		// The page nearest the middle is the selected one while scrolling.
		int selected = mPageOffset > 0.5f ? page + 1 : page;
		
		float left = getPaddingLeft() + mClipPadding;
		float right = getWidth() - getPaddingRight() - mClipPadding;
		// One full page of scroll moves a title by this distance.
		float halfWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float middle = getPaddingLeft() + halfWidth;
		// The ascent is negative, so subtracting it puts the top of the text top padding below the
		// view's padding.
		float baseline = getPaddingTop() + mTopPadding - mPaintText.getFontMetrics().ascent;
		float selectedLeft = 0, selectedRight = 0;
		
		// These four pages cover every title that can be within one page width of the middle.
		// Example: page 3 at offset 0.4 gives distance -1.4 for page 2 (skipped), -0.4 for page 3,
		// 0.6 for page 4 and 1.6 for page 5 (skipped).
		for (int i = Math.max(0, page - 1); i <= Math.min(count - 1, page + 2); i++) {
			CharSequence title = adapter.getPageTitle(i);
			String text = title == null ? "" : title.toString();
			boolean isSelected = i == selected;
			// Bold is set before measureText, so the width of the selected title includes it.
			mPaintText.setFakeBoldText(isSelected && mBoldText);
			mPaintText.setTypeface(isSelected && mBoldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float textWidth = mPaintText.measureText(text);
			// Only the middle title and its neighbours at the sides are shown.
			float distance = i - page - mPageOffset;
			if (Math.abs(distance) > 1) {
				continue;
			}
			// At distance 0 the title is centred on the middle, and at ±1 it would be centred on
			// the padded edges before the clamp pulls it back inside.
			float x = middle + distance * halfWidth - textWidth / 2;
			// Titles are held inside the clip padding at both sides.
			x = Math.max(left, Math.min(x, right - textWidth));
			mPaintText.setColor(isSelected ? mColorSelected : mColorText);
			canvas.drawText(text, x, baseline, mPaintText);
			if (isSelected) {
				// Only the selected title's span is kept. If that title is out of range or
				// skipped, both values stay 0 and no underline is drawn.
				selectedLeft = x;
				selectedRight = x + textWidth;
			}
		}
		
		float lineTop = mLinePosition == LINE_POSITION_TOP ? getPaddingTop()
				: getHeight() - getPaddingBottom() - mFooterLineHeight;
		canvas.drawRect(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop + mFooterLineHeight, mPaintFooter);
		
		// At the top, the marker grows downward (+1) from the line's bottom edge; otherwise it
		// grows upward (-1) from the line's top edge.
		float direction = mLinePosition == LINE_POSITION_TOP ? 1 : -1;
		float edge = mLinePosition == LINE_POSITION_TOP ? lineTop + mFooterLineHeight : lineTop;
		if (mFooterIndicatorStyle == INDICATOR_TRIANGLE) {
			mPath.reset();
			// The tip sits mFooterIndicatorHeight from the line and the base is twice that wide.
			// The triangle is always under the view's middle, not under the selected title.
			mPath.moveTo(middle, edge + direction * mFooterIndicatorHeight);
			mPath.lineTo(middle + mFooterIndicatorHeight, edge);
			mPath.lineTo(middle - mFooterIndicatorHeight, edge);
			mPath.close();
			canvas.drawPath(mPath, mPaintFooter);
		} else if (mFooterIndicatorStyle == INDICATOR_UNDERLINE && selectedRight > selectedLeft) {
			float top = edge + direction * mFooterIndicatorHeight;
			// min and max order the top and bottom for either direction, and the padding widens
			// the underline past both ends of the title.
			canvas.drawRect(selectedLeft - mFooterIndicatorUnderlinePadding, Math.min(top, edge),
					selectedRight + mFooterIndicatorUnderlinePadding, Math.max(top, edge), mPaintFooter);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no pages the event is not consumed, so it can go to the parent.
		if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Example: at width 600, a release below x 200 goes back and above x 400 goes forward.
			// The middle third, or a step past either end of the list, does nothing but still
			// consumes the event.
			float sixth = getWidth() / 6f;
			int current = mViewPager.getCurrentItem();
			if (event.getX() < getWidth() / 2f - sixth && current > 0) {
				setCurrentItem(current - 1);
			} else if (event.getX() > getWidth() / 2f + sixth && current < mViewPager.getAdapter().getCount() - 1) {
				setCurrentItem(current + 1);
			}
		}
		return true;
	}
}
