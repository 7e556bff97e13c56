/*
 * A debug screen that shows the current network type from NetWorkUtils in a formatted string. The
 * refresh button calls initData again, so every tap reads the type anew.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.devices.utils.NetWorkUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsBaseActivity;

/**
 * 调试设置：质量监测，显示当前网络类型，点刷新重新读取。
 */
public class QualityMonitoringActivity extends YsBaseActivity {

  private TextView tvContent;

  public static void start(Context context) {
    context.startActivity(new Intent(context, QualityMonitoringActivity.class));
  }

  @Override protected int provideLayoutId() {
    return R.layout.ezm_activity_quality_monitoring;
  }

  @Override protected void initView() {
    tvContent = findViewById(R.id.tvContent);
    findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Reusing initData is enough because it only reads the network type and sets the text.
        initData();
      }
    });
  }

  @Override protected void initData() {
    tvContent.setText(getString(R.string.ezm_quality_network_type, NetWorkUtils.getNetWorkType()));
  }
}
