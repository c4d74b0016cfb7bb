package com.galveto.sisfu.newui.objects;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base adapter over a list the subclass keeps by reference: one row per item, each row made by
 * getItemView. Subclasses bind the rows in onBindViewHolder.
 */
public abstract class HFRecyclerView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> data;

    public HFRecyclerView(List<T> data) {
        // The list is kept by reference, so changes to it show after the adapter is notified; a
        // null list gives zero rows.
        this.data = data;
    }

    protected abstract RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is made the same way.
        return getItemView(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
