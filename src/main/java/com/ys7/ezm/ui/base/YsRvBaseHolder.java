package com.ys7.ezm.ui.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Title:通用ViewHolder
 * The item view's @BindView fields are bound here, before the subclass constructor body runs.
 **/
public abstract class YsRvBaseHolder<T> extends RecyclerView.ViewHolder {

    protected Context context;
    private RecyclerView.Adapter adapter;

    public YsRvBaseHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        ButterKnife.bind(this, itemView);
    }

    public abstract void setData(T data);

    /**
     * The adapter that created this holder; null for a holder built outside YsBaseAdapter.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}
