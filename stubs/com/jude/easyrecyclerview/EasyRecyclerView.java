/*
 * Stand-in for EasyRecyclerView of the EasyRecyclerView library (com.jude.easyrecyclerview), which
 * has no build that can be had here. Written from this app's fragments: only what they call.
 */
package com.jude.easyrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with three state views over it: progress, empty and
 * error. Children, in order: the SwipeRefreshLayout (holding the RecyclerView), the progress view
 * (a ProgressBar, or the layout given to setProgressView), the empty view and the error view (a
 * TextView each). Exactly one state shows: the content, with the RecyclerView VISIBLE and the three
 * state views GONE, or one state view VISIBLE with the RecyclerView INVISIBLE (it is still laid
 * out, so header rows are bound). When the adapter's item count changes, the content shows, or
 * the empty view if there are no items. Showing any state stops the refresh indicator.
 */
public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeToRefresh;
    private final RecyclerView recyclerView;
    private View progressView;
    private final View emptyView;
    private final View errorView;
    private RecyclerView.Adapter<?> adapter;
    private int lastCount;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            countChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            countChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            countChanged();
        }
    };

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        swipeToRefresh = new SwipeRefreshLayout(context);
        // Pulling does nothing until a refresh listener is set.
        swipeToRefresh.setEnabled(false);
        swipeToRefresh.addView(recyclerView, new ViewGroup.LayoutParams(-1, -1));
        addView(swipeToRefresh, new LayoutParams(-1, -1));
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(-2, -2, Gravity.CENTER));
        emptyView = stateText(context, "لا يوجد محتوى");
        errorView = stateText(context, "تعذر التحميل، اضغط لإعادة المحاولة");
        show(null);
    }

    private TextView stateText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(-2, -2, Gravity.CENTER));
        return view;
    }

    /** Shows the given state view, or the content when state is null. */
    private void show(View state) {
        swipeToRefresh.setRefreshing(false);
        recyclerView.setVisibility(state == null ? VISIBLE : INVISIBLE);
        progressView.setVisibility(state == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
    }

    private int itemCount() {
        if (adapter instanceof RecyclerArrayAdapter)
            return ((RecyclerArrayAdapter<?>) adapter).getCount();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void countChanged() {
        int count = itemCount();
        if (count == lastCount)
            return;
        lastCount = count;
        show(count > 0 ? null : emptyView);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /** Replaces the progress view with the given layout. */
    public void setProgressView(int layout) {
        int index = indexOfChild(progressView);
        int visibility = progressView.getVisibility();
        removeView(progressView);
        progressView = LayoutInflater.from(getContext()).inflate(layout, this, false);
        progressView.setVisibility(visibility);
        addView(progressView, index);
    }

    /** A click on the error view calls the listener. */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setOnRefreshListener(listener);
        swipeToRefresh.setEnabled(true);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        lastCount = itemCount();
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }
}
