/*
 * Debug screen for the DebugConfig quality-fix text. initData shows the current value, and the
 * button stores the edited text and shows a save toast.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ys7.ezm.R;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.ui.base.YsBaseActivity;

public class QualityFixActivity extends YsBaseActivity {
    @BindView(R.id.editText)
    EditText editText;

    public static void launch(Context context) {
        Intent intent = new Intent(context, QualityFixActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_quality_fix;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

    }

    @Override
    protected void initData() {
        editText.setText(DebugConfig.getInstance().getQualityFix());
    }

    @OnClick(R.id.button)
    public void onClick() {
        // Empty input is ignored, so the stored value cannot be cleared from here.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            showToast("保存成功");
            DebugConfig.getInstance().setQualityFix(editText.getText().toString());
        }
    }
}
