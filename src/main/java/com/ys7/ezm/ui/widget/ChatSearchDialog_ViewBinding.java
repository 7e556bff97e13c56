package com.ys7.ezm.ui.widget;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of ChatSearchDialog: finds its @BindView fields by id and wires its @OnClick methods.
 */
public class ChatSearchDialog_ViewBinding implements Unbinder {
    private ChatSearchDialog target;

    private View view_tvCancel;
    private View view_rlOutSide;
    private View view_ivClear;

    public ChatSearchDialog_ViewBinding(final ChatSearchDialog target, View source) {
        this.target = target;

        View view;
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.ivClear, "field 'ivClear'", MtTextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onClick'");
        view_tvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlOutSide, "method 'onClick'");
        view_rlOutSide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivClear, "method 'onClick'");
        view_ivClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ChatSearchDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSearch = null;
        target.ivClear = null;
        target.recyclerView = null;
        view_tvCancel.setOnClickListener(null);
        view_tvCancel = null;
        view_rlOutSide.setOnClickListener(null);
        view_rlOutSide = null;
        view_ivClear.setOnClickListener(null);
        view_ivClear = null;
    }
}
