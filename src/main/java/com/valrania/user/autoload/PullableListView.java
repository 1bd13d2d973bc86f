/*
 * A ListView with a load-more footer that runs paging through three flags. isLoading blocks
 * overlapping requests, loadmoreVisible stops requests once the screen hides the footer, and
 * firstLoadAsked lets only the first non-null listener trigger the initial load. Every route (the
 * posted first load, a footer tap, or a user scroll reaching the end) goes through load(), which
 * shows the loading text and calls onLoad. The screen must call finishLoading afterwards, or
 * isLoading stays set and no further page is ever requested.
 */
package com.valrania.user.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrania.user.R;

/**
 * 自动加载更多的列表。The first page is asked for as soon as a load listener is set; later pages when
 * the user scrolls to the end, or taps the footer. The screen calls finishLoading when a page has
 * arrived, and setLoadmoreVisible(false) when there is nothing more to load.
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad(PullableListView pullableListView);
    }

    private OnLoadListener mOnLoadListener;
    private final View mLoadmoreBox;
    private final TextView mLoadText;
    private final ProgressBar mLoadProgress;
    private boolean isLoading = false;
    private boolean loadmoreVisible = true;
    private boolean firstLoadAsked = false;
    /**
     * The last scroll state reported, used by onScroll to tell a user scroll from a layout pass.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with the list as parent only for layout params; addFooterView attaches it
        // afterwards. Only the inner box gets the click listener.
        View footer = LayoutInflater.from(context).inflate(R.layout.cl_load_more, this, false);
        mLoadmoreBox = footer.findViewById(R.id.llLoadmoreBox);
        mLoadText = (TextView) footer.findViewById(R.id.tvLoadmore);
        mLoadProgress = (ProgressBar) footer.findViewById(R.id.pbLoadmore);
        mLoadmoreBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Added as not selectable, so the footer is not treated as a list row.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /** A null listener stops loading. */
    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
        // Setting a new listener later does not repeat the first load.
        if (listener != null && !firstLoadAsked) {
            firstLoadAsked = true;
            // 初始化加载：the screens never ask for their first page themselves.
            post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    private void load() {
        // Ignores the request with no listener, while a page is loading, or after the footer was
        // hidden.
        if (mOnLoadListener == null || isLoading || !loadmoreVisible) {
            return;
        }
        isLoading = true;
        mLoadProgress.setVisibility(View.VISIBLE);
        mLoadText.setText("正在加载...");
        mOnLoadListener.onLoad(this);
    }

    /** Ends the loading state, whatever the result of the page was. */
    public void finishLoading() {
        isLoading = false;
        mLoadProgress.setVisibility(View.GONE);
        mLoadText.setText("上拉或点击加载更多");
    }

    /** Hides the footer and stops further loads (false), or shows it again (true). */
    public void setLoadmoreVisible(boolean visible) {
        loadmoreVisible = visible;
        mLoadmoreBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads: layout passes after a failed load must not retry forever.
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load();
        }
    }
}
