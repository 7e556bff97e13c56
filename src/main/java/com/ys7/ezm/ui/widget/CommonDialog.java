/*
 * Builds a simple dialog from settings collected in CommonDialogBuilder. create() passes the
 * builder to the constructor, which at once applies the window style, gravity, size, cancel
 * behaviour and listeners. The content views are only filled in onCreate, after the layout is
 * inflated: bindViews finds the widgets, then setupViews applies title and message, custom content
 * and buttons in that order. Buttons are optional and each closes the dialog after its listener
 * runs, unless keepShowingOnButtonClick is set. Volume keys are passed on to the builder's context
 * when that context is a KeyEvent.Callback.
 */
package com.ys7.ezm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.pellalio.vcs.Logger;
import com.ys7.ezm.R;

/**
 * 最基础的Dialog控件，支持没设置button的情况。
 */
public class CommonDialog extends Dialog {
    /**
     * Bit flag tested against the theme with a mask, so theme 1 or 3 picks the bottom style while
     * 0, the builder's default, picks the centred common style.
     */
    private static final int THEME_BOTTOM_DIALOG = 1;//底部显示Dialog
    private int flags;
    private CommonDialogBuilder params;

    private TextView titleView;
    private TextView messageView;
    private LinearLayout contentLayout;
    private Button negativeButton;
    private Button positiveButton;
    private Space viewSpace;

    protected CommonDialog(Context context, int theme) {
        // The style has to be chosen inline because the super call must come first; it uses the
        // same mask test as the gravity choice below.
        super(context, (theme & THEME_BOTTOM_DIALOG) == THEME_BOTTOM_DIALOG ? R.style.ezmBottomDialog : R.style.ezmCommonDialog);
        this.flags = theme;
        if ((theme & THEME_BOTTOM_DIALOG) == THEME_BOTTOM_DIALOG) {
            getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
        // Clearing the decor padding and setting WRAP_CONTENT on both sides lets the window take
        // the size of its content layout.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * Cancel by touching outside is tied to the same flag as back-key cancel, so a non-cancelable
     * dialog ignores both.
     */
    protected CommonDialog(CommonDialogBuilder builder) {
        this(builder.context, builder.theme);
        this.params = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        setOnCancelListener(builder.cancelListener);
        setOnDismissListener(builder.dismissListener);
        setOnKeyListener(builder.keyListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezm_ezviz_dialog_layout);
        bindViews();
        // params is null when the (Context, int) constructor is used directly, and then the views
        // keep what the layout gives them.
        if (params != null) {
            setupViews();
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);

        messageView = (TextView) findViewById(R.id.message);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        negativeButton = (Button) findViewById(R.id.btnNegative);

        positiveButton = (Button) findViewById(R.id.btnPositive);

        viewSpace = (Space) findViewById(R.id.viewSpace);

        titleView.getPaint().setFakeBoldText(true);
    }

    private void setupViews() {
        setupTitleAndMessage();
        setupCustomView();
        setupButtons();
    }

    /**
     * 配置标题和Message显示的内容
     */
    private void setupTitleAndMessage() {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }

        //如果message 不为空，设置Message
        if (!TextUtils.isEmpty(params.message)) {
            // gravity is an Integer so that null can mean "keep the layout's gravity".
            if (params.gravity != null) {
                messageView.setGravity(params.gravity);
            }
            messageView.setText(params.message);

            // A SpannableString needs LinkMovementMethod for its ClickableSpans to react to taps,
            // and the transparent highlight stops a tapped link from being shaded.
            if (params.message instanceof SpannableString) {
                //设置Movement
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
            }
            messageView.setVisibility(View.VISIBLE);
        } else if (params.spannableMessage == null) {
            // Reached only when both message and spannableMessage are unset, so the message row is
            // removed.
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            // spannableMessage is used only when message is empty, and its visibility is left as
            // the layout sets it.
            messageView.setText(params.spannableMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupCustomView() {
        View customView = null;
        // A view passed in wins over a layout id. Inflating with contentLayout as parent but
        // attachToRoot false gives the view layout params for that parent before addView.
        if (params.customView != null) {
            customView = params.customView;
        } else if (params.customLayoutId != 0) {
            customView = LayoutInflater.from(getContext()).inflate(params.customLayoutId, contentLayout, false);
        }
        if (customView != null) {
            // 没有标题时去掉内容区的内边距
            if (titleView.getVisibility() == View.GONE) {
                // This reads the title's visibility, so it relies on setupTitleAndMessage having
                // run first.
                contentLayout.setPadding(0, 0, 0, 0);

            }
            contentLayout.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setupButtons() {
        // Counts the buttons shown so the spacer between them appears only when there are two.
        int buttonWidget = 0;
        if (params.negativeParams != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeParams.text);
            if (params.negativeParams.textColor != 0) {
                negativeButton.setTextColor(params.negativeParams.textColor);
            }
            buttonWidget++;
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.negativeParams.listener != null) {
                        params.negativeParams.listener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    // With no listener the button always closes the dialog; with a listener it
                    // closes unless keepShowingOnButtonClick is true, leaving closing to the
                    // listener.
                    if (params.negativeParams.listener == null ||
                            !params.keepShowingOnButtonClick) {
                        dismiss();
                    }
                }
            });
        }

        if (params.positiveParams != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveParams.text);
            if (params.positiveParams.textColor != 0) {
                positiveButton.setTextColor(params.positiveParams.textColor);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.positiveParams.listener != null) {
                        params.positiveParams.listener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (params.positiveParams.listener == null ||
                            !params.keepShowingOnButtonClick) {
                        dismiss();
                    }
                }
            });
            buttonWidget++;
        }

        // With one or no button the spacer keeps its layout visibility.
        if (buttonWidget == 2) {
            viewSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * messageView is assigned in bindViews, so calling this before onCreate throws
     * NullPointerException. A null or empty message hides the row.
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the dialog has focus, volume keys go to the window that owns the builder's
        // context. event.dispatch sends the event to that callback, and its result tells whether
        // the key was handled.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && params != null && params.context != null
                && params.context instanceof KeyEvent.Callback) {
            Logger.d("EZDialog===dispatchKeyEvent to " + params.context.getClass().getSimpleName());
            return event.dispatch((KeyEvent.Callback) params.context, null, this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The dialog keeps a reference to this builder and reads it in onCreate, so changes made after
     * create() but before the first show still reach the dialog.
     */
    public static class CommonDialogBuilder {
        private Context context;
        private int theme;
        private CharSequence title, message;
        private SpannableString spannableMessage;
        /**
         * Dialogs are cancelable unless this is turned off.
         */
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;
        private View customView;
        private int customLayoutId;
        /**
         * Null leaves the message gravity unchanged.
         */
        private Integer gravity;

        //保存按钮参数
        private CommonDialogButton positiveParams;
        private CommonDialogButton negativeParams;

        /**
         * False by default, so a button click dismisses the dialog after its listener.
         */
        private boolean keepShowingOnButtonClick;

        public CommonDialogBuilder(Context context) {
            // Theme 0 has no bottom bit, so the dialog is centred.
            this(context, 0);
        }

        public CommonDialogBuilder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        //与context.getText(resId);类似,这里只是操作title
        public CommonDialogBuilder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        //与context.getText(resId);类似,这里只是操作message
        public CommonDialogBuilder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        /**
         * Java picks the overload by static type. An argument typed SpannableString lands in
         * spannableMessage, while the same object typed CharSequence lands in message and is later
         * found by the instanceof check.
         */
        public CommonDialogBuilder setMessage(SpannableString spannableString) {
            this.spannableMessage = spannableString;
            return this;
        }


        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
            return this;
        }

        /**
         * Resetting the layout id keeps only one custom content source.
         */
        public CommonDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            this.customLayoutId = 0;
            return this;
        }

        /**
         * A textColor of 0 means "keep the layout's colour"; the public setters always pass 0.
         */
        private CommonDialogBuilder setPositiveParams(
                CharSequence text, int textColor,
                DialogInterface.OnClickListener listener) {
            positiveParams = new CommonDialogButton();
            positiveParams.listener = listener;
            positiveParams.text = text;
            positiveParams.textColor = textColor;
            return this;
        }

        private CommonDialogBuilder setNegativeParams(
                CharSequence text, int textColor,
                DialogInterface.OnClickListener listener) {
            negativeParams = new CommonDialogButton();
            negativeParams.listener = listener;
            negativeParams.text = text;
            negativeParams.textColor = textColor;
            return this;
        }

        public CommonDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveParams(context.getResources().getString(textId),
                    0, listener);
        }

        public CommonDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeParams(context.getResources().getString(textId),
                    0, listener);
        }

        public CommonDialogBuilder setKeepShowingOnButtonClick(boolean keepShowingOnButtonClick) {
            this.keepShowingOnButtonClick = keepShowingOnButtonClick;
            return this;
        }

        /**
         * Each call builds a new dialog that shares this builder, and nothing is shown until
         * show() is called.
         */
        public CommonDialog create() {
            return new CommonDialog(this);
        }

        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Holds one button's text, colour and click listener.
     */
    private static class CommonDialogButton {
        private CharSequence text;
        private int textColor;
        private DialogInterface.OnClickListener listener;
    }
}
