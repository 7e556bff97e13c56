/*
 * Hosts the breadcrumb row: the item view is itself a horizontal RecyclerView driven by a
 * MtComPathAdapter. setData walks from the given node up through its parents, reverses the chain
 * so the root comes first, hands it to the adapter and scrolls to the last entry. A tapped
 * breadcrumb is forwarded to the context, which must implement ResultCallback.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.OrgNode;
import com.pellalio.vcs.ResultCallback;
import com.pellalio.vcs.ResultDto;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MtComPathHolder extends YsRvBaseHolder<ResultDto> {
    private RecyclerView recyclerView;
    private MtComPathAdapter comPathAdapter;

    public MtComPathHolder(View itemView, Context context) {
        super(itemView, context);
        // The holder's item view must be a RecyclerView.
        recyclerView = (RecyclerView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        comPathAdapter = new MtComPathAdapter(context, new MtComPathAdapter.OnPathClickListener() {
            @Override
            public void onPathClick(OrgNode orgNode) {
                ((ResultCallback)context).onResult(orgNode);
            }
        });
        recyclerView.setAdapter(comPathAdapter);
        // 15dp of padding goes only before the first entry and after the last, none between
        // entries.
        final int offset = UiUtils.dpToPx(context, 15.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // With a single entry, position 0 takes the first branch, so it gets only left
                // padding.
                if (position == 0) {
                    outRect.set(offset, 0, 0, 0);
                } else if (position == comPathAdapter.getItemCount()-1) {
                    outRect.set(0, 0 ,offset, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
    }

    @Override
    public void setData(ResultDto departmentPathDTO) {
        List<OrgNode> pathItems = getParentList(departmentPathDTO.getData());
        comPathAdapter.setPathItems(pathItems);
        // Scrolls to the deepest node, so the current level stays visible when the path is wider
        // than the screen.
        recyclerView.smoothScrollToPosition(pathItems.size()-1);
    }

    /**
     * For node C with parent B and grandparent A, this collects [C, B, A] and reverses it to [A,
     * B, C]. The node must not be null, and the list always has at least one entry.
     */
    private List<OrgNode> getParentList(OrgNode departmentDTO) {
        OrgNode node = departmentDTO;
        List<OrgNode> pathItems = new ArrayList<>();
        pathItems.add(node);
        while (node.getParent() != null) {
            node = node.getParent();
            pathItems.add(node);
        }
        Collections.reverse(pathItems);
        return pathItems;
    }
}
