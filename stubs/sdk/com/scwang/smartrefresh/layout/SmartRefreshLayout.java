// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh): a ViewGroup holding its content child
// between a text header and footer. Pulling down at the top starts a refresh, pulling up at the bottom a
// load-more, as the enable flags and the boundary decider allow; the header and footer show the running,
// loading and no-more states.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /**
     * Header and footer are fixed text bars here; SmartRefreshLayout takes its header and footer
     * as pluggable views.
     */
    private final TextView mHeader;
    private final TextView mFooter;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private ScrollBoundaryDecider mBoundaryDecider;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private boolean mDragging;
    private float mDownY;
    private final int mTouchSlop;
    // How far the content must follow the finger before a release starts the refresh or load-more.
    private final int mTriggerDistance;

    private final Runnable mEndRefresh = new Runnable() {
        @Override
        public void run() {
            mRefreshing = false;
            updateBars();
        }
    };

    /**
     * Only the inflation constructor exists here; SmartRefreshLayout also offers a Context-only
     * one for building it in code.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = newBar(context);
        mFooter = newBar(context);
        mHeader.setText("正在刷新...");
    }

    private TextView newBar(Context context) {
        TextView bar = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, padding, 0, padding);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout is the content; header and footer go around it.
        mContent = getChildAt(0);
        addView(mHeader);
        addView(mFooter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mBoundaryDecider = decider;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Starts a refresh as a pull would, unless refresh is disabled or a refresh or load-more is running.
     */
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return false;
        }
        startRefresh();
        return true;
    }

    public void finishRefresh(int delayed) {
        removeCallbacks(mEndRefresh);
        if (delayed > 0) {
            postDelayed(mEndRefresh, delayed);
        } else {
            mEndRefresh.run();
        }
    }

    /**
     * The success flag is ignored here; in SmartRefreshLayout it is passed to the header, which
     * can show a failed refresh.
     */
    public void finishRefresh(boolean success) {
        finishRefresh(0);
    }

    public void finishLoadmore() {
        mLoading = false;
        updateBars();
    }

    /**
     * success is ignored here, as in finishRefresh(boolean).
     */
    public void finishLoadmore(boolean success) {
        finishLoadmore();
    }

    /**
     * Ends the load-more and keeps the footer on "no more data"; no load-more starts until a refresh.
     */
    public void finishLoadmoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadmore();
    }

    private void startRefresh() {
        mRefreshing = true;
        mNoMoreData = false;
        updateBars();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        mLoading = true;
        updateBars();
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    private void updateBars() {
        mHeader.setVisibility(mRefreshing ? VISIBLE : GONE);
        mFooter.setText(mLoading ? "正在加载..." : "没有更多数据了");
        mFooter.setVisibility(mLoading || mNoMoreData ? VISIBLE : GONE);
    }

    private boolean canStartRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading || mContent == null) {
            return false;
        }
        return mBoundaryDecider != null ? mBoundaryDecider.canRefresh(mContent) : !mContent.canScrollVertically(-1);
    }

    private boolean canStartLoadmore() {
        if (!mEnableLoadmore || mNoMoreData || mRefreshing || mLoading || mContent == null) {
            return false;
        }
        return mBoundaryDecider != null ? mBoundaryDecider.canLoadmore(mContent) : !mContent.canScrollVertically(1);
    }

    private boolean dragAllowed(float dy) {
        return dy > mTouchSlop ? canStartRefresh() : dy < -mTouchSlop && canStartLoadmore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            mDragging = dragAllowed(event.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = dragAllowed(dy);
                }
                if (mDragging) {
                    mContent.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The content snaps straight back here; SmartRefreshLayout animates it and
                    // keeps the header pulled open while a refresh runs.
                    mContent.setTranslationY(0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (dy / 2 >= mTriggerDistance) {
                            startRefresh();
                        } else if (-dy / 2 >= mTriggerDistance) {
                            startLoadmore();
                        }
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int used = 0;
        for (View bar : new View[]{mHeader, mFooter}) {
            if (bar.getVisibility() != GONE) {
                bar.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                used += bar.getMeasuredHeight();
            }
        }
        if (mContent != null) {
            mContent.measure(widthSpec, heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height - used), heightMode));
            used += mContent.getMeasuredHeight();
        }
        setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : used);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (View child : new View[]{mHeader, mContent, mFooter}) {
            if (child != null && child.getVisibility() != GONE) {
                child.layout(0, top, r - l, top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }
}
