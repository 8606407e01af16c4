// Stand-in for the LRecyclerView library, which is not served: written from how the app calls it.
// A RecyclerView with pull-to-refresh (drag down at the top past a threshold, then release) and
// load-more (reaching the footer row of its LRecyclerViewAdapter). Header and footer are plain
// TextViews that this view sizes and labels.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    private static final int REFRESH_HEIGHT_DP = 50;
    private static final int FOOTER_HEIGHT_DP = 40;

    private final int refreshHeight;
    private final int footerHeight;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float pullHeight;

    private float downY;
    private float lastY;
    private boolean lastGestureUpward;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = Math.round(REFRESH_HEIGHT_DP * density);
        footerHeight = Math.round(FOOTER_HEIGHT_DP * density);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled && !refreshing) {
            setPullHeight(0);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loading = false;
        }
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Ends a refresh or a load-more; count is the number of rows that came with it. */
    public void refreshComplete(int count) {
        refreshing = false;
        loading = false;
        setPullHeight(0);
        updateFooter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            lastY = downY;
            lastGestureUpward = false;
        } else if (action == MotionEvent.ACTION_UP) {
            lastGestureUpward = ev.getRawY() < downY;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getRawY();
                float dy = y - lastY;
                lastY = y;
                if (canPull() && isAtTop() && (dy > 0 || pullHeight > 0)) {
                    // Half the finger's travel, so the header follows with some resistance.
                    setPullHeight(pullHeight + dy / 2);
                    if (pullHeight > 0) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullHeight > 0 && !refreshing) {
                    releasePull();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            loadMoreIfAtEnd();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A list too short to scroll still loads more when the user drags it upward.
        if (state == SCROLL_STATE_IDLE && lastGestureUpward) {
            lastGestureUpward = false;
            loadMoreIfAtEnd();
        }
    }

    private boolean canPull() {
        return pullRefreshEnabled && !refreshing && !loading && getAdapter() instanceof LRecyclerViewAdapter;
    }

    /** Whether the refresh header row is in place at the top, so that a pull can show it. */
    private boolean isAtTop() {
        TextView header = findRow(true);
        return header != null && header.getTop() >= getPaddingTop();
    }

    private void releasePull() {
        if (pullHeight >= refreshHeight) {
            refreshing = true;
            setPullHeight(refreshHeight);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else {
            setPullHeight(0);
        }
    }

    private void loadMoreIfAtEnd() {
        if (!loadMoreEnabled || loading || refreshing || onLoadMoreListener == null) {
            return;
        }
        if (!(getAdapter() instanceof LRecyclerViewAdapter)) {
            return;
        }
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) getAdapter();
        if (adapter.getInnerItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        if (getChildAdapterPosition(last) != adapter.getItemCount() - 1) {
            return;
        }
        loading = true;
        updateFooter();
        // Posted: the listener may change the adapter, which is not allowed inside a scroll pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (loading && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private void setPullHeight(float height) {
        pullHeight = Math.max(0, height);
        TextView header = findRow(true);
        if (header != null) {
            showHeader(header);
        }
    }

    private void updateFooter() {
        TextView footer = findRow(false);
        if (footer != null) {
            showFooter(footer);
        }
    }

    /** The attached header (or footer) row, or null when it is scrolled out of view. */
    private TextView findRow(boolean header) {
        if (!(getAdapter() instanceof LRecyclerViewAdapter)) {
            return null;
        }
        // by the row's view type: after a change not yet notified, a row's position may be stale
        int type = header ? LRecyclerViewAdapter.TYPE_REFRESH_HEADER : LRecyclerViewAdapter.TYPE_LOAD_MORE_FOOTER;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getChildViewHolder(child).getItemViewType() == type) {
                return (TextView) child;
            }
        }
        return null;
    }

    void showHeader(TextView header) {
        if (refreshing) {
            header.setText("正在刷新...");
        } else if (pullHeight >= refreshHeight) {
            header.setText("松开刷新");
        } else {
            header.setText("下拉刷新");
        }
        setRowHeight(header, Math.round(pullHeight));
    }

    void showFooter(TextView footer) {
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) getAdapter();
        boolean shown = loadMoreEnabled && adapter != null && adapter.getInnerItemCount() > 0;
        footer.setText(loading ? "正在加载..." : "加载更多");
        setRowHeight(footer, shown ? footerHeight : 0);
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            row.setLayoutParams(params);
        }
    }
}
