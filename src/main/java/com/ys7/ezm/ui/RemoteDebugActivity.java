/*
 * A debug screen that edits the trace server string held by the DebugConfig singleton in one text
 * field, saving the trimmed text when OK is pressed. It reuses the loading-gap layout, and
 * initView must run before initData fills the field.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ys7.ezm.R;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.ui.base.YsBaseActivity;

/**
 * 调试设置：远程调试地址（DebugConfig.TraceServer），与 LoadingGapActivity 同样的一栏输入加保存。
 */
public class RemoteDebugActivity extends YsBaseActivity {

  private EditText editText;

  public static void start(Context context) {
    context.startActivity(new Intent(context, RemoteDebugActivity.class));
  }

  @Override protected int provideLayoutId() {
    return R.layout.ezm_activity_loading_gap;
  }

  @Override protected void initView() {
    editText = findViewById(R.id.editText);
    findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Empty input leaves the stored value unchanged.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
          showToast("保存成功");
          // The trimmed text is stored, so " host " is saved as "host".
          DebugConfig.getInstance().setTraceServer(editText.getText().toString().trim());
        }
      }
    });
  }

  @Override protected void initData() {
    // The stored string is shown as is, with no conversion, unlike the numeric settings screens.
    editText.setText(DebugConfig.getInstance().getTraceServer());
  }
}
