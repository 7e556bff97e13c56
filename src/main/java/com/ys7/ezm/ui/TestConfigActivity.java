/*
 * A network check that runs an upstream and a downstream probe through the NetworkProbeHelper
 * singleton and shows the results. initView binds the views, and initData registers this activity
 * as the test listener before starting, so the helper's start and complete callbacks reach it.
 * start() switches to the testing view and records the time. complete() moves to the UI thread to
 * fill in the summary and the per-direction figures. The retry button starts another run with the
 * same settings, and onDestroy stops the test and drops the listener.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;
import com.pellalio.vcs.impl.NetworkTestImpl;
import com.pellalio.vcs.util.NetworkProbeHelper;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.ui.base.YsBaseActivity;

/**
 * 网络检测：会中由 MeetingRoomPresenter 初始化 NetworkProbeHelper 后打开，测上行和下行，
 * 再显示丢包、时延和网络等级。Views are bound by TestConfigActivity_ViewBinding.
 */
public class TestConfigActivity extends YsBaseActivity implements NetworkTestImpl {

    /** 每轮探测的上行/下行码率(kbps) 和测试时长(秒) */
    private static final int PROBE_UP_SPEED = 2048;
    private static final int PROBE_DOWN_SPEED = 2048;
    private static final int PROBE_TEST_TIME = 10;

    View viewResult;
    View viewTesting;
    TextView tvCost;
    TextView tvNetwork;
    TextView tvServer;
    TextView tvStream;
    TextView tvCtocDelay;
    TextView tvUpSpeed;
    TextView tvUpOut;
    TextView tvUpTran;
    TextView tvUpReceive;
    TextView tvUpLost;
    TextView tvUpKbps;
    TextView tvUpLostPercent;
    TextView tvUpDelay;
    TextView tvDownSpeed;
    TextView tvDownOut;
    TextView tvDownTran;
    TextView tvDownReceive;
    TextView tvDownLost;
    TextView tvDownKbps;
    TextView tvDownLostPercent;
    TextView tvDownDelay;
    View llUp;
    View llDown;
    View llStream;

    private long startTime;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TestConfigActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_testing;
    }

    @Override
    protected void initView() {
        // Binding comes first, since every callback and result method writes to these fields.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The listener is set before the test starts so that its start callback is not missed.
        NetworkProbeHelper.getInstance().setNetworkTestListener(this);
        startTest();
    }

    /**
     * The retry button's handler; it runs a new probe with the same rates and duration.
     */
    public void onClick() {
        startTest();
    }

    private void startTest() {
        // Stays 0 when the account has no room or sdk_no is not a number, because every exception
        // is caught below.
        int sdkNo = 0;
        try {
            sdkNo = Integer.parseInt(EzmHelper.getInstance().getAccountData().account.room.sdk_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkProbeHelper.getInstance().startNetworkTest(PROBE_UP_SPEED, PROBE_DOWN_SPEED, PROBE_TEST_TIME, sdkNo);
    }

    @Override
    public void start() {
        // elapsedRealtime is monotonic, so a wall-clock change during the test does not skew the
        // cost.
        startTime = SystemClock.elapsedRealtime();
        viewTesting.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
    }

    @Override
    public void complete(ProbeInfoBean upload, ProbeInfoBean download, NetInfoBean netInfo) {
        // Results are posted with runOnUiThread, so the views are touched on the UI thread
        // whatever thread delivers them.
        runOnUiThread(() -> showResult(upload, download, netInfo));
    }

    private void showResult(ProbeInfoBean upload, ProbeInfoBean download, NetInfoBean netInfo) {
        // Results that arrive after the screen has begun finishing are dropped.
        if (isFinishing()) {
            return;
        }
        viewTesting.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        // Whole seconds by integer division: 12,500 ms shows as 12.
        tvCost.setText(getString(R.string.ezm_testing_cost_format, (SystemClock.elapsedRealtime() - startTime) / 1000));
        tvNetwork.setText(netInfo.network ? R.string.ezm_testing_ok : R.string.ezm_testing_error);
        tvServer.setText(netInfo.meetingNetwork ? R.string.ezm_testing_ok : R.string.ezm_testing_error);
        tvStream.setText(netInfo.streamNetwork ? R.string.ezm_testing_ok : R.string.ezm_testing_error);
        tvCtocDelay.setText(netInfo.delay + "ms");
        // Without a stream path the per-direction numbers mean nothing, so only the summary shows.
        llStream.setVisibility(netInfo.streamNetwork ? View.VISIBLE : View.GONE);
        llUp.setVisibility(netInfo.streamNetwork ? View.VISIBLE : View.GONE);
        llDown.setVisibility(netInfo.streamNetwork ? View.VISIBLE : View.GONE);
        showProbe(upload, tvUpSpeed, tvUpOut, tvUpTran, tvUpReceive, tvUpLost, tvUpKbps, tvUpLostPercent, tvUpDelay);
        showProbe(download, tvDownSpeed, tvDownOut, tvDownTran, tvDownReceive, tvDownLost, tvDownKbps, tvDownLostPercent, tvDownDelay);
    }

    private void showProbe(ProbeInfoBean bean, TextView level, TextView out, TextView tran, TextView receive,
                           TextView lost, TextView kbps, TextView lostPercent, TextView delay) {
        level.setText(String.valueOf(bean.probeNetLevel));
        // Sent packets are the received plus the lost ones; missed packets are the retransmitted.
        out.setText(String.valueOf(bean.recv + bean.lost));
        tran.setText(String.valueOf(bean.miss));
        receive.setText(String.valueOf(bean.recv));
        lost.setText(String.valueOf(bean.lost));
        kbps.setText(bean.speed + "KB/s");
        // Loss is lost divided by sent; 5 of 100 shows "5.0%". A zero total shows "0%" instead of
        // dividing by zero.
        long total = bean.recv + bean.lost;
        lostPercent.setText(total == 0 ? "0%" : String.format("%.1f%%", bean.lost * 100f / total));
        delay.setText(bean.delay + "ms");
    }

    @Override
    protected void onDestroy() {
        // The test is stopped and the listener cleared before super.onDestroy, so the helper no
        // longer holds this activity.
        NetworkProbeHelper.getInstance().stopNetworkTest();
        NetworkProbeHelper.getInstance().setNetworkTestListener(null);
        super.onDestroy();
    }
}
