/*
 * Bottom sheet with invite, recycleHost and cancel buttons. It dismisses itself and then forwards
 * the choice to ManMoreCallback. The layout is bound in onCreate, so btnRecycleHost can be used
 * only after the dialog has been created.
 */
package com.ys7.ezm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ys7.ezm.R;

public class ManMoreDialog extends Dialog {

    /**
     * Filled in by ButterKnife.bind in onCreate and null before that.
     */
    @BindView(R.id.btnRecycleHost)
    TextView btnRecycleHost;

    private ManMoreCallback callback;

    public ManMoreDialog(Context context, ManMoreCallback callback) {
        super(context, R.style.ezmBottomDialog);
        this.callback = callback;

        // Same bottom-pinned, full-width window setup as the other sheets, applied before the
        // dialog is shown.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_mt_dialog_man_more);

        ButterKnife.bind(this);
    }

    /**
     * Touches btnRecycleHost, so call it only after onCreate has run, that is after show(); before
     * that the field is null.
     */
    public void setRecycleHostVisible(boolean visble) {
        btnRecycleHost.setVisibility(visble ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.btnInvite, R.id.btnRecycleHost, R.id.btnCancel})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnInvite) {
            // Dismissing first lets the callback open another dialog without this sheet staying on
            // screen.
            dismiss();
            callback.invite();
        } else if (id == R.id.btnRecycleHost) {
            dismiss();
            callback.recycleHost();
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    /**
     * Both methods are called after the sheet has been dismissed.
     */
    public interface ManMoreCallback {
        void invite();

        void recycleHost();
    }
}
