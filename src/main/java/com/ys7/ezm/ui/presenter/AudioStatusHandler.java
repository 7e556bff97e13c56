/*
 * Turns per-stream audio reports into UI updates. The updates are a decaying level meter for each
 * stream, a list of current speakers ordered by power, and a periodic pick of the loudest stream
 * for the main view. onAudioStatus runs under the handler's lock and updates the shared lists and
 * maps. It hands UI work to the activity's UI thread through refreshUiTask and one LevelDecayTask
 * per stream. Power is summed per stream between picks, and a pick happens at most once every 3
 * seconds.
 */
package com.ys7.ezm.ui.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.AudioStatusCallback;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.bean.AudioStatusBean;
import com.ys7.ezm.entity.AccountBrief;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 音频状态回调
 */
public class AudioStatusHandler implements AudioStatusCallback {
    private MeetingRoomPresenter presenter;

    public AudioStatusHandler(MeetingRoomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * One decay task per stream id, created on first report and reused afterwards. Only touched
     * inside the synchronized onAudioStatus.
     */
    private SparseArray<LevelDecayTask> levelTrackers = new SparseArray<>();
    /**
     * Sum of positive power values per stream since the last loudest-stream pick. It is cleared
     * only when a pick runs, so sums keep growing while picks are skipped.
     */
    private SparseArray<Long> peakPowerByStream = new SparseArray<>();
    /**
     * Speaker names last sent to the UI. newSpeakerNames holds the candidate list built from the
     * latest report and is compared with this one.
     */
    private List<String> currentSpeakerNames = new ArrayList<>();
    private List<String> newSpeakerNames = new ArrayList<>();
    private List<Integer> speakerStreamIds = new ArrayList<>();
    /**
     * Wall-clock time of the last loudest-stream pick, used to space picks at least 3000 ms apart.
     */
    private long lastSortTime;

    /**
     * Runs on the UI thread and copies currentSpeakerNames and speakerStreamIds, which are filled
     * on the callback thread, under the handler's lock.
     */
    private Runnable refreshUiTask = new Runnable() {
        @Override
        public void run() {
            List<String> names;
            List<Integer> ids;
            synchronized (AudioStatusHandler.this) {
                names = new ArrayList<>(currentSpeakerNames);
                ids = new ArrayList<>(speakerStreamIds);
            }
            // No speakers means the switch controller goes back to its reset state instead of
            // showing an empty list.
            if (names.size() == 0) {
                presenter.switchController.reset();
            } else {
                presenter.switchController.dismiss();
                presenter.switchController.setItems(names);
            }
            presenter.meetingView.updateSelection(ids);
        }
    };

    /**
     * Orders reports by ascending power, so the speaker list starts with the quietest speaking
     * stream.
     */
    private Comparator<AudioStatusBean> powerComparator = new Comparator<AudioStatusBean>() {
        @Override
        public int compare(AudioStatusBean lhs, AudioStatusBean rhs) {
            return lhs.getPower() - rhs.getPower();
        }
    };

    @Override
    public void onSpeechStatus(boolean speaking) {
    }

    /**
     * Compares names position by position, so the same speakers in a different order count as
     * changed.
     */
    private boolean speakersUnchanged() {
        if (currentSpeakerNames.size() != newSpeakerNames.size()) {
            return false;
        }
        for (int i = 0; i < currentSpeakerNames.size(); i++) {
            if (!TextUtils.equals(currentSpeakerNames.get(i), newSpeakerNames.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void onAudioStatus(List<AudioStatusBean> status) {
        if (status != null) {
            for (AudioStatusBean statusBean : status) {
                // Shifts the reported dB value into a 0..100 meter range. For example, -35 becomes
                // 65 and -120 becomes -20, which is then clamped to 0.
                int db = statusBean.getDb() + 100;
                db = Math.min(Math.max(db, 0), 100);

                // Meters are only driven for streams where the feature is enabled, plus the local
                // user's own stream.
                if (presenter.meetingView.isFeatureEnabled(statusBean.getStreamId())
                        || statusBean.getStreamId() == presenter.getSelfAccount().getStreamId()) {
                    LevelDecayTask levelDecayTask = levelTrackers.get(statusBean.getStreamId());
                    if (levelDecayTask == null) {
                        levelDecayTask = new LevelDecayTask();
                        levelTrackers.put(statusBean.getStreamId(), levelDecayTask);
                    }
                    // setLevel returns true only when the task is idle. A running task just picks
                    // up the new level, so each stream has at most one decay chain.
                    if (levelDecayTask.setLevel(statusBean.getStreamId(), db)) {
                        presenter.view.getActivity().runOnUiThread(levelDecayTask);
                    }
                }

                // Zero or negative power is ignored, so silent streams never enter the
                // loudest-stream sums.
                if (statusBean.getPower() > 0) {
                    Long power = peakPowerByStream.get(statusBean.getStreamId());
                    if (power == null) {
                        peakPowerByStream.put(statusBean.getStreamId(), (long) statusBean.getPower());
                    } else {
                        peakPowerByStream.put(statusBean.getStreamId(), statusBean.getPower() + power);
                    }
                }
            }

            if (AppSettings.isAudioDisplay()) {
                newSpeakerNames.clear();
                speakerStreamIds.clear();
                // Sorts the caller's list in place before building the name and id lists.
                Collections.sort(status, powerComparator);
                for (AudioStatusBean bean : status) {
                    if (bean.getPower() > 0) {
                        newSpeakerNames.add(AccountBrief.Companion.getNickname(bean.getStreamId()));
                        speakerStreamIds.add(bean.getStreamId());
                    }
                }

                if (speakersUnchanged()) {
                    // When nothing changed, the UI is refreshed again only if there are speakers
                    // and the switch controller is not enabled.
                    if (!newSpeakerNames.isEmpty() && !presenter.switchController.isEnabled()) {
                        presenter.view.getActivity().runOnUiThread(refreshUiTask);
                    }
                } else {
                    currentSpeakerNames.clear();
                    currentSpeakerNames.addAll(newSpeakerNames);
                    presenter.view.getActivity().runOnUiThread(refreshUiTask);
                }
            } else if (presenter.switchController.isEnabled()) {
                currentSpeakerNames.clear();
                speakerStreamIds.clear();
                presenter.view.getActivity().runOnUiThread(refreshUiTask);
            }

            // The loudest-stream pick is skipped when stimulation is off or someone is sharing,
            // and the power sums are left in place.
            if (!presenter.stimulationEnabled || presenter.sharingStreamId != 0) {
                return;
            }
            if (System.currentTimeMillis() - lastSortTime < 3000) {
                return;
            }
            if (peakPowerByStream.size() <= 0) {
                return;
            }

            lastSortTime = System.currentTimeMillis();

            int streamId = 0;
            long power = 0;
            // Only a strictly larger sum replaces the current best. SparseArray iterates keys in
            // ascending order, so on a tie the lowest stream id wins.
            for (int i = 0; i < peakPowerByStream.size(); i++) {
                long value = peakPowerByStream.valueAt(i);
                if (value > power) {
                    power = value;
                    streamId = peakPowerByStream.keyAt(i);
                }
            }
            peakPowerByStream.clear();

            if (power > 0) {
                presenter.meetingView.setMode(streamId);
            }
        }
    }

    /**
     * Repaints one stream's meter and lowers it by 12 every 100 ms until it falls below 40. For
     * example, from 65 it paints 65, 53 and 41, then computes 29 and stops.
     */
    private class LevelDecayTask implements Runnable {
        private int streamId;
        private int level;
        private boolean running;

        /**
         * Synchronized with run, so a level written from the callback thread is seen by the next
         * repaint.
         */
        private synchronized boolean setLevel(int streamId, int level) {
            this.streamId = streamId;
            this.level = level;
            boolean start = !running;
            running = true;
            return start;
        }

        @Override
        public synchronized void run() {
            // The self mic indicator follows the level only while the local audio device is
            // active.
            if (streamId == presenter.getSelfAccount().getStreamId()
                    && presenter.getSelfAccount().getAudioState() == Models.DeviceState.DS_Active) {
                presenter.view.setMicStateLevel(level);
            }

            presenter.meetingView.setMemberAudioLevel(streamId, level);

            level -= 12;
            if (level < 40) {
                // Clearing running lets the next setLevel call start a new chain.
                running = false;
                return;
            }
            presenter.view.postDelayed(this, 100);
        }
    }
}
