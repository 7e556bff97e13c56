/*
 * Drives a meeting room's chat overlay and its live speech-transcription panel. Chat messages are
 * pushed onto index 0 of chatItems and shown in a non-scrollable reversed RecyclerView. A
 * self-reposting runnable clears them, starting two seconds after the last insert. Recognized
 * speech arrives through onRecognizedText, builds up per speech ID in an LRU of SpeechBuffer
 * objects, and is split into two rows held in speechLeft and speechRight; copies of those rows are
 * queued and drawn by runnables posted to handler. Showing transcription hides the security tip
 * card, and hiding the panel brings the card back only if it was hidden that way.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.ConferenceItemDto;
import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.ReflectUtils;
import com.pellalio.vcs.RoomEventListener;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.SpeechViewListener;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.Logger;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.adapter.room.MtChatRoomItemHolder;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.presenter.BridgeEventHandler;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 会议房间聊天与转录视图
 */
public class RoomChatViewHolder implements SpeechViewListener {
    @BindView(R2.id.clChatRoot)
    ConstraintLayout clChatRoot;
    @BindView(R2.id.rvChatList)
    RecyclerView rvChatList;
    @BindView(R2.id.flChatInputBtn)
    AppCompatImageView flChatInputBtn;
    @BindView(R2.id.ivOrientation)
    AppCompatImageView ivOrientation;
    @BindView(R2.id.clChatTransmit)
    ConstraintLayout clChatTransmit;
    @BindView(R2.id.cvChatSecurityTip)
    CardView cvChatSecurityTip;
    @BindView(R2.id.tvChatSecurityTip)
    TextView tvChatSecurityTip;
    @BindView(R2.id.tvSpeechTip)
    TextView tvSpeechTip;
    @BindView(R2.id.ivSpeechHeader1)
    TextCircleImageView ivSpeechHeader1;
    @BindView(R2.id.ivSpeechHeader2)
    TextCircleImageView ivSpeechHeader2;

    @BindView(R2.id.tvSpeech1)
    TextView tvSpeech1;

    @BindView(R2.id.tvSpeech2)
    TextView tvSpeech2;

    /**
     * Set only by setTransmitShow; while false, onRecognizedText drops all text.
     * hideTransmitRunnable hides the panel without clearing this flag, so later recognized text
     * still gets through and shows the panel again.
     */
    private boolean transmitShow = false;

    /**
     * True only while the security card is hidden by hideSecurityTipTemporarily; hideTransmit and
     * setTransmitShow(false) read it to decide whether to bring the card back, then clear it.
     */
    private boolean securityTipDismissed = false;

    /**
     * Newest message at index 0. With the reversed layout manager index 0 is drawn at the bottom,
     * so older messages sit above it.
     */
    private List<YsBaseDto> chatItems = new ArrayList<>();
    /**
     * Runs 10 seconds after the panel was shown or last drawn, unless cancelled. Resetting both
     * rows makes the next recognized text start again on row 1 instead of merging with what was
     * displayed.
     */
    private Runnable hideTransmitRunnable = new Runnable() {
        @Override
        public void run() {
            speechLeft.reset();
            speechRight.reset();
            hideTransmit();
        }
    };
    private RoomEventListener inputListener;
    private YsBaseAdapter adapter;
    private Context context;
    /**
     * Built without a looper argument, so it uses the looper of the thread that creates this
     * object; every post in this class runs there, including speech rendering.
     */
    private Handler handler = new Handler();
    /**
     * Clears the overlay in steps, reposting itself every 2 seconds until the list is empty and
     * then hiding the RecyclerView. With 3 messages: the first run removes indices 2 and 1 and
     * keeps the newest at 0, the second removes index 0, and the third finds the list empty and
     * sets it GONE.
     */
    private Runnable removeItemsRunnable = new Runnable() {
        @Override
        public void run() {
            if (chatItems.size() > 0) {
                int size = chatItems.size();
                if (size >= 2) {
                    int removeStart = 1;
                    int removeCount = size - removeStart;
                    // Runs size-1 times, each time removing the current last element, so exactly
                    // indices 1..size-1 go and the range notified below matches. For size 4, i
                    // takes the values 4, 3 and 2 and three items are removed.
                    for (int i = size; i >= 2; i--) {
                        chatItems.remove(chatItems.size() - 1);
                    }
                    adapter.notifyItemRangeRemoved(removeStart, removeCount);
                } else {
                    chatItems.remove(chatItems.size() - 1);
                    adapter.notifyItemRangeRemoved(size - 1, 1);
                }
                // Reposted even after the last removal, so a later run sees the empty list and
                // hides the view.
                handler.postDelayed(this, 2 * 1000);
            } else {
                rvChatList.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Characters that fit on one transcript row, where 0 means not yet measured. Once positive it
     * is kept, including across orientation changes.
     */
    private int textMaxLength;
    private ConferencePresenter presenter;

    RoomChatViewHolder(View contentView) {
        ButterKnife.bind(this, contentView);
        context = contentView.getContext();
        // Returning false stops touch scrolling, so the fixed-height list shows only its bottom
        // rows.
        LinearLayoutManager lm = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            } // 禁止RecyclerView的滚动
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.setReverseLayout(true); // 反转
        // A single style, so every item must be a ConferenceItemDto, drawn with
        // MtChatRoomItemHolder.
        adapter = new YsBaseAdapter(context, new ArrayList<YsDtoStyle>() {
            {
                // 绑定内容样式
                add(new YsDtoStyle(ConferenceItemDto.class, R.layout.ys_mt_item_chat_msg_room, MtChatRoomItemHolder.class));
            }
        });
        rvChatList.setLayoutManager(lm);
        rvChatList.setAdapter(adapter);
        final int itemTopMargin = UiUtils.dpToPx(context, 4);
        rvChatList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = itemTopMargin;
            }
        });
        // Reads the RecyclerView's item animator by field reflection. A 2000 ms removal duration
        // makes rows removed by removeItemsRunnable animate out across each 2-second step.
        RecyclerView.ItemAnimator itemAnimator = (RecyclerView.ItemAnimator) ReflectUtils.getField(rvChatList, "mItemAnimator");
        if (itemAnimator != null) {
            itemAnimator.setRemoveDuration(2000);
        }
        // The notifyItem calls elsewhere report positions in chatItems.
        adapter.update(chatItems);

        // A width stored under KEY_SCREEN_WIDTH_FIXED wins; the measured screen width is only the
        // default used when nothing is stored.
        int screenWidth = MmkvStore.getInt("KEY_SCREEN_WIDTH_FIXED", SystemUtils2.getScreenWidth(context));
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutPortrait();
        } else {
            layoutLandscape();
        }
        // 动态调整转录的宽度
        ConstraintLayout.LayoutParams lpTs = (ConstraintLayout.LayoutParams) clChatTransmit.getLayoutParams();
        // The panel width is the screen width minus dpToPx(24), leaving 12 units on each side.
        // This repeats the width the layout method just set on the same params.
        lpTs.width = screenWidth - UiUtils.dpToPx(context, 12 * 2f);
        clChatTransmit.setLayoutParams(lpTs);
    }

    @OnClick({R2.id.flChatInputBtn, R2.id.btnCloseChatSecurityTip, R2.id.btnCloseChatTransmit})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flChatInputBtn) {
            // Forwards to inputListener.onDestroy(), so setInputListener must be called first or
            // this throws a NullPointerException.
            inputListener.onDestroy();
        } else if (id == R.id.btnCloseChatSecurityTip) {
            cvChatSecurityTip.setVisibility(View.GONE);
            // Clearing the flag means a card the user closed stays closed when the transmit panel
            // later hides.
            securityTipDismissed = false;
        } else if (id == R.id.btnCloseChatTransmit) {
            // Goes through setTransmitShow so that both the status broadcast and the view cleanup
            // happen.
            setTransmitShow(false);
            ToastUtils2.showMessageRes(R.string.ys_mt_transmit_hide_toast);
        }
    }

    @Override
    public void setPresenter(ConferencePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void addMessage(ChatMessage msg) {
        // 显示聊天列表
        rvChatList.setVisibility(View.VISIBLE);
        // 停止消息自动删除, 所有消息会2秒后删除, 插入后重新计时
        handler.removeCallbacks(removeItemsRunnable);
        // 上浮且最新插入顶部
        int lastStart = 0;
        // Position 0 is the bottom row of the reversed list; older rows are pushed upward within
        // the fixed 52-unit box.
        chatItems.add(lastStart, new ConferenceItemDto(msg));
        rvChatList.scrollToPosition(lastStart); // 滚动到最新位置
        adapter.notifyItemInserted(lastStart); // 同步插入视图
        // 定时开启消息自动删除
        handler.postDelayed(removeItemsRunnable, 2 * 1000);
    }

    @Override
    public void addMessages(List<ChatMessage> users) {
        // One message goes through addMessage. An empty list does nothing and leaves the cleanup
        // timer as it was.
        if (users.size() == 1) {
            addMessage(users.get(0));
        } else if (users.size() > 1) {
            // 显示聊天列表
            rvChatList.setVisibility(View.VISIBLE);
            // 停止消息自动删除, 所有消息会2秒后删除, 插入后重新计时
            handler.removeCallbacks(removeItemsRunnable);
            // 上浮且最新插入顶部, 最多插入两条
            int index = 0;
            int max = 2;
            // Only the first two messages are inserted and the rest are dropped. Each goes to
            // index 0, so for [a, b, c] the result starts [b, a, ...], b shows as newest, and
            // index ends at 2.
            for (ChatMessage item : users) {
                chatItems.add(0, new ConferenceItemDto(item));
                index++;
                if (index == max) {
                    break;
                }
            }
            rvChatList.scrollToPosition(0); // 滚动到最新位置
            // index is always 2 here, because this branch needs at least two messages.
            adapter.notifyItemRangeInserted(0, index); // 同步插入视图
            // 定时开启消息自动删除
            handler.postDelayed(removeItemsRunnable, 2 * 1000);
        }
    }

    @Override
    public void setBottomMargin(int margin) {
        Logger.info("onUpdateMargin===" + margin);
        // The cast requires clChatRoot's parent to be a FrameLayout; any other parent makes it
        // throw a ClassCastException.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) clChatRoot.getLayoutParams();
        mLayoutParams.bottomMargin = margin;
        clChatRoot.setLayoutParams(mLayoutParams);
    }

    @Override
    public void setInputListener(RoomEventListener inputViewListener) {
        this.inputListener = inputViewListener;
    }

    /**
     * Any value other than ORIENTATION_PORTRAIT, including undefined, takes the landscape layout.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutPortrait();
        } else {
            layoutLandscape();
        }
    }

    /**
     * Portrait layout: the chat list is at top-left, the input button below it on the left, and
     * the orientation button below it on the right. The security card and the transmit panel both
     * sit 20 units below the input button. New LayoutParams replace the old ones, so no landscape
     * constraint carries over.
     */
    private void layoutPortrait() {
        ConstraintLayout.LayoutParams chatListLp = new ConstraintLayout.LayoutParams(
                UiUtils.dpToPx(context, 255), UiUtils.dpToPx(context, 52));
        chatListLp.startToStart = ConstraintSet.PARENT_ID;
        chatListLp.topToTop = ConstraintSet.PARENT_ID;
        rvChatList.setLayoutParams(chatListLp);

        ConstraintLayout.LayoutParams chatInputBtnLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatInputBtnLp.startToStart = ConstraintSet.PARENT_ID;
        chatInputBtnLp.topToBottom = rvChatList.getId();
        chatInputBtnLp.setMargins(0, UiUtils.dpToPx(context, 10), 0, UiUtils.dpToPx(context, 20));
        flChatInputBtn.setLayoutParams(chatInputBtnLp);

        ConstraintLayout.LayoutParams orientationLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        orientationLp.endToEnd = ConstraintSet.PARENT_ID;
        orientationLp.topToBottom = rvChatList.getId();
        orientationLp.setMargins(0, UiUtils.dpToPx(context, 10), 0, UiUtils.dpToPx(context, 20));
        ivOrientation.setLayoutParams(orientationLp);

        final float margin = 0;
        ConstraintLayout.LayoutParams securityLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        securityLp.startToStart = ConstraintSet.PARENT_ID;
        securityLp.endToEnd = ConstraintSet.PARENT_ID;
        securityLp.topToBottom = flChatInputBtn.getId();
        securityLp.setMargins(0, UiUtils.dpToPx(context, margin + 20), 0, 0);
        securityLp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        cvChatSecurityTip.setLayoutParams(securityLp);

        // Same width rule as the constructor (stored or measured width minus dpToPx(24)), with a
        // height of 56 units.
        final int width = MmkvStore.getInt("KEY_SCREEN_WIDTH_FIXED", SystemUtils2.getScreenWidth(context));
        ConstraintLayout.LayoutParams transmitLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        transmitLp.startToStart = ConstraintSet.PARENT_ID;
        transmitLp.endToEnd = ConstraintSet.PARENT_ID;
        transmitLp.topToBottom = flChatInputBtn.getId();
        transmitLp.width = width - UiUtils.dpToPx(context, 12 * 2f);
        transmitLp.height = UiUtils.dpToPx(context, 56);
        int topMargin = UiUtils.dpToPx(context, margin + 20f);
        transmitLp.topMargin = topMargin;
        clChatTransmit.setLayoutParams(transmitLp);
    }

    /**
     * Landscape layout: the orientation button is at bottom-right and the security card is pinned
     * to the bottom with 88-unit side margins. The transmit panel sits under the chat list, and
     * the input button is at bottom-left, 36 units from the start edge.
     */
    private void layoutLandscape() {
        // These params are applied to ivOrientation.
        ConstraintLayout.LayoutParams chatInputBtnLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatInputBtnLp.endToEnd = ConstraintSet.PARENT_ID;
        chatInputBtnLp.bottomToBottom = ConstraintSet.PARENT_ID;
        chatInputBtnLp.topToBottom = rvChatList.getId();
        chatInputBtnLp.setMargins(0, UiUtils.dpToPx(context, 10), UiUtils.dpToPx(context, 20), 0);
        ivOrientation.setLayoutParams(chatInputBtnLp);

        ConstraintLayout.LayoutParams transmitTipLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        transmitTipLp.startToStart = ConstraintSet.PARENT_ID;
        transmitTipLp.endToEnd = ConstraintSet.PARENT_ID;
        transmitTipLp.bottomToBottom = ConstraintSet.PARENT_ID;
        transmitTipLp.setMargins(UiUtils.dpToPx(context, 44 * 2), UiUtils.dpToPx(context, 10), UiUtils.dpToPx(context, 44 * 2), 0);
        transmitTipLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cvChatSecurityTip.setLayoutParams(transmitTipLp);

        final int width = MmkvStore.getInt("KEY_SCREEN_WIDTH_FIXED", SystemUtils2.getScreenWidth(context));
        // These params are applied to clChatTransmit.
        ConstraintLayout.LayoutParams securityLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        securityLp.startToStart = ConstraintSet.PARENT_ID;
        securityLp.endToEnd = ConstraintSet.PARENT_ID;
        securityLp.setMargins(0, UiUtils.dpToPx(context, 10f), 0, 0);
        securityLp.topToBottom = rvChatList.getId();
        securityLp.width = width - UiUtils.dpToPx(context, 12 * 2f);
        securityLp.height = UiUtils.dpToPx(context, 56);
        clChatTransmit.setLayoutParams(securityLp);

        // The list is anchored above the transmit panel, with a bottom margin of dpToPx(25).
        ConstraintLayout.LayoutParams chatListLp = new ConstraintLayout.LayoutParams(
                UiUtils.dpToPx(context, 255), UiUtils.dpToPx(context, 52));
        chatListLp.startToStart = ConstraintSet.PARENT_ID;
        chatListLp.bottomToTop = clChatTransmit.getId();
        chatListLp.setMargins(UiUtils.dpToPx(context, 4 * 2), 0, 0, UiUtils.dpToPx(context, 12.5f * 2));
        rvChatList.setLayoutParams(chatListLp);

        ConstraintLayout.LayoutParams chatBtnLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatBtnLp.startToStart = ConstraintSet.PARENT_ID;
        chatBtnLp.bottomToBottom = ConstraintSet.PARENT_ID;
        chatBtnLp.topToBottom = rvChatList.getId();
        chatBtnLp.setMargins(UiUtils.dpToPx(context, 18 * 2), UiUtils.dpToPx(context, 10), 0, 0);
        flChatInputBtn.setLayoutParams(chatBtnLp);
    }

    /**
     * Only the scheduled hide is cancelled. The panel stays until hideTransmitRunnable is posted
     * again, for example by the next drawn text or by setTransmitShow(true).
     */
    @Override
    public void cancelTransmitAutoHide() {
        // 取消转录的自动隐藏
        handler.removeCallbacks(hideTransmitRunnable);
    }

    @Override
    public boolean isTransmitShow() {
        return transmitShow;
    }

    @Override
    public void setTransmitShow(boolean speaking) {
        // Every call posts the state as 1 or 0 before any view changes, even when the value is
        // unchanged.
        Logger.debug("setTransmitShow===" + speaking);
        transmitShow = speaking;
        // 触发总状态通知
        BridgeEventHandler.Companion.postSpeechStatus(speaking ? 1 : 0);
        if (speaking) {
            // 显示转录时暂时隐藏安全卡片
            hideSecurityTipTemporarily();
            // Shows the hint and both header views; the first drawn snapshot hides the hint.
            clChatTransmit.setVisibility(View.VISIBLE);
            tvSpeechTip.setVisibility(View.VISIBLE);
            ivSpeechHeader1.setVisibility(View.VISIBLE);
            ivSpeechHeader2.setVisibility(View.VISIBLE);
            // Hides the panel after 10 seconds if no text arrives. cancelTransmitAutoHide and rendered text
            // cancel this.
            handler.postDelayed(hideTransmitRunnable, 10 * 1000);
        } else {
            // 清空并隐藏转录内容
            ivSpeechHeader1.setImageDrawable(null);
            // Clears the visible rows only. speechLeft and speechRight keep their row assignment
            // unless hideTransmitRunnable has reset them.
            ivSpeechHeader2.setImageDrawable(null);
            ivSpeechHeader1.setText("");
            ivSpeechHeader2.setText("");
            tvSpeech1.setText("");
            tvSpeech2.setText("");

            ivSpeechHeader1.setVisibility(View.INVISIBLE);
            ivSpeechHeader2.setVisibility(View.INVISIBLE);
            clChatTransmit.setVisibility(View.GONE);
            // 只有被隐藏的安全卡片需要唤起
            if (securityTipDismissed) {
                cvChatSecurityTip.setVisibility(View.VISIBLE);
                securityTipDismissed = false;
            }
        }
    }


    @Override
    public View getView() {
        return clChatRoot;
    }

    @Override
    public void showCorpSecurityTip(String nickName) {
        // The tag is a once-only flag shared with showSecurityTip, so only one of the two tips is
        // ever shown.
        if (cvChatSecurityTip.getTag() == null) {
            // 只显示一次安全提示
            cvChatSecurityTip.setTag("1");
            cvChatSecurityTip.setVisibility(View.VISIBLE);
            // A name longer than six characters becomes its first six plus "...", and a
            // six-character name is left unchanged. nickName must not be null while the tag is
            // still unset.
            if (nickName.length() > 6) {
                nickName = nickName.substring(0, 6) + "...";
            }
            tvChatSecurityTip.setText(context.getString(R.string.ys_mt_room_security_tip_format1, nickName));
        }
    }

    @Override
    public void showSecurityTip() {
        if (cvChatSecurityTip.getTag() == null) {
            // 只显示一次安全提示
            cvChatSecurityTip.setTag("1");
            cvChatSecurityTip.setVisibility(View.VISIBLE);
            tvChatSecurityTip.setText(context.getString(R.string.ys_mt_room_security_tip_format));
        }
    }

    /**
     * 暂时隐藏安全提示
     */
    public void hideSecurityTipTemporarily() {
        // The flag is set only if the tip was showing, so hideTransmit and setTransmitShow(false)
        // restore only a tip that was actually hidden here.
        if (cvChatSecurityTip.getVisibility() == View.VISIBLE) {
            // 记录被隐藏, 转录消失后恢复显示
            securityTipDismissed = true;
            cvChatSecurityTip.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the panel but leaves transmitShow true. Unlike setTransmitShow(false), it does not
     * clear the row texts or the header views.
     */
    private void hideTransmit() {
        clChatTransmit.setVisibility(View.GONE);
        // 只有被隐藏的安全卡片需要唤起
        if (securityTipDismissed) {
            cvChatSecurityTip.setVisibility(View.VISIBLE);
            securityTipDismissed = false;
        }
    }

    /**
     * Buffers keyed by speech ID, up to 20, and also the lock for onRecognizedText. When a 21st ID
     * arrives the least recently used buffer is dropped, and if that speech sends more text it
     * starts from an empty buffer.
     */
    private final LruCache<String, SpeechBuffer> speechCache = new LruCache<>(20);

    /**
     * Time of the last accepted update, 0 before any; it works with lastSpeech to hold back a
     * different speaker for one second.
     */
    private long lastSpeechTime = 0;

    /**
     * One on-screen transcript row. A row with visible false shows no header, which marks it as
     * continuing the speech in the row above.
     */
    private static class SpeechLine {
        String speechId;
        String portraitUrl;
        String nickname;
        String text;
        boolean visible = false;

        /**
         * Copies identity only; the caller sets text and visible.
         */
        void copyFromBuffer(SpeechBuffer buffer) {
            this.speechId = buffer.speechId;
            this.portraitUrl = buffer.accountPortrait;
            this.nickname = buffer.accountNickname;
        }

        /**
         * Copies everything except visible, which the caller sets.
         */
        void copyFrom(SpeechLine line) {
            this.speechId = line.speechId;
            this.portraitUrl = line.portraitUrl;
            this.nickname = line.nickname;
            this.text = line.text;
        }

        /**
         * Full copy, used to snapshot a row for the UI runnable so that later edits to the live
         * rows do not change a queued snapshot.
         */
        void copyFromWithVisibility(SpeechLine line) {
            this.speechId = line.speechId;
            this.portraitUrl = line.portraitUrl;
            this.nickname = line.nickname;
            this.text = line.text;
            this.visible = line.visible;
        }

        void reset() {
            speechId = null;
            portraitUrl = null;
            nickname = null;
            text = null;
            visible = false;
        }
    }

    private static class SpeechBuffer {
        String speechId;
        String accountPortrait;
        String accountNickname;
        String pendingText;
        String accountId;
        String fullText;
        String displayHead;
        String displayTail;
        int lineLength;
        int maxLength;

        /**
         * lineLength is one row's capacity and maxLength is two rows; an argument of 15 gives 15
         * and 30.
         */
        public SpeechBuffer(int maxLength) {
            this.lineLength = maxLength;
            this.maxLength = maxLength * 2;
        }

        /**
         * Called only when the buffer is created, so the speaker fields come from the speech's
         * first fragment.
         */
        void bindSpeech(Models.RoomSpeechText roomSpeechText) {
            speechId = roomSpeechText.getSpeechId();
            accountId = roomSpeechText.getAccountId();
            accountPortrait = roomSpeechText.getAccountPortrait();
            accountNickname = roomSpeechText.getAccountNickname();
        }

        /**
         * Fragments ending in '|' are committed: they are added to pendingText without the '|',
         * and fullText is rebuilt from it. Other fragments are appended to fullText only, so they
         * show until the next committed fragment replaces them. With pendingText "abc", "de" gives
         * fullText "abcde", and then "xy|" gives "abcxy", dropping "de".
         */
        void appendText(String content) {
            if (content.endsWith("|")) {
                if (pendingText == null) {
                    pendingText = content.substring(0, content.length() - 1);
                } else {
                    pendingText = pendingText + content.substring(0, content.length() - 1);
                }
                // Past two rows, the oldest row's worth of characters is cut; with lineLength 10,
                // 23 characters become the last 13.
                if (pendingText.length() > maxLength) {
                    pendingText = pendingText.substring(this.lineLength);
                }
                fullText = pendingText;
            } else {
                if (fullText == null) {
                    fullText = content;
                } else {
                    fullText += content;
                }
                if (fullText.length() > maxLength) {
                    fullText = fullText.substring(this.lineLength);
                }
            }
            // displayHead fills row 1 and displayTail holds the rest, or null when the text fits
            // one row. For 13 characters and lineLength 10, the tail is the last 3.
            if (fullText.length() > this.lineLength) {
                displayHead = fullText.substring(0, this.lineLength);
                displayTail = fullText.substring(this.lineLength);
            } else {
                displayHead = fullText;
                displayTail = null;
            }
        }
    }

    SpeechLine speechLeft = new SpeechLine();

    SpeechLine speechRight = new SpeechLine();

    private SpeechBuffer lastSpeech;

    ConcurrentLinkedDeque<Pair<SpeechLine, SpeechLine>> speechQueue = new ConcurrentLinkedDeque<>();

    /**
     * All buffer and row state changes under the speechCache lock; views are touched only in the
     * posted runnable, which works from a snapshot.
     */
    @Override
    public void onRecognizedText(Models.RoomSpeechText roomSpeechText) {
        synchronized (speechCache) {
            if (!isTransmitShow()) {
                return;
            }
            // Measured lazily because tvSpeech1 has no width before layout. A zero result stays 0,
            // so the next call measures again and the current text is dropped.
            if (textMaxLength == 0) {
                textMaxLength = calculateMaxTextLength(tvSpeech1, tvSpeech1.getWidth());
            }
            if (textMaxLength <= 0) {
                return;
            }
            // 根据ID加入缓存
            SpeechBuffer speechBuffer = speechCache.get(roomSpeechText.getSpeechId());
            // A new speech ID gets a buffer sized to the measured row length.
            if (speechBuffer == null) {
                speechBuffer = new SpeechBuffer(textMaxLength);
                speechBuffer.bindSpeech(roomSpeechText);
                speechCache.put(roomSpeechText.getSpeechId(), speechBuffer);
            }
            // 追加转录文字
            speechBuffer.appendText(roomSpeechText.getContent());

            // 换人说话时, 距上次更新不足1秒则不刷新
            if (lastSpeech != null) {
                // A speaker counts as different only when both the speech ID and the account
                // differ. Within one second such text is still appended to its buffer but not
                // shown. lastSpeech and the time stay unchanged, so the first fragment after that
                // second shows everything gathered.
                if (!TextUtils.equals(lastSpeech.speechId, speechBuffer.speechId)
                        && !TextUtils.equals(lastSpeech.accountId, speechBuffer.accountId)) {
                    if (System.currentTimeMillis() - lastSpeechTime <= 1_000) {
                        return;
                    }
                }
            }
            lastSpeech = speechBuffer;
            lastSpeechTime = System.currentTimeMillis();

            // speechLeft is row 1 and speechRight is row 2. An empty row 1 takes the speech, and
            // text longer than one row spills into row 2 with its header hidden.
            if (speechLeft.speechId == null) {
                speechLeft.copyFromBuffer(speechBuffer);
                speechLeft.visible = true;
                speechLeft.text = speechBuffer.displayHead;
                if (speechBuffer.displayTail != null) {
                    speechRight.copyFromBuffer(speechBuffer);
                    speechRight.visible = false;
                    speechRight.text = speechBuffer.displayTail;
                }
            } else if (TextUtils.equals(speechLeft.speechId, speechBuffer.speechId)) {
                // The same speech is still in row 1. Without a tail, row 2 keeps what it held.
                speechLeft.text = speechBuffer.displayHead;
                speechLeft.visible = true;
                if (speechBuffer.displayTail != null) {
                    speechRight.copyFromBuffer(speechBuffer);
                    speechRight.visible = false;
                    speechRight.text = speechBuffer.displayTail;
                }
            } else {
                // The speech is already in row 2. Once it outgrows one row it takes both rows;
                // otherwise only row 2 changes.
                if (TextUtils.equals(speechRight.speechId, speechBuffer.speechId)) {
                    if (speechBuffer.displayTail != null) {
                        speechLeft.copyFromBuffer(speechBuffer);
                        speechLeft.visible = true;
                        speechLeft.text = speechBuffer.displayHead;
                        speechRight.copyFromBuffer(speechBuffer);
                        speechRight.visible = false;
                        speechRight.text = speechBuffer.displayTail;
                    } else {
                        // 继续更新第二行的转录
                        speechRight.text = speechBuffer.displayHead;
                        speechRight.visible = true;
                    }
                } else {
                    // The speech is in neither row. If it needs two rows it replaces both;
                    // otherwise the old row 2 moves up and the new speech takes row 2. With A in
                    // row 1 and B in row 2, a short C moves B to row 1 with its header shown and
                    // puts C in row 2.
                    if (speechBuffer.displayTail != null) {
                        speechLeft.copyFromBuffer(speechBuffer);
                        speechLeft.visible = true;
                        speechLeft.text = speechBuffer.displayHead;
                        speechRight.copyFromBuffer(speechBuffer);
                        speechRight.visible = false;
                        speechRight.text = speechBuffer.displayTail;
                    } else {
                        if (speechRight.speechId != null) {
                            // 第二行内容移到第一行
                            speechLeft.copyFrom(speechRight);
                            speechLeft.visible = true;
                        }
                        speechRight.copyFromBuffer(speechBuffer);
                        speechRight.text = speechBuffer.displayHead;
                        speechRight.visible = true;
                    }
                }
            }
            // Copies are queued instead of the live rows, which keep changing under the lock while
            // the posted runnable reads its pair later.
            SpeechLine line1 = new SpeechLine();
            line1.copyFromWithVisibility(speechLeft);
            SpeechLine line2 = new SpeechLine();
            line2.copyFromWithVisibility(speechRight);
            speechQueue.offerLast(new Pair<>(line1, line2));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each offerLast has exactly one matching post, so the queue always drains.
                    // pollFirst takes the oldest queued snapshot, so snapshots render in order.
                    Pair<SpeechLine, SpeechLine> pair = speechQueue.pollFirst();
                    if (pair != null) {
                        SpeechLine data1 = pair.first;
                        SpeechLine data2 = pair.second;
                        // Drawn text hides the security card and the hint, and cancels the pending
                        // hide so the 10-second timer restarts from this update.
                        hideSecurityTipTemporarily();
                        clChatTransmit.setVisibility(View.VISIBLE);
                        tvSpeechTip.setVisibility(View.GONE);
                        handler.removeCallbacks(hideTransmitRunnable);
                        if (data1.visible) {
                            ivSpeechHeader1.setVisibility(View.VISIBLE);
                            // The old portrait is cleared first so that a speaker with no portrait
                            // URL does not keep the previous speaker's image.
                            ivSpeechHeader1.setImageDrawable(null);
                            ivSpeechHeader1.setText(data1.nickname);
                            if (!TextUtils.isEmpty(data1.portraitUrl)) {
                                Glide.with(ivSpeechHeader1)
                                        .load(data1.portraitUrl)
                                        .into(ivSpeechHeader1);
                            }
                        } else {
                            ivSpeechHeader1.setVisibility(View.INVISIBLE);
                        }
                        // Text is set even when the header is hidden, so a continuation row still
                        // shows its words.
                        tvSpeech1.setText(data1.text);
                        if (data2.visible) {
                            ivSpeechHeader2.setVisibility(View.VISIBLE);
                            ivSpeechHeader2.setImageDrawable(null);
                            ivSpeechHeader2.setText(data2.nickname);
                            if (!TextUtils.isEmpty(data2.portraitUrl)) {
                                Glide.with(ivSpeechHeader2)
                                        .load(data2.portraitUrl)
                                        .into(ivSpeechHeader2);
                            }
                        } else {
                            ivSpeechHeader2.setVisibility(View.INVISIBLE);
                        }
                        tvSpeech2.setText(data2.text);
                        handler.postDelayed(hideTransmitRunnable, 10 * 1000);
                    }
                }
            });
        }
    }

    /**
     * Divides the available width by the measured width of one sample character and truncates the
     * result; a width of 600 px at 40 px per character gives 15. A width of 0 gives 0.
     */
    private int calculateMaxTextLength(TextView textView, float maxWidth) {
        String singleChar = "\u5b57";
        Paint paint = textView.getPaint();
        float width = paint.measureText(singleChar, 0, singleChar.length());
        int maxTextLength = (int) (maxWidth / width);
        Logger.debug("calculateMaxTextLength===" + maxTextLength);
        return maxTextLength;
    }

    /**
     * Needs setPresenter first. The user's own account gets the self message; otherwise the host
     * message appears only when presenter.isHostOrUnionHost() is true, and everyone else gets
     * nothing.
     */
    @Override
    public void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify data) {
        // 切换到主线程提示
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(data.getAccountId(), presenter.getSelfAccount().getId())) {
                    ToastUtils2.showMessageRes(R.string.ys_mt_transmit_member_error_for_self_toast);
                } else if (presenter.isHostOrUnionHost()) {
                    ToastUtils2.showMessageRes(R.string.ys_mt_transmit_member_error_for_host_toast);
                }
            }
        });
    }

}
