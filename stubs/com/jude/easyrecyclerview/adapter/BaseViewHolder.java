/*
 * Stand-in for BaseViewHolder of the EasyRecyclerView library (com.jude.easyrecyclerview), which
 * has no build that can be had here. Written from this app's adapters: only what they call.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder built from a layout, bound to one item of type M through setData.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /** For the adapter's own header and footer rows. */
    BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Finds a view of this row by id. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** Shows the item in this row; subclasses fill their views here. */
    public void setData(M data) {
    }
}
