/*
 * Runs a timed network probe through a RoomClient and turns the reports it sends back into graded
 * upload and download results. startNetworkTest resets state and posts a message to the handler,
 * which waits for a connected network (giving up after three checks one second apart) and then
 * asks the client for a probe round. Each text report from the client lands in parseInfo, which
 * files the round's numbers into the upload or download list; each "none" report either starts the
 * next round or, when none are left, calls complete. complete sums and averages both lists, grades
 * them by delay and loss rate, and hands three beans to the listener. One of the init methods must
 * run first so roomClient and the context are set, and release undoes that.
 */
package com.pellalio.vcs.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;
import com.pellalio.vcs.impl.NetworkTestImpl;
import com.pellalio.vcs.menu.ProbeNetLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkProbeHelper {
    /**
     * RECV, MISS, LOST, SPEED and DELAY are the positions of the five space-separated fields in a
     * probe report; UPLOAD and DOWNLOAD are the six-character prefixes that pick the list a report
     * goes to.
     */
    private static final int DELAY = 4;
    private static final String DOWNLOAD = "down::";
    private static final int LOST = 2;
    private static final int MISS = 1;
    private static final int RECV = 0;
    private static final int SPEED = 3;
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private static final int TESTING = 10;
    private static final String UPLOAD = "upld::";
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile NetworkProbeHelper instance;
    private int averageDownDelay;
    private long averageDownSpeed;
    private int averageUpDelay;
    private long averageUpSpeed;
    private int downLost;
    private int downMiss;
    private long downRecv;
    private int downSpeed;
    private Context mContext;
    private int mRoomSdkNo;
    private NetworkTestImpl networkTestListener;
    /**
     * Consecutive handler checks that found no network; reset on connect and at test start, and
     * the third one ends the test.
     */
    private int networkErrorCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance, and that thread must have one.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private RoomClient roomClient;
    private int upLost;
    /**
     * True when initWithoutMeeting built its own RoomClient; release closes the client only in
     * that case.
     */
    private boolean isWithout = false;
    private int upMiss;
    private long upRecv;
    private int upSpeed;
    /**
     * Per-round reports collected by parseInfo; both lists are cleared at test start and on
     * release.
     */
    private final List<ProbeInfoBean> uploadList = new ArrayList<>();
    private final List<ProbeInfoBean> downloadList = new ArrayList<>();
    private static final int TEST_TIME = 10;
    /**
     * Rounds still to request; setProbe decrements it after each request, so it drops to -1 when
     * the test was started with less than 10.
     */
    private int testSpeedTimes = 0;
    /**
     * Guards complete so the listener is told at most once per test; stopNetworkTest clears it,
     * which makes a later complete do nothing.
     */
    private boolean isTesting = false;

    private NetworkProbeHelper() {
    }

    public static NetworkProbeHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkProbeHelper.class) {
                if (instance == null) {
                    instance = new NetworkProbeHelper();
                }
            }
        }
        return instance;
    }

    public void setNetworkTestListener(NetworkTestImpl impl) {
        this.networkTestListener = impl;
    }

    /**
     * Reuses a meeting's client, so release will not close it. Unlike initWithoutMeeting it leaves
     * the report lists alone, but startNetworkTest clears them anyway.
     */
    public void initWithMeeting(Context context, RoomClient roomClient) {
        this.roomClient = roomClient;
        this.isWithout = false;
        roomClient.setProbeInfoListener(this::parseInfo);
        this.mContext = context;
    }

    public void initWithoutMeeting(Activity activity, String streamAddr, int streamPort) {
        this.isWithout = true;
        // A client built only for probing; release closes it because isWithout is set.
        RoomClient client = new RoomClient(activity, 50505050);
        this.roomClient = client;
        client.setProbeInfoListener(this::parseInfo);
        this.roomClient.setStreamAddr(streamAddr, streamPort, "");
        this.mContext = activity;
        this.uploadList.clear();
        this.downloadList.clear();
    }

    /**
     * Recomputes the upload totals from scratch: recv, miss and lost are summed, while speed and
     * delay are averaged with integer division, so delays 100, 150 and 151 give 133. An empty list
     * leaves every value at 0.
     */
    private void getUploadValue() {
        this.upRecv = 0;
        this.upMiss = 0;
        this.upLost = 0;
        this.averageUpSpeed = 0;
        this.averageUpDelay = 0;
        for (ProbeInfoBean next : this.uploadList) {
            this.upRecv += next.recv;
            this.upMiss += next.miss;
            this.upLost += next.lost;
            this.averageUpSpeed += next.speed;
            this.averageUpDelay += next.delay;
        }
        // The size check avoids dividing by zero when no upload report arrived.
        if (!this.uploadList.isEmpty()) {
            this.averageUpSpeed /= (long) this.uploadList.size();
            this.averageUpDelay /= this.uploadList.size();
        }
    }

    /**
     * Same reduction as getUploadValue, applied to the download reports.
     */
    private void getDownloadValue() {
        this.downRecv = 0;
        this.downMiss = 0;
        this.downLost = 0;
        this.averageDownSpeed = 0;
        this.averageDownDelay = 0;
        for (ProbeInfoBean next : this.downloadList) {
            this.downRecv += next.recv;
            this.downMiss += next.miss;
            this.downLost += next.lost;
            this.averageDownSpeed += next.speed;
            this.averageDownDelay += next.delay;
        }
        if (!this.downloadList.isEmpty()) {
            this.averageDownSpeed /= (long) this.downloadList.size();
            this.averageDownDelay /= this.downloadList.size();
        }
    }

    /**
     * Only the first call after startNetworkTest does anything. Without a listener nothing is
     * computed, though the test still counts as ended.
     */
    private void complete() {
        if (this.isTesting) {
            this.isTesting = false;
            if (this.networkTestListener != null) {
                getUploadValue();
                getDownloadValue();
                ProbeInfoBean uploadBean = new ProbeInfoBean();
                uploadBean.recv = this.upRecv;
                uploadBean.miss = this.upMiss;
                uploadBean.lost = this.upLost;
                uploadBean.speed = this.averageUpSpeed;
                uploadBean.delay = this.averageUpDelay;
                float uploadLossRate = 0.0f;
                // Loss rate is lost / (lost + recv): 3 lost and 97 received give 0.03. If both are
                // zero it stays 0, which grades as GOOD.
                if (((long) this.upLost) + this.upRecv != 0) {
                    uploadLossRate = ((float) this.upLost) / ((float) (((long) this.upLost) + this.upRecv));
                }
                ProbeInfoBean downloadBean = new ProbeInfoBean();
                downloadBean.recv = this.downRecv;
                downloadBean.miss = this.downMiss;
                downloadBean.lost = this.downLost;
                downloadBean.speed = this.averageDownSpeed;
                downloadBean.delay = this.averageDownDelay;
                float downloadLossRate = 0.0f;
                if (((long) this.downLost) + this.downRecv != 0) {
                    downloadLossRate = ((float) this.downLost) / ((float) (this.downRecv + ((long) this.downLost)));
                }
                NetInfoBean netInfoBean = new NetInfoBean();
                boolean isNetworkConnected = isNetworkConnected();
                // The reported delay is the worse of the two averages; if both are 0, as when no
                // report arrived, streamNetwork becomes false.
                netInfoBean.delay = Math.max(this.averageDownDelay, this.averageUpDelay);
                netInfoBean.network = isNetworkConnected;
                boolean meetingNetwork = true;
                netInfoBean.streamNetwork = isNetworkConnected && netInfoBean.delay > 0;
                // Meeting network needs both a device connection and VcsServer reporting a live
                // meeting-server connection.
                if (!isNetworkConnected || !VcsServer.getInstance().isConnectMeetingServer()) {
                    meetingNetwork = false;
                }
                netInfoBean.meetingNetwork = meetingNetwork;
                // Levels are graded only when the stream path looked usable; otherwise both
                // directions get ERROR regardless of their numbers.
                if (netInfoBean.streamNetwork) {
                    uploadBean.probeNetLevel = calcNetLevel(this.averageUpDelay, uploadLossRate);
                    downloadBean.probeNetLevel = calcNetLevel(this.averageDownDelay, downloadLossRate);
                } else {
                    uploadBean.probeNetLevel = ProbeNetLevel.ERROR;
                    downloadBean.probeNetLevel = ProbeNetLevel.ERROR;
                }
                this.networkTestListener.complete(uploadBean, downloadBean, netInfoBean);
            }
        }
    }

    /**
     * Two kinds of text arrive from the client: "none", which ends a probe round, and a report of
     * at least 7 characters whose first six are the direction prefix. Any other text shorter than
     * 7 characters is ignored.
     */
    private void parseInfo(String str) {
        if (str.equals("none")) {
            if (this.testSpeedTimes > 0) {
                setProbe(this.upSpeed, this.downSpeed, this.mRoomSdkNo);
            } else {
                complete();
            }
        } else if (str.length() >= 7) {
            ProbeInfoBean probeInfoBean = new ProbeInfoBean();
            // The rest must be five space-separated fields, each a label and then a number. The
            // substring offsets skip a 5-character label on the first three fields and a
            // 6-character one on the last two. Speed is divided by 1024 before it is stored, so
            // 2048000 becomes 2000.
            String[] split = str.substring(6).split(" ");
            // A report with a different field count, or one whose number fails to parse, is still
            // added below, keeping only the fields parsed before the failure.
            if (split.length == 5) {
                try {
                    probeInfoBean.recv = Integer.parseInt(split[RECV].substring(5));
                    probeInfoBean.miss = Integer.parseInt(split[MISS].substring(5));
                    probeInfoBean.lost = Integer.parseInt(split[LOST].substring(5));
                    probeInfoBean.speed = (int) (Long.parseLong(split[SPEED].substring(6)) / 1024);
                    probeInfoBean.delay = Integer.parseInt(split[DELAY].substring(6));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Text that starts with neither prefix is parsed but then dropped.
            if (str.startsWith(UPLOAD)) {
                this.uploadList.add(probeInfoBean);
            } else if (str.startsWith(DOWNLOAD)) {
                this.downloadList.add(probeInfoBean);
            }
        }
    }

    public void startNetworkTest(int upSpeed, int downSpeed, int testTime, int roomSdkNo) {
        // Round count is testTime / 10, but the handler's first request runs even at 0, so 35
        // gives 3 probes and anything under 20 gives one.
        this.testSpeedTimes = testTime / TEST_TIME;
        this.isTesting = true;
        this.upSpeed = upSpeed;
        this.downSpeed = downSpeed;
        this.mRoomSdkNo = roomSdkNo;
        // The listener's start is called before the lists and error count are reset.
        NetworkTestImpl networkTestImpl = this.networkTestListener;
        if (networkTestImpl != null) {
            networkTestImpl.start();
        }
        this.uploadList.clear();
        this.downloadList.clear();
        this.networkErrorCount = 0;
        // Clears every pending message, so a retry left over from an earlier test cannot run
        // alongside this one.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler.sendEmptyMessage(TESTING);
    }

    /**
     * Requests one round of TEST_TIME from the client and counts it off. Without a client, the
     * rounds and isTesting are cleared, so complete will not report and the listener never hears
     * back.
     */
    private void setProbe(int upSpeed, int downSpeed, int roomSdkNo) {
        if (this.roomClient != null) {
            this.roomClient.setProbe(upSpeed, downSpeed, TEST_TIME, roomSdkNo);
            this.testSpeedTimes--;
            return;
        }
        this.testSpeedTimes = 0;
        this.isTesting = false;
    }

    public void stopNetworkTest() {
        // Only pending TESTING messages are removed. A round already requested keeps running, but
        // when its "none" arrives no rounds are left and complete returns early because isTesting
        // is false.
        this.mHandler.removeMessages(TESTING);
        this.testSpeedTimes = 0;
        this.isTesting = false;
    }

    public void release() {
        // Closes the client only if this helper created it; a meeting's client is just dropped. An
        // init method is needed again before the next test.
        if (this.isWithout) {
            RoomClient client = this.roomClient;
            if (client != null) {
                client.close();
            }
        }
        this.networkTestListener = null;
        this.mContext = null;
        this.roomClient = null;
        this.uploadList.clear();
        this.downloadList.clear();
        this.mHandler.removeCallbacksAndMessages(null);
    }

    // The worse of the delay level and the loss level wins
    private ProbeNetLevel calcNetLevel(int delay, float lossRate) {
        // Delay bands: 0 or less is ERROR, up to 200 is GOOD, up to 600 POOR, up to 1000 BAD, and
        // above that TERRIBLE.
        int delayLevel;
        if (delay <= 0) {
            delayLevel = ProbeNetLevel.ERROR.ordinal();
        } else if (delay <= 200) {
            delayLevel = ProbeNetLevel.GOOD.ordinal();
        } else if (delay <= 600) {
            delayLevel = ProbeNetLevel.POOR.ordinal();
        } else {
            delayLevel = delay <= 1000 ? ProbeNetLevel.BAD.ordinal() : ProbeNetLevel.TERRIBLE.ordinal();
        }
        int lossLevel;
        // Loss bands: up to 3% is GOOD, up to 8% POOR, up to 15% BAD, and above that TERRIBLE.
        // Only a negative or NaN rate falls through to ERROR.
        if (0.0f <= lossRate && lossRate <= 0.03) {
            lossLevel = ProbeNetLevel.GOOD.ordinal();
        } else if (0.03 < lossRate && lossRate <= 0.08) {
            lossLevel = ProbeNetLevel.POOR.ordinal();
        } else if (0.08 < lossRate && lossRate <= 0.15) {
            lossLevel = ProbeNetLevel.BAD.ordinal();
        } else if (((double) lossRate) > 0.15d) {
            lossLevel = ProbeNetLevel.TERRIBLE.ordinal();
        } else {
            lossLevel = ProbeNetLevel.ERROR.ordinal();
        }
        int worstLevel = Math.max(delayLevel, lossLevel);
        // Turns the larger ordinal back into a level, reading 0 to 3 as GOOD, POOR, BAD and
        // TERRIBLE and any other value as ERROR.
        return worstLevel != 0 ? worstLevel != 1 ? worstLevel != 2 ? worstLevel != 3 ? ProbeNetLevel.ERROR : ProbeNetLevel.TERRIBLE : ProbeNetLevel.BAD : ProbeNetLevel.POOR : ProbeNetLevel.GOOD;
    }

    /**
     * True only when a context is set and the active network reports available. After release
     * there is no context, so a pending handler check counts as a failure.
     */
    private boolean isNetworkConnected() {
        Context context = this.mContext;
        if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Holds the helper weakly so queued messages do not keep it reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NetworkProbeHelper> helperWeakReference;

        public MyHandler(NetworkProbeHelper networkProbeHelper) {
            this.helperWeakReference = new WeakReference<>(networkProbeHelper);
        }

        @Override
        public void handleMessage(Message message) {
            NetworkProbeHelper networkProbeHelper = this.helperWeakReference.get();
            if (networkProbeHelper != null && message.what == TESTING) {
                // Once the network is up, the first round is requested and the failure count
                // starts over.
                if (networkProbeHelper.isNetworkConnected()) {
                    networkProbeHelper.networkErrorCount = 0;
                    networkProbeHelper.setProbe(networkProbeHelper.upSpeed, networkProbeHelper.downSpeed, networkProbeHelper.mRoomSdkNo);
                    return;
                }
                networkProbeHelper.networkErrorCount++;
                // The third consecutive failure ends the test through complete with no rounds
                // left. With no network and no reports, the result has streamNetwork false and
                // ERROR levels.
                if (networkProbeHelper.networkErrorCount == 3) {
                    networkProbeHelper.testSpeedTimes = 0;
                    networkProbeHelper.complete();
                    return;
                }
                // Otherwise the handler checks again in one second.
                networkProbeHelper.mHandler.sendEmptyMessageDelayed(TESTING, 1000);
            }
        }
    }
}
