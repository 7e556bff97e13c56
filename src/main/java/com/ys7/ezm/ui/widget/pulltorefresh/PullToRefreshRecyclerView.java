/*
 * Adapts the pull-to-refresh base to a RecyclerView. It creates an inner RecyclerView whose
 * overScrollBy hands each over-scroll to OverscrollHelper. It reports the pull direction from the
 * layout manager's orientation and tells the base when the first or last item sits fully at its
 * edge, which is when a pull may start. Every constructor lets the list keep scrolling while a
 * refresh runs.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 下拉刷新recyclerview
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        setScrollingWhileRefreshingEnabled(true);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollingWhileRefreshingEnabled(true);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {

        // The view may not exist yet, for example while the base is still being built, so vertical
        // is assumed.
        if (refreshableView == null) {
            return Orientation.VERTICAL;
        }
        RecyclerView.LayoutManager layoutManager = refreshableView.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so it is matched first; both
        // give the same answer.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL ? Orientation.HORIZONTAL
                    : Orientation.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL ? Orientation.HORIZONTAL
                    : Orientation.VERTICAL;
        }

        // Any other layout manager, and a missing one, are treated as vertical.
        return Orientation.VERTICAL;
    }

    @Override
    protected final RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The base keeps the view returned here as refreshableView, which the edge checks below
        // read.
        return new OverScrollRecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemAtTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemAtBottom();
    }

    private boolean isFirstItemAtTop() {
        RecyclerView.Adapter adapter = refreshableView.getAdapter();
        // An empty or missing adapter counts as being at the top, so an empty list can still be
        // pulled.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        }

        View firstVisibleChild = refreshableView.getChildAt(0);
        // This is true only when the child at index 0 is adapter position 0 and its top is not
        // above the list's top.
        if (firstVisibleChild != null && getFirstVisiblePosition() == 0) {
            return firstVisibleChild.getTop() >= refreshableView.getTop();
        }

        return false;
    }

    private boolean isLastItemAtBottom() {
        RecyclerView.Adapter adapter = refreshableView.getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        }

        // Example: 10 items, first visible position 6, and 4 children give last visible position
        // 9, which equals the last item; the child at index 3 is then checked against the list's
        // bottom.
        final int lastItemPosition = adapter.getItemCount() - 1;
        final int firstItemPosition = getFirstVisiblePosition();
        // This assumes the attached children cover consecutive adapter positions starting at the
        // first visible one.
        final int lastVisiblePosition = firstItemPosition + getRefreshableView().getLayoutManager().getChildCount() - 1;

        if (lastVisiblePosition == lastItemPosition) {
            final int childIndex = lastVisiblePosition - firstItemPosition;
            final View lastVisibleChild = refreshableView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= refreshableView.getBottom();
            }
        }
        return false;
    }

    public int getFirstVisiblePosition() {
        View firstVisibleChild = refreshableView.getChildAt(0);
        // The result is -1 when no child is attached, and in that case the position checks above
        // fail.
        return firstVisibleChild != null ? refreshableView.getChildPosition(firstVisibleChild) : -1;
    }

    final class OverScrollRecyclerView extends RecyclerView {

        public OverScrollRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {
            // RecyclerView runs its own over-scroll handling first, and its result is kept.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.onOverScroll(PullToRefreshRecyclerView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            // Returning the super result leaves RecyclerView's own scrolling decisions unchanged.
            return returnValue;
        }
    }

}
