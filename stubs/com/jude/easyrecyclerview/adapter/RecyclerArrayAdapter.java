/*
 * Stand-in for RecyclerArrayAdapter of the EasyRecyclerView library (com.jude.easyrecyclerview),
 * which has no build that can be had here. Written from this app's adapters and fragments: only
 * what they call.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list of items, with header rows before them and a "load more" footer after
 * them. It works on the list its constructor receives, so items appended to that list show after
 * notifyDataSetChanged. Positions given to subclasses and listeners are item positions, headers
 * not counted.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** A header row: builds its view, then binds it each time it is shown. */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_FOOTER = -1;
    /** Header i has view type TYPE_HEADER - i. */
    private static final int TYPE_HEADER = -1000;

    private final List<T> objects;
    private final List<ItemView> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener moreListener;
    private int moreLayout;
    private boolean moreShown;
    /** The item count at which onLoadMore was last called, so it is called once per count. */
    private int moreAskedAt = -1;

    /**
     * The context is not kept: rows inflate from their parent's context.
     */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.objects = objects;
    }

    public void addAll(Collection<? extends T> items) {
        objects.addAll(items);
        // New items bring the footer back after stopMore.
        moreShown = true;
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        moreAskedAt = -1;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    /** The number of items, headers and footer not counted. */
    public int getCount() {
        return objects.size();
    }

    public int getViewType(int position) {
        return 0;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    /**
     * Shows the layout as a footer after the items; when it comes into view, listener.onLoadMore
     * is called (once for each item count).
     */
    public void setMore(int layout, OnLoadMoreListener listener) {
        moreLayout = layout;
        moreListener = listener;
        moreShown = true;
        notifyDataSetChanged();
    }

    /** Hides the footer until items are added again. */
    public void stopMore() {
        moreShown = false;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private boolean hasFooter() {
        return moreListener != null && moreShown && getCount() > 0;
    }

    @Override
    public final int getItemCount() {
        return headers.size() + getCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size())
            return TYPE_HEADER - position;
        position -= headers.size();
        return position < getCount() ? getViewType(position) : TYPE_FOOTER;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER)
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(moreLayout, parent, false));
        if (viewType <= TYPE_HEADER)
            return new BaseViewHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition() - headers.size();
                if (itemClickListener != null && position >= 0 && position < getCount())
                    itemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType <= TYPE_HEADER) {
            headers.get(position).onBindView(holder.itemView);
        } else if (viewType == TYPE_FOOTER) {
            if (moreAskedAt != getCount()) {
                moreAskedAt = getCount();
                // Posted: the listener may change the adapter, which is not allowed during layout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFooter())
                            moreListener.onLoadMore();
                    }
                });
            }
        } else {
            OnBindViewHolder(holder, position - headers.size());
        }
    }
}
