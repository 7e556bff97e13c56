/*
 * Generic RecyclerView adapter for a mixed list of YsBaseDto items: YsAdapterHelper, built from
 * the style list, maps each item's concrete class to a view type, that type to a layout id, and
 * creates the matching holder. The list is held by reference, so callers that change it must call
 * update or one of the onItem notify methods.
 */
package com.ys7.ezm.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Title:通用适配器
 **/
public class YsBaseAdapter extends RecyclerView.Adapter<YsRvBaseHolder<YsBaseDto>> {

    private List<YsBaseDto> mData;

    public List<YsBaseDto> getmData() {
        return mData;
    }

    public void setmData(List<YsBaseDto> mData) {
        this.mData = mData;
    }

    private LayoutInflater layoutInflater;
    private Context context;
    private YsAdapterHelper ysAdapterHelper;

    public YsBaseAdapter(Context context, List<YsDtoStyle> ysDtoStyles) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        ysAdapterHelper = new YsAdapterHelper(ysDtoStyles);
    }

    public void update(List<YsBaseDto> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list in place, which also empties the caller's list; a null list is left
     * alone and nothing is notified.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public void onItemAdd(int position) {
        notifyItemInserted(position);
    }

    public void onItemDelete(int position) {
        notifyItemRemoved(position);
    }

    public void onItemChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public YsRvBaseHolder<YsBaseDto> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ysAdapterHelper.newInstance(viewType, layoutInflater.inflate(ysAdapterHelper.getLayoutId(viewType), parent, false), context, this);
    }

    @Override
    public void onBindViewHolder(YsRvBaseHolder<YsBaseDto> holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return ysAdapterHelper.getItemViewType(mData.get(position).getClass());
    }

    @Override
    public int getItemCount() {
        // A null list, before update or setmData, counts as empty.
        return mData == null ? 0 : mData.size();
    }

}
