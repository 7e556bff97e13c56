/*
 * Screen for editing an integer "loading gap" held in the DebugConfig singleton. initData fills
 * the text field with the current value, and the OK button parses the text and writes it back.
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
import com.ys7.ezm.R2;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.ui.base.YsBaseActivity;

public class LoadingGapActivity extends YsBaseActivity {


  @BindView(R2.id.editText) EditText editText;

  /**
   * Starts the screen from any Context, with no extras and no result expected.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, LoadingGapActivity.class);
    context.startActivity(intent);
  }
  @Override protected int provideLayoutId() {
    return R.layout.ezm_activity_loading_gap;
  }

  @Override protected void initView() {
    ButterKnife.bind(this);
  }

  @Override protected void initData() {
    // Appending "" turns the int into its decimal text, e.g. 300 becomes "300".
    editText.setText(DebugConfig.getInstance().getLoadingGap()+"");
  }

  @OnClick(R2.id.btnOk) public void onClick() {
    // Empty text is ignored, so the stored value stays as it was and no toast appears.
    if(!TextUtils.isEmpty(editText.getText().toString())){
      showToast("保存成功");
      DebugConfig.getInstance().setLoadingGap(Integer.parseInt(editText.getText().toString()));
    }
  }
}
