/*
 * Binds the chat panel views of a RoomChatViewHolder by id and sends clicks on the input button
 * and the two close buttons to the holder's single onClick(View), which has to tell them apart by
 * view id. The constructor fills the holder's fields. unbind undoes this once: it nulls every
 * field and detaches the three listeners, so the views stop referencing the holder.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class RoomChatViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which treats null as its already-cleared marker.
     */
    private RoomChatViewHolder target;
    /**
     * These three views are kept only so unbind can remove their click listeners; the two close
     * buttons have no field on the holder at all.
     */
    private View flChatInputBtnView;
    private View btnCloseSecurityTipView;
    private View btnCloseTransmitView;

    public RoomChatViewHolder_ViewBinding(final RoomChatViewHolder target, View view) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException, with the quoted description in its
        // message, when the id is missing from the inflated layout or the view has another type,
        // so layout mismatches fail at bind time.
        target.clChatRoot = Utils.findRequiredViewAsType(view, R.id.clChatRoot, "field 'clChatRoot'", ConstraintLayout.class);
        // The input button is both a holder field and a click source, so it is looked up once as a
        // plain View and then cast for the field.
        View findRequiredView = Utils.findRequiredView(view, R.id.flChatInputBtn, "field 'flChatInputBtn' and method 'onClick'");
        target.flChatInputBtn = Utils.castView(findRequiredView, R.id.flChatInputBtn, "field 'flChatInputBtn'", AppCompatImageView.class);
        this.flChatInputBtnView = findRequiredView;
        // DebouncingOnClickListener ignores a second tap that arrives before it has re-enabled
        // itself on the main thread, so a fast double tap reaches onClick once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.onClick(view2);
            }
        });
        target.ivOrientation = Utils.findRequiredViewAsType(view, R.id.ivOrientation, "field 'ivOrientation'", AppCompatImageView.class);
        target.cvChatSecurityTip = Utils.findRequiredViewAsType(view, R.id.cvChatSecurityTip, "field 'cvChatSecurityTip'", CardView.class);
        target.tvChatSecurityTip = Utils.findRequiredViewAsType(view, R.id.tvChatSecurityTip, "field 'tvChatSecurityTip'", TextView.class);
        target.clChatTransmit = Utils.findRequiredViewAsType(view, R.id.clChatTransmit, "field 'clChatTransmit'", ConstraintLayout.class);
        target.rvChatList = Utils.findRequiredViewAsType(view, R.id.rvChatList, "field 'rvChatList'", RecyclerView.class);
        target.ivSpeechHeader1 = Utils.findRequiredViewAsType(view, R.id.ivSpeechHeader1, "field 'ivSpeechHeader1'", TextCircleImageView.class);
        target.ivSpeechHeader2 = Utils.findRequiredViewAsType(view, R.id.ivSpeechHeader2, "field 'ivSpeechHeader2'", TextCircleImageView.class);
        target.tvSpeech1 = Utils.findRequiredViewAsType(view, R.id.tvSpeech1, "field 'tvSpeech1'", TextView.class);
        target.tvSpeech2 = Utils.findRequiredViewAsType(view, R.id.tvSpeech2, "field 'tvSpeech2'", TextView.class);
        target.tvSpeechTip = Utils.findRequiredViewAsType(view, R.id.tvSpeechTip, "field 'tvSpeechTip'", TextView.class);
        // Looked up only to attach a click listener; no holder field receives this view.
        View findRequiredView2 = Utils.findRequiredView(view, R.id.btnCloseChatSecurityTip, "method 'onClick'");
        this.btnCloseSecurityTipView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.onClick(view2);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.btnCloseChatTransmit, "method 'onClick'");
        this.btnCloseTransmitView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.onClick(view2);
            }
        });
    }

    @Override
    public void unbind() {
        RoomChatViewHolder roomChatViewHolder = this.target;
        if (roomChatViewHolder == null) {
            // A second unbind fails fast instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        roomChatViewHolder.clChatRoot = null;
        roomChatViewHolder.flChatInputBtn = null;
        roomChatViewHolder.ivOrientation = null;
        roomChatViewHolder.cvChatSecurityTip = null;
        roomChatViewHolder.tvChatSecurityTip = null;
        roomChatViewHolder.clChatTransmit = null;
        roomChatViewHolder.rvChatList = null;
        roomChatViewHolder.ivSpeechHeader1 = null;
        roomChatViewHolder.ivSpeechHeader2 = null;
        roomChatViewHolder.tvSpeech1 = null;
        roomChatViewHolder.tvSpeech2 = null;
        roomChatViewHolder.tvSpeechTip = null;
        // Each anonymous listener captures target, so clearing them is what releases the holder
        // from views that may outlive it.
        this.flChatInputBtnView.setOnClickListener(null);
        this.flChatInputBtnView = null;
        this.btnCloseSecurityTipView.setOnClickListener(null);
        this.btnCloseSecurityTipView = null;
        this.btnCloseTransmitView.setOnClickListener(null);
        this.btnCloseTransmitView = null;
    }
}
