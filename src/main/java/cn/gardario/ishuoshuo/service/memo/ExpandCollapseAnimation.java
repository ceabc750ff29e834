package cn.gardario.ishuoshuo.service.memo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its full height (expand), or shrinks it to nothing (collapse).
 * The view is VISIBLE from the start of an expand and GONE at the end of a collapse.
 */
public class ExpandCollapseAnimation extends Animation {
	
	private View mView;
	private boolean mExpand;
	private int mHeight;
	
	public ExpandCollapseAnimation(View view, boolean expand, int duration) {
		mView = view;
		mExpand = expand;
		setDuration(duration);
		
		mView.measure(View.MeasureSpec.makeMeasureSpec(((View)mView.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = mView.getMeasuredHeight();
		
		if (mExpand) {
			mView.getLayoutParams().height = 0;
			mView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			params.height = (int)(mHeight * (mExpand ? interpolatedTime : 1 - interpolatedTime));
		} else if (mExpand) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = 0;
			mView.setVisibility(View.GONE);
		}
		mView.requestLayout();
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
