/*
 * Abstract base for the header and footer indicators that a pull-to-refresh view shows at its
 * edges. A subclass calls setContentView from its constructor to inflate its layout and pin it to
 * one edge, and then answers the hint-state calls. The owning view resizes it through setHeight
 * and setWidth, measures it with getSize, and can queue one task that runs after the first layout
 * that gives it a real size.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 内部布局，该view负责显示下拉/上拉时的动画状态（加载、推荐、更新），下拉上拉时会在上部或者下部显示
 *
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final boolean fromBottom;
    protected final PullToRefreshBase.Orientation orientation;
    /**
     * Set only by setContentView; getSize reads it, so getSize needs setContentView to have run
     * first.
     */
    private View contentView;
    /**
     * A single queued task; it is cleared once it has run.
     */
    private Runnable pendingRunnable;

    public LoadingLayout(Context context, final boolean fromBottom, final PullToRefreshBase.Orientation orientation) {
        super(context);
        this.fromBottom = fromBottom;
        this.orientation = orientation;
    }

    protected void setContentView(int resId) {
        final LayoutParams params;
        // Inflating with this view as the parent but without attaching yields
        // FrameLayout.LayoutParams, which makes the cast below valid.
        contentView = LayoutInflater.from(getContext()).inflate(resId, this, false);

        params = (LayoutParams) contentView.getLayoutParams();
        // Example: fromBottom true with VERTICAL pins the content to BOTTOM; fromBottom false with
        // HORIZONTAL pins it to LEFT.
        if (fromBottom) {
            params.gravity = orientation == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
        } else {
            params.gravity = orientation == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
        }

        addView(contentView, params);
    }

    /**
     * 设置高度
     *
     * @param height
     */
    public final void setHeight(final int height) {
        // This needs layout params to already exist, which means the view has been added to a
        // parent; before that, getLayoutParams returns null.
        final ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = height;
        this.requestLayout();
    }

    /**
     * 设置宽度
     *
     * @param width
     */
    public final void setWidth(final int width) {
        final ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        this.requestLayout();
    }

    /**
     * 释放刷新
     */
    public abstract void setReadyHint();

    /**
     * 更新中
     */
    public abstract void setRefreshing();

    /**
     * 下拉刷新
     */
    public abstract void setNormalHint();

    /**
     * 没有更多数据
     */
    public abstract void setNoMoreHint();

    /**
     * 重置，重新开始
     */
    public abstract void reset();

    /**
     * 重置
     */
    protected void onReset() {
    }

    /**
     * @param pullOffset {@link Float}
     */
    public abstract void onPull(float pullOffset);

    /**
     * 状态改变
     *
     * @param deltaX
     * @param deltaY
     * @param scrollLength
     * @param currentMode
     * @param state
     */
    protected void onStateChanged(float deltaX, float deltaY, float scrollLength, final Mode currentMode, final State state) {
    }

    /**
     * 获取宽或高，由scrollOrientation确定
     *
     * @param orientation
     * @return
     */
    public int getSize(final PullToRefreshBase.Orientation orientation) {
        // The result is 0 until the content has been laid out.
        int size = 0;
        switch (orientation) {
            case HORIZONTAL:
                size = contentView.getWidth();
                break;
            case VERTICAL:
            default:
                size = contentView.getHeight();
                break;
        }
        return size;
    }

    public void setOnLayoutRunnable(Runnable runnable) {
        // A later call replaces a task that has not run yet.
        this.pendingRunnable = runnable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Vertical layouts use height and horizontal layouts use width. For example, a pass with
        // top 0 and bottom 0 gives 0, so the task waits; a pass with bottom 120 runs it once and
        // then drops it.
        int val = orientation == PullToRefreshBase.Orientation.VERTICAL ? bottom - top : right - left;
        if (val > 0) {
            if (pendingRunnable != null) {
                pendingRunnable.run();
                pendingRunnable = null;
            }
        }
    }
}
