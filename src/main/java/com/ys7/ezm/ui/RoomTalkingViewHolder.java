/*
 * Shows or hides a strip that lists who is talking. The presenter from setListener decides: while
 * its speech listener reports the transmit panel shown, the strip is hidden. Otherwise it is
 * visible only when there is no presenter or meeting view, or the meeting view is recording.
 * setItems applies the same rule before rewriting the text, and isEnabled reports the current
 * visibility.
 */
package com.ys7.ezm.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.SwitchController;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsBaseDto;

import java.util.ArrayList;
import java.util.List;

public class RoomTalkingViewHolder implements SwitchController {
    private ConferencePresenter presenter;
    private View rootView;
    private View contentView;
    @BindView(5037)
    TextView tvTalkingFormat;
    private List<YsBaseDto> talkingNames = new ArrayList<>();

    public RoomTalkingViewHolder(View rootView, View contentView) {
        this.rootView = rootView;
        this.contentView = contentView;
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void setListener(ConferencePresenter conferencePresenter) {
        this.presenter = conferencePresenter;
    }

    @Override
    public void dismiss() {
        // Width is set to half the screen here, but setItems narrows it to a third, so the final
        // width depends on which ran last.
        this.tvTalkingFormat.setWidth(UiUtils.getScreenWidth(this.rootView.getContext()) / 2);
        // The transmit panel check comes first, so a shown transmit panel hides the strip even
        // while recording.
        if (this.presenter != null && this.presenter.getSpeechListener() != null && this.presenter.getSpeechListener().isTransmitShow()) {
            reset();
        } else if (this.presenter == null || this.presenter.getMeetingView() == null || this.presenter.getMeetingView().isRecording()) {
            this.rootView.setVisibility(View.VISIBLE);
        } else {
            reset();
        }
    }

    @Override
    public void reset() {
        this.rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnabled() {
        return this.rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setItems(List<String> list) {
        // Same condition under which dismiss shows the strip; when it fails, the text and width
        // are left as they were.
        if ((this.presenter == null || this.presenter.getSpeechListener() == null || !this.presenter.getSpeechListener().isTransmitShow()) && (this.presenter == null || this.presenter.getMeetingView() == null || this.presenter.getMeetingView().isRecording())) {
            this.tvTalkingFormat.setText(this.rootView.getContext().getString(R.string.ys_mt_room_talking_format, Integer.valueOf(list.size())));
            // Non-empty names are joined with "、", and empty or null entries are skipped: ["A",
            // "", "B"] gives "A、B", and an all-empty list gives an empty text.
            String str = "";
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i))) {
                    if (str.isEmpty()) {
                        str = str + list.get(i);
                    } else {
                        str = str + "、" + list.get(i);
                    }
                }
            }
            this.tvTalkingFormat.setText(str);
            this.tvTalkingFormat.setWidth(UiUtils.getScreenWidth(this.rootView.getContext()) / 3);
        }
    }

    @Override
    public void select(int i) {
        // Both views must sit in a ConstraintLayout or these casts throw ClassCastException; the
        // margins are written into the existing params objects.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.rootView.getLayoutParams();
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) this.contentView.getLayoutParams();
        if (i == 1) {
            layoutParams.topMargin = UiUtils.dpToPx(this.rootView.getContext(), 6.0f);
            contentParams.topMargin = UiUtils.dpToPx(this.rootView.getContext(), 6.0f);
            return;
        }
        layoutParams.topMargin = UiUtils.dpToPx(this.rootView.getContext(), 6.0f);
        contentParams.topMargin = UiUtils.dpToPx(this.rootView.getContext(), 6.0f);
    }
}
