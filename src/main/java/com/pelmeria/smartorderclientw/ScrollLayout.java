/*
 * Lays its children side by side, each measured to the container's full size, and pages between
 * them by scrolling its own content sideways. onInterceptTouchEvent decides whether a gesture is a
 * horizontal drag. Once it returns true, onTouchEvent moves the content with scrollBy and, on
 * release, picks a page from the fling speed or from the page that shows most. snapToScreen clamps
 * the page, updates mCurScreen, tells the PageListener when the page changes, and starts a
 * Scroller animation that computeScroll steps each frame. mDragging and the last touch coordinates
 * are shared by both touch methods.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右翻页的容器：每个子 View 占满整个宽高，并排摆放，拖动或快速滑动换页。
 * Only horizontal drags are taken from the children, so taps, long taps and vertical scrolls
 * still reach them (e.g. the dish GridView).
 */
public class ScrollLayout extends ViewGroup {
	private static final String TAG = "ScrollLayout";
	/**
	 * Pixels per second, since onTouchEvent asks the tracker for velocity per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown, or the page being snapped to; only snapToScreen changes it.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mDragging = false;
	private PageListener pageListener;

	public interface PageListener {
		void page(int page);
	}

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*width to (i+1)*width. With width 800, child 2 sits at
			// 1600–2400, and scrollX 1600 shows it.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A page chosen before the first layout (width 0) is scrolled to here.
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public int getPage() {
		return mCurScreen;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * 滑到第 whichScreen 页（限制在已有的页数内）
	 */
	public void snapToScreen(int whichScreen) {
		// With no children, min gives -1 and max lifts it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (pageListener != null) {
				pageListener.page(whichScreen);
			}
		}
		// Distance still to travel. For example, page 2 at width 800 with scrollX 1300 gives 1600
		// - 1300 = 300; a zero delta starts no animation.
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests the next frame, so computeScroll keeps running until computeScrollOffset
			// reports the animation finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch while the pages are still moving is taken as a drag.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			// The horizontal move must pass the touch slop and be larger than the vertical move,
			// so vertical scrolls stay with the child.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the child, and the following
		// events go to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the animation where it is, so a drag continues from the current offset instead
			// of jumping to the animation's end.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child consumed the down event, so the slop check has to be made here
			// as well.
			if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = x;
			}
			if (mDragging) {
				// A finger moving left (x falling) gives a positive amount, which scrolls toward
				// the next page.
				scrollBy((int) (mLastMotionX - x), 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive X velocity means the finger moved right, so the previous page is shown;
			// snapToScreen clamps it at 0.
			if (mDragging && velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (mDragging && velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// the page that shows most
				int width = getWidth();
				// Rounds to the nearest page by integer division. Width 800 and scrollX 1300 give
				// (1300 + 400) / 800 = 2.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// The tracker is released after each gesture, and the next event obtains a new one at
			// the top of this method.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
