/*
 * Stacks a header LoadingLayout, a subclass-supplied content view and a footer LoadingLayout. The
 * two ends are hidden with negative padding and revealed by scrolling the whole view.
 * onInterceptTouchEvent decides when a drag along the pull axis starts and at which end.
 * onTouchEvent then feeds positions to pullEvent, which scrolls by half the finger travel and
 * moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Release, startRefreshing and
 * onRefreshComplete go through setState, which sets hints, animates the scroll and calls the
 * listeners. Header and footer exist only after setLoadingLayoutCreator.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellalio.vcs.OnPullEventListener;
import com.pellalio.vcs.PullRefreshListener;

/**
 * 下拉刷新/上拉加载基类：头部布局、可刷新的内容 view、底部布局排成一列，头尾布局平时藏在边界外，
 * 拉动时通过滚动本 view 露出来。松手时拉出的距离超过头（尾）布局大小即进入刷新，回调
 * {@link PullRefreshListener#onRefresh}（下拉为 true，上拉为 false），{@link #onRefreshComplete()} 后复位。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * 头尾布局的创建者：headerOrFooter 为 true 建头部，false 建底部。
     */
    public interface LoadingLayoutCreator {
        /**
         * Called twice per setLoadingLayoutCreator call, once for each end, with this view's pull
         * direction.
         */
        LoadingLayout createLoadingLayout(Context context, boolean headerOrFooter, Orientation orientation);
    }

    /**
     * 拉动距离与手指移动距离之比的倒数
     */
    static final float FRICTION = 2.0f;
    /**
     * Length of every settle animation started by smoothScrollTo.
     */
    static final int SCROLL_DURATION_MS = 200;

    protected T refreshableView;
    /**
     * Holds the content and is given exactly this view's size along the pull axis, so the content
     * fills the view while header and footer sit in the padding beyond it.
     */
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    /**
     * Directions the user may pull. currentMode instead records which end the current or last pull
     * or refresh used; the code only ever sets it to PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean scrollingWhileRefreshingEnabled = false;
    /**
     * When false, a footer pull still scrolls but never refreshes, and the footer keeps its
     * no-more hint.
     */
    private boolean footerRefreshEnabled = true;

    private PullRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullEventListener;

    private final int touchSlop;
    private boolean isBeingDragged = false;
    /**
     * Last and initial touch points. pullEvent measures the pull from the initial point, which is
     * recorded at DOWN.
     */
    private float lastMotionX, lastMotionY;
    private float initialMotionX, initialMotionY;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum travel before a move counts as a pull, in this device's pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mode = mode;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // These abstract hooks run from the constructor, before a subclass's own field
        // initializers, so they must not rely on subclass fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
        // The old layouts are removed first, so only one header and one footer are ever children.
        if (headerLayout != null) {
            removeView(headerLayout);
        }
        if (footerLayout != null) {
            removeView(footerLayout);
        }
        Orientation orientation = getPullToRefreshScrollDirection();
        headerLayout = creator.createLoadingLayout(getContext(), true, orientation);
        footerLayout = creator.createLoadingLayout(getContext(), false, orientation);
        LinearLayout.LayoutParams lp = orientation == Orientation.VERTICAL
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The header goes first and the footer last, around the wrapper; the footer gets a copy of
        // the params so the two never share one object.
        addView(headerLayout, 0, lp);
        addView(footerLayout, new LinearLayout.LayoutParams(lp));
        // Both layouts start reset; a disabled footer then shows its no-more hint at once.
        headerLayout.reset();
        footerLayout.reset();
        if (!footerRefreshEnabled) {
            footerLayout.setNoMoreHint();
        }
        // Recomputes visibility and the hiding padding for the new layouts.
        updateUIForMode();
    }

    public LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public void setOnRefreshListener(PullRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        // Both automatic and manual refreshes count.
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public final boolean isScrollingWhileRefreshingEnabled() {
        return scrollingWhileRefreshingEnabled;
    }

    /**
     * 底部是否还能上拉加载；关闭时底部显示“没有更多”，松手不再触发加载。
     */
    public void setFooterRefreshEnabled(boolean enabled) {
        footerRefreshEnabled = enabled;
        // During a refresh the footer is left alone; onReset applies the flag when the refresh
        // ends.
        if (footerLayout != null && !isRefreshing()) {
            if (enabled) {
                footerLayout.reset();
            } else {
                footerLayout.setNoMoreHint();
            }
        }
    }

    public boolean isFooterRefreshEnabled() {
        return footerRefreshEnabled;
    }

    public final State getState() {
        return state;
    }

    /**
     * 刷新结束，头尾布局收回。
     */
    public final void onRefreshComplete() {
        // Does nothing unless a refresh is running.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * 代码触发的下拉刷新：露出头部并回调监听（fromStart 为 true）。
     */
    public final void startRefreshing() {
        // Ignored while refreshing or when the mode has no header; this always refreshes from the
        // top, even in BOTH.
        if (!isRefreshing() && mode.showHeaderLoadingLayout()) {
            currentMode = Mode.PULL_FROM_START;
            setState(State.MANUAL_REFRESHING);
        }
    }

    public void setState(State state) {
        // The state is stored before the side effects run, so callbacks reached from here already
        // see the new state.
        this.state = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                LoadingLayout pulling = currentLayout();
                // Hint changes are skipped for a disabled footer, so its no-more hint stays.
                if (pulling != null && !(isFooterMode() && !footerRefreshEnabled)) {
                    pulling.setNormalHint();
                }
                break;
            case RELEASE_TO_REFRESH:
                LoadingLayout ready = currentLayout();
                if (ready != null && !(isFooterMode() && !footerRefreshEnabled)) {
                    ready.setReadyHint();
                }
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing();
                break;
            default:
                break;
        }
        // The pull-event listener hears every call, including repeats of the same state, together
        // with the end being pulled.
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, state, currentMode);
        }
    }

    private boolean isFooterMode() {
        return currentMode == Mode.PULL_FROM_END;
    }

    private LoadingLayout currentLayout() {
        return isFooterMode() ? footerLayout : headerLayout;
    }

    private void onReset() {
        // Clears the drag flag, restores both layouts (re-applying no-more to a disabled footer)
        // and scrolls back to 0.
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
            if (!footerRefreshEnabled) {
                footerLayout.setNoMoreHint();
            }
        }
        smoothScrollTo(0);
    }

    private void onRefreshing() {
        LoadingLayout layout = currentLayout();
        if (layout != null) {
            layout.setRefreshing();
            // Scrolls far enough to show the whole active layout: a 150 px header gives -150, and
            // a 120 px footer gives +120.
            int size = layout.getSize(getPullToRefreshScrollDirection());
            smoothScrollTo(isFooterMode() ? size : -size);
        }
        if (refreshListener != null) {
            // The second argument is true for a header refresh; the listener runs even when no
            // layout exists.
            refreshListener.onRefresh(this, !isFooterMode());
        }
    }

    /**
     * 头尾布局藏在边界外：负的内边距等于它们的大小。
     */
    private void updateUIForMode() {
        if (headerLayout != null) {
            // INVISIBLE rather than GONE keeps each layout's size, so the padding that hides it
            // stays valid.
            headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? VISIBLE : INVISIBLE);
        }
        if (footerLayout != null) {
            footerLayout.setVisibility(mode.showFooterLoadingLayout() ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        // Posted so the sizes are read after the requested layout has run.
        post(new Runnable() {
            @Override
            public void run() {
                refreshLoadingViewsSize(getWidth(), getHeight());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding and wrapper size are changed from a posted task rather than inside this layout
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                refreshLoadingViewsSize(getWidth(), getHeight());
            }
        });
    }

    private void refreshLoadingViewsSize(int width, int height) {
        int headerSize = 0;
        int footerSize = 0;
        Orientation orientation = getPullToRefreshScrollDirection();
        if (headerLayout != null) {
            headerSize = headerLayout.getSize(orientation);
        }
        if (footerLayout != null) {
            footerSize = footerLayout.getSize(orientation);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        if (orientation == Orientation.VERTICAL) {
            // Negative padding equal to each layout's size pushes both out of view. A 150 px
            // header and a 120 px footer give top -150 and bottom -120, so scroll 0 shows only the
            // content.
            setPadding(0, -headerSize, 0, -footerSize);
            // The wrapper gets the view's full height and is laid out again only when that height
            // actually changes.
            if (lp.height != height) {
                lp.height = height;
                refreshableViewWrapper.requestLayout();
            }
        } else {
            setPadding(-headerSize, 0, -footerSize, 0);
            if (lp.width != width) {
                lp.width = width;
                refreshableViewWrapper.requestLayout();
            }
        }
    }

    /**
     * 按方向滚动本 view：负值露出头部，正值露出底部。
     */
    public final void setHeaderScroll(int value) {
        // scrollTo moves all children at once, so header, content and footer shift together.
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private int currentScroll() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
    }

    private void smoothScrollTo(int target) {
        // Cancels any running animation so two never fight over the scroll position; the cancel
        // happens even when no new animation follows.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int from = currentScroll();
        if (from == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(from, target);
        scrollAnimator.setDuration(SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, hence the cast.
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private boolean isReadyForPull() {
        // DISABLED is never ready; BOTH accepts either edge.
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction();
        // The gesture ended: clear the drag and let children have the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull has started, every later event of the gesture is taken from the children.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While refreshing with scrolling disabled, moves are taken so the content cannot
                // scroll.
                if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff;
                    if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
                        diff = x - lastMotionX;
                        oppositeDiff = y - lastMotionY;
                    } else {
                        diff = y - lastMotionY;
                        oppositeDiff = x - lastMotionX;
                    }
                    final float absDiff = Math.abs(diff);
                    // A pull starts only when travel along the pull axis exceeds both the touch
                    // slop and the cross-axis travel, measured from the DOWN point. With a slop of
                    // 24, 30 px down and 10 px sideways starts a header pull at the top.
                    if (absDiff > touchSlop && absDiff > Math.abs(oppositeDiff)) {
                        // Travel down (or right) pulls the header and the opposite pulls the
                        // footer, each only if that end is shown and the content is at that edge.
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    // Starting points are recorded only if the content is already at an edge.
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        // While refreshing with scrolling disabled, every event is swallowed.
        if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        // A DOWN on a screen edge is left to others.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    // Each move recomputes the pull from the DOWN point rather than adding
                    // increments.
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    // Claiming DOWN keeps the following moves coming here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A refresh starts only if the pull was released past the threshold, a
                    // listener is set and the pull is not on a disabled footer. Otherwise the
                    // release resets, so without a listener nothing refreshes.
                    boolean footerBlocked = isFooterMode() && !footerRefreshEnabled;
                    if (state == State.RELEASE_TO_REFRESH && refreshListener != null && !footerBlocked) {
                        setState(State.REFRESHING);
                        return true;
                    }
                    // Already refreshing, which reaches here only with scrolling enabled: the view
                    // scrolls back to 0 but the refresh keeps running.
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        final float initialMotionValue, lastMotionValue;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            initialMotionValue = initialMotionX;
            lastMotionValue = lastMotionX;
        } else {
            initialMotionValue = initialMotionY;
            lastMotionValue = lastMotionY;
        }
        final int newScrollValue;
        final LoadingLayout layout = currentLayout();
        if (isFooterMode()) {
            // Travel is the DOWN point minus the current point, divided by FRICTION. The header
            // takes only negative values and the footer only positive, so moving back past the
            // start stops at 0. Moving 300 px down gives -150; moving 300 px up in footer mode
            // gives +150.
            newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
        } else {
            newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
        }
        setHeaderScroll(newScrollValue);
        // During a refresh, or at scroll 0, only the scroll changes; the state and onPull are left
        // alone.
        if (newScrollValue != 0 && !isRefreshing() && layout != null) {
            int itemDimension = layout.getSize(getPullToRefreshScrollDirection());
            // onPull gets the pull as a fraction of the layout size: 1.0 exactly at the threshold,
            // or 0 if the size is 0.
            float scale = itemDimension > 0 ? Math.abs(newScrollValue) / (float) itemDimension : 0f;
            layout.onPull(scale);
            // Up to the layout size the state is PULL_TO_REFRESH; beyond it, RELEASE_TO_REFRESH.
            // With a 150 px header, -150 stays in PULL_TO_REFRESH and -151 switches.
            // RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH, and falling back within the
            // size returns to it.
            if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * 滚动方向
     */
    public abstract Orientation getPullToRefreshScrollDirection();

    /**
     * 创建可刷新的内容 view
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否已到顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容是否已到底部，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();
}
