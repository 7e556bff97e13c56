package com.ys7.ezm.ui.widget.pulltorefresh;

import android.view.View;

public final class OverscrollHelper {
	
	public static void onOverScroll(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
            final int deltaY, final int scrollY, final boolean isTouching) {
        // Defaults to range 0, so any positive landing position counts as past the end.
        onOverScroll(view, deltaX, scrollX, deltaY, scrollY, 0, isTouching);
    }
	
	public static void onOverScroll(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
            final int deltaY, final int scrollY, final int range, final boolean isTouching) {
        // Defaults to no fuzzy threshold and half-scale header movement.
        onOverScroll(view, deltaX, scrollX, deltaY, scrollY, range, 0, 0.5f, isTouching);
    }
	
	/**
     * Helper method for Views which have been over-scrolled.
     * 
     * <p>
     * Calling this allows PullToRefresh to show overscroll Views, and also for
     * the user to pull to refresh.
     * </p>
     * 
     * @param view - View which has been scrolled.
     * @param deltaX - Amount scrolled in the x direction.
     * @param scrollX - Current x scroll value in pixels.
     * @param deltaY - Amount scrolled in the y direction.
     * @param scrollY - Current y scroll value in pixels.
     * @param range - Scroll range of the View.
     * @param fuzzyThreshold - Threshold which is used to account for
     *            over-scrolling which happens when list-view's are 'flinged'
     * @param scaleFactor - Amount to multiply the scroll distance by.
     * @param isTouching - Whether the scroll was caused by a touch event
     */
    public static void onOverScroll(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
                             final int deltaY, final int scrollY, final int range, final int fuzzyThreshold, final float scaleFactor,
                             final boolean isTouching) {
        // Check that PullToRefresh itself is enabled, hasn't been PTRed and that we've been
        // 'scrolled'
        final PullToRefreshBase.Orientation direction = view.getPullToRefreshScrollDirection();
        // current scroll of the PullToRefresh view itself
        final int viewScroll;
        final int scrollValue;
        final int deltaValue;

        switch (direction) {
            case HORIZONTAL:
                viewScroll = view.getScrollX();
                scrollValue = scrollX;
                deltaValue = deltaX;
                break;
            case VERTICAL:
            default:
                viewScroll = view.getScrollY();
                scrollValue = scrollY;
                deltaValue = deltaY;
                break;
        }

        // Nothing happens while pull-to-refresh is disabled or a refresh is running.
        if (view.isPullToRefreshEnabled() && !view.isRefreshing()) {
            final Mode mode = view.getMode();

            // Check that the view permits pull-to-refresh
            if (mode.permitsPullToRefresh() && !isTouching && deltaValue != 0) {
                // This is where the inner view would land. For example, scrollValue 0 and
                // deltaValue -40 give -40, which is past the start edge.
                final int newScrollValue = (deltaValue + scrollValue);
                if (newScrollValue < (0 - fuzzyThreshold)) {
                    // Check the mode supports the overscroll direction, and scrollview is at the
                    // relevant edge.
                    if (mode.showHeaderLoadingLayout()) {
                        // The state is set only while the outer view is unscrolled, so repeated
                        // calls do not set it again.
                        if (viewScroll == 0) {
                            view.setState(State.OVERSCROLLING);
                        }
                        // For example, viewScroll 0, newScrollValue -40 and scale 0.5 give -20.
                        // The int cast truncates toward zero.
                        final int newValue = (int) (scaleFactor * (viewScroll + newScrollValue));
                        // We're currently within the top boundary
                        view.setHeaderScroll(newValue);
                    }
                } else if (newScrollValue > (range + fuzzyThreshold)) {
                    if (mode.showFooterLoadingLayout()) {
                        if (viewScroll == 0) {
                            view.setState(State.OVERSCROLLING);
                        }
                        // For example, range 0, newScrollValue 30 and viewScroll 0 give 15 at half
                        // scale.
                        final int newValue = (int) (scaleFactor * (viewScroll + newScrollValue - range));
                        // We're currently within the bottom boundary
                        view.setHeaderScroll(newValue);
                    }
                } else if (Math.abs(newScrollValue) <= fuzzyThreshold
                        || Math.abs(newScrollValue - range) <= fuzzyThreshold) {
                    // Means we've stopped overscrolling, so scroll back to 0
                    view.setState(State.RESET);
                }
            } else if (isTouching && State.OVERSCROLLING == view.getState()) {
            	// A touch while still OVERSCROLLING ends the overscroll state.
            	view.setState(State.RESET);
            }
        }
    }
	
	/**
     * Helper method to determine whether a {@link View} should have
     * over-scrolling enabled.
     * 
     * @param view - View to check
     * @return true unless the View's over-scroll mode is never.
     */
    static boolean isOverScrollEnabled(final View view) {
        return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
    }
}
