/*
 * Binds a tip row with a login button, taking the tip text and the button's click listener from
 * the item.
 */
package com.ys7.ezm.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellalio.vcs.StringItemDto;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class EmptyLoginHolder extends YsRvBaseHolder<StringItemDto> {
    private View root;
    private TextView tvTips;
    private Button tvLogin;

    public EmptyLoginHolder(View itemView, Context context) {
        super(itemView, context);
        root = itemView;
        tvTips = itemView.findViewById(R.id.tvTips);
        tvLogin = itemView.findViewById(R.id.tvLogin);
    }

    @Override
    public void setData(StringItemDto data) {
        tvTips.setText(data.getData());
        tvLogin.setOnClickListener(data.clickListener);
        // itemType is reused as a dp offset. A value of 20 sets the top padding to minus
        // dpToPx(20), which pulls the content up; zero leaves the padding untouched.
        if (data.itemType != 0) {
            root.setPadding(0, -UiUtils.dpToPx(root.getContext(), data.itemType), 0, 0);
        }
    }
}
