/*
 * Shows a breadcrumb path of organization nodes, root first, in a RecyclerView. setPathItems
 * replaces the list and count and redraws every row. Each bound holder records its position, marks
 * the last node as selected with no trailing arrow, and when any other node is tapped passes that
 * node to the listener given at construction.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pellalio.vcs.OrgNode;
import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

import java.util.List;

public class MtComPathAdapter extends RecyclerView.Adapter<MtComPathAdapter.ViewHolder> {
    private List<OrgNode> pathItems;
    private Context context;
    private LayoutInflater inflater;
    private OnPathClickListener pathClickListener;
    /**
     * Starts at 0 so getItemCount is safe before setPathItems runs, while pathItems is still null.
     */
    private int itemCount = 0;


    public MtComPathAdapter(Context context, OnPathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setPathItems(List<OrgNode> pathItems) {
        this.pathItems = pathItems;
        // pathItems must not be null, since its size is read here.
        itemCount = pathItems.size();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.ezm_org_item_department_path_item, viewGroup, false), context);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Position has to be set before setData, which compares it with the last index to choose
        // the arrow and the selected state.
        viewHolder.position = i;
        viewHolder.setData(pathItems.get(i).getOrg());
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class ViewHolder extends YsRvBaseHolder<MtCorporationOrg> {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvArrow)
        TextView tvArrow;
        int position;

        public ViewHolder(View itemView, Context context) {
            super(itemView, context);
        }

        @OnClick(R.id.tvName)
        public void onClick() {
            // The last node is the selected one, so tapping the current level does nothing: with
            // path [A, B, C], tapping C is ignored and tapping A reports A.
            if (!tvName.isSelected()) {
                pathClickListener.onPathClick(pathItems.get(position));
            }
        }

        @Override
        public void setData(MtCorporationOrg corporationOrg) {
            tvName.setText(corporationOrg.name);
            // The final entry hides its arrow because nothing follows it.
            if (position == pathItems.size() - 1) {
                tvArrow.setVisibility(View.GONE);
                tvName.setSelected(true);
            } else {
                tvArrow.setVisibility(View.VISIBLE);
                tvName.setSelected(false);
            }
        }
    }

    public interface OnPathClickListener {
        void onPathClick(OrgNode orgNode);
    }
}
