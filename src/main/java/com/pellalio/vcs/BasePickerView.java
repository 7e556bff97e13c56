package com.pellalio.vcs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * 选择器的基类：普通模式下把选择器盖在页面的 decorView 上（半透明遮罩 + 底部面板，带滑入滑出动画），
 * 对话框模式下放进一个 Dialog。子类在构造时按 initDialog、initAnim、initKeyListener、initRootView 的顺序初始化，
 * 再把自己的布局 inflate 进 container。
 */
public class BasePickerView {

    /** 普通模式下遮罩的颜色 */
    private static final int MASK_COLOR = 0x60000000;

    protected Context context;
    protected PickerViewOptions options;
    /** 选择器最外层的视图：普通模式为整屏遮罩，对话框模式为 Dialog 的内容 */
    protected ViewGroup contentView;
    /** 放选择器布局的面板 */
    protected ViewGroup container;

    private Dialog dialog;
    private Animation inAnim;
    private Animation outAnim;
    private View.OnKeyListener keyListener;
    private ViewGroup decorView;
    private boolean showing;
    private boolean dismissing;
    private boolean outSideCancelable = true;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * 对话框模式才创建 Dialog；遮罩外点击是否关闭由 setOutSideCancelable 决定。
     */
    protected void initDialog() {
        if (!isDialogMode()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(outSideCancelable);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    /**
     * 面板在底部时才有动画（见 PickerAnimHelper），其余位置没有。
     */
    protected void initAnim() {
        int inRes = PickerAnimHelper.getPickerAnim(panelGravity(), true);
        int outRes = PickerAnimHelper.getPickerAnim(panelGravity(), false);
        inAnim = inRes == -1 ? null : AnimationUtils.loadAnimation(context, inRes);
        outAnim = outRes == -1 ? null : AnimationUtils.loadAnimation(context, outRes);
    }

    /**
     * 返回键关闭正在显示的选择器。
     */
    protected void initKeyListener() {
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        };
    }

    protected void initRootView() {
        contentView = new FrameLayout(context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, panelGravity()));
        // 面板自己吃掉触摸，点在面板上不会当成点在遮罩上
        container.setClickable(true);
        contentView.addView(container);
        if (dialog != null) {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return;
        }
        contentView.setBackgroundColor(MASK_COLOR);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && outSideCancelable) {
                    dismiss();
                }
                return true;
            }
        });
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(keyListener);
    }

    private int panelGravity() {
        return isDialogMode() ? options.gravity : Gravity.BOTTOM;
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * 点击遮罩（对话框模式为点击对话框外或返回键）是否关闭选择器
     */
    public void setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (isShowing()) {
            return;
        }
        decorView = options.decorView != null ? options.decorView
                : (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        showing = true;
        decorView.addView(contentView);
        if (inAnim != null) {
            container.startAnimation(inAnim);
        }
        contentView.requestFocus();
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return showing;
    }

    /**
     * 普通模式下先播放滑出动画，动画结束后才从 decorView 移除。
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            return;
        }
        if (!showing || dismissing) {
            return;
        }
        dismissing = true;
        if (outAnim == null) {
            dismissImmediately();
            return;
        }
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(outAnim);
    }

    private void dismissImmediately() {
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(contentView);
                showing = false;
                dismissing = false;
            }
        });
    }

    /**
     * 是否以对话框形式显示
     */
    public boolean isDialogMode() {
        return false;
    }
}
