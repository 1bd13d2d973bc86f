/*
 * A pull-down refresh container driven by a state machine (INIT, RELEASE_TO_REFRESH, REFRESHING,
 * DONE, then INIT again). The constructor adds the head TextView as child 0, so the first child
 * from the layout file becomes child 1, which is the content. onLayout shifts both views down by
 * mPullDownY, with the head sitting just above the content. dispatchTouchEvent turns downward
 * drags at the content's top into mPullDownY, and letting go past mRefreshDist calls the listener.
 * The listener's owner must then call refreshFinish, which resets everything 800 ms later.
 */
package com.valrania.user.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrania.user.R;

/**
 * 下拉刷新容器。Holds one content view (the list, from the layout); the head above it is made here.
 * Pulling the content down past the head's height and letting go calls the listener, and the head
 * stays until refreshFinish.
 */
public class PullToRefreshLayout extends ViewGroup {
    /**
     * Only picks the head text shown by refreshFinish.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private int state = INIT;
    private OnRefreshListener mListener;
    private final TextView mHeadView;
    /**
     * 60 dp in pixels (at density 3 that is 180 px). It is both the head's height and the pull
     * needed to trigger a refresh.
     */
    private final int mRefreshDist;
    /**
     * The current downward shift, in pixels, of the head and the content. At 0 the head sits
     * entirely above the visible area.
     */
    private float mPullDownY;
    private float mLastY;
    /**
     * Set once this layout has taken the current gesture away from the content.
     */
    private boolean mPulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeadView = new TextView(context);
        mHeadView.setGravity(Gravity.CENTER);
        mHeadView.setTextColor(getResources().getColor(R.color.views_text_light));
        mHeadView.setText("下拉刷新");
        // Being added first, the head takes index 0, which is why getContentView uses index 1. Any
        // children after that are never measured or laid out.
        addView(mHeadView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    /** Shows the result for a moment, then hides the head. */
    public void refreshFinish(int refreshResult) {
        // DONE, like REFRESHING, blocks new pulls, because dispatchTouchEvent only pulls in INIT
        // or RELEASE_TO_REFRESH.
        state = DONE;
        mHeadView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                mPullDownY = 0;
                mHeadView.setText("下拉刷新");
                requestLayout();
            }
        }, 800);
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The head is measured at full width and exactly mRefreshDist tall. The content gets full
        // width and this layout's own height, so it fills the layout when nothing is pulled.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        mHeadView.measure(width, MeasureSpec.makeMeasureSpec(mRefreshDist, MeasureSpec.EXACTLY));
        View content = getContentView();
        if (content != null) {
            content.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = (int) mPullDownY;
        // The head spans from offset minus mRefreshDist to offset. With a 180 px head, pulling 90
        // px places it from -90 to 90, half visible, and during refresh (offset 180) it is fully
        // shown.
        mHeadView.layout(0, offset - mRefreshDist, r - l, offset);
        View content = getContentView();
        if (content != null) {
            content.layout(0, offset, r - l, offset + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is only recorded, not consumed, so the content still receives it.
                mLastY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the previous event, not from the down event; a positive value
                // means the finger moved down.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                View content = getContentView();
                // The content is at its top when it cannot scroll further up, or when there is no
                // content.
                boolean atTop = content == null || !content.canScrollVertically(-1);
                // A pull can start only with a downward move at the top. Once mPullDownY is above
                // 0 it also follows upward moves, so the head can be pushed back.
                if ((state == INIT || state == RELEASE_TO_REFRESH) && (mPullDownY > 0 || (dy > 0 && atTop))) {
                    if (!mPulling) {
                        // The list must not also scroll or take a click for this gesture.
                        mPulling = true;
                        // The content gets this one cancel, and every later move is consumed by
                        // the return true below, so it sees nothing else of the gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Half of the finger's way, so the pull feels heavy.
                    mPullDownY = Math.max(0, mPullDownY + dy / 2);
                    // Pushing back under the threshold before release returns the state to INIT,
                    // so no refresh happens.
                    state = mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT;
                    mHeadView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
                    requestLayout();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only gestures this layout took over are consumed. Otherwise up and cancel pass
                // to the children as usual.
                if (mPulling) {
                    mPulling = false;
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        // Snaps to exactly the head's height, so the head stays fully shown while
                        // refreshing.
                        mPullDownY = mRefreshDist;
                        mHeadView.setText("正在刷新...");
                        requestLayout();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        // Released short of the threshold, so the view snaps back with no refresh.
                        mPullDownY = 0;
                        requestLayout();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
