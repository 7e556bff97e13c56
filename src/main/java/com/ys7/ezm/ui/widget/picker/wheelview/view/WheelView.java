/*
 * Draws adapter items as horizontal rows around a fixed centre row and turns drags and flings into
 * a selected index. Scroll state is an anchor index, initPosition, plus a pixel offset,
 * totalScrollY. scrollBy moves the offset and keeps selectedItem on the nearest row. smoothScroll
 * either advances a fling by one 16 ms frame or snaps to that row by folding the offset into
 * initPosition. onDraw reads the same pair to place rows, so a change to one must keep the other
 * consistent. After a snap, the selection message is queued on the WheelHandler; onItemSelected
 * reports the folded index to the listener.
 */
package com.ys7.ezm.ui.widget.picker.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pellalio.vcs.OnItemSelectedListener;
import com.pellalio.vcs.WheelAdapter;
import com.pellalio.vcs.WheelHandler;
import com.pellalio.vcs.WheelViewGestureListener;

/**
 * 滚轮选择器：按行绘制 adapter 的条目，中间一行为选中项。手指拖动滚动，松手或惯性结束后对齐到最近一行，
 * 并通过 {@link OnItemSelectedListener} 回调选中的下标。可循环滚动（{@link #setCyclic}）。
 */
public class WheelView extends View {

    /**
     * 分隔线样式
     */
    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    /**
     * 平滑滚动的起因：点击、惯性、拖动
     */
    public enum ScrollAction {
        CLICK, FLING, DAGGLE
    }

    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_FLING_STEP = 2000;
    private static final int MSG_SELECTED = 3000;
    private static final float FLING_DECAY = 0.9f;

    /**
     * Created with this view; fling steps and the delayed selection message are queued on it.
     */
    private final WheelHandler handler;
    private final GestureDetector gestureDetector;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean cyclic = true;
    private boolean centerLabel = true;
    private boolean isOptions = false;
    private boolean alphaGradient = false;
    private boolean scrollForward = true;
    private DividerType dividerType = DividerType.FILL;
    private int textXOffset = 0;
    /**
     * Row count including one extra row on each side. onMeasure sizes the view for
     * itemsVisibleCount - 2 rows and onDraw paints all of them, so the extra rows only show while
     * partly scrolled in. The default 7 gives a view five rows tall.
     */
    private int itemsVisibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;

    private int initPosition = 0;
    private int selectedItem = 0;
    /**
     * 相对 initPosition 的滚动距离（像素），正值向下一项
     */
    private float totalScrollY = 0f;
    /**
     * Raw screen Y of the previous touch event, so each MOVE scrolls by the change since the last
     * one.
     */
    private float lastY;
    /**
     * Velocity of the running fling in px/s; reset to 0 on touch-down and when a snap finishes.
     */
    private float flingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelViewGestureListener(this));
        // With long press off, a finger held still on the wheel is not turned into a long-press by
        // the detector.
        gestureDetector.setIsLongpressEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Dividing by scaledDensity here and multiplying by it again in setTextSize yields about
        // 18 * density pixels, so the default ignores the user's font scale. With density 3 and
        // scaledDensity 3.3, 16.36 rounds to 16 and becomes 52.8 px.
        setTextSize(Math.round(18 * density / getResources().getDisplayMetrics().scaledDensity));
        paintOuter.setColor(textColorOut);
        paintCenter.setColor(textColorCenter);
        paintDivider.setColor(dividerColor);
        // Centre alignment makes the x passed to drawText the middle of the text.
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextAlign(Paint.Align.CENTER);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The scroll offset is dropped and the anchor is pulled back into the new item range: an
        // anchor of 8 with a 5-item adapter becomes 4, and an empty adapter gives 0.
        totalScrollY = 0;
        if (initPosition >= getItemsCount()) {
            initPosition = Math.max(0, getItemsCount() - 1);
        }
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public final boolean isCyclic() {
        return cyclic;
    }

    public final void setCurrentItem(int currentItem) {
        // The value is stored as given; getCurrentItem folds or clamps it when read.
        this.selectedItem = currentItem;
        this.initPosition = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * 当前选中项的下标（循环时已折回 0..count-1）
     */
    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic && (selectedItem < 0 || selectedItem >= count)) {
            // Cyclic out-of-range values fold by distance from the count: with 5 items, -1 gives
            // |1 - 5| = 4 and 7 gives |7 - 5| = 2.
            return Math.max(0, Math.min(count - 1, Math.abs(Math.abs(selectedItem) - count)));
        }
        // Non-cyclic wheels clamp to the first or last index instead.
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    public final void setTextSize(float size) {
        // The size is in scaled pixels. Non-positive values are ignored; otherwise both paints get
        // size * scaledDensity. Row height derives from the text size, hence the requestLayout.
        if (size > 0f) {
            float px = getResources().getDisplayMetrics().scaledDensity * size;
            paintOuter.setTextSize(px);
            paintCenter.setTextSize(px);
            requestLayout();
        }
    }

    public final void setTypeface(Typeface font) {
        paintOuter.setTypeface(font);
        paintCenter.setTypeface(font);
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        paintOuter.setColor(textColorOut);
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        paintCenter.setColor(textColorCenter);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        paintDivider.setColor(dividerColor);
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        if (lineSpacingMultiplier != 0) {
            // 0 is ignored; any other value is clamped to 1..4, so 0.5 becomes 1 and 6 becomes 4.
            this.lineSpacingMultiplier = Math.max(1.0f, Math.min(4.0f, lineSpacingMultiplier));
        }
    }

    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
    }

    public void setIsOptions(boolean options) {
        isOptions = options;
    }

    public void setItemsVisibleCount(int visibleCount) {
        // Odd counts keep the selected row in the middle.
        if (visibleCount % 2 == 0) {
            visibleCount += 1;
        }
        // Two extra rows are added for drawing, so a request for 4 becomes 5 visible rows, stored
        // as 7.
        this.itemsVisibleCount = visibleCount + 2;
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
    }

    public void setScrollForward(boolean scrollForward) {
        this.scrollForward = scrollForward;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public float getItemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Row pitch is the text's ascent-to-descent span times the spacing multiplier: an ascent
        // of -40 and a descent of 10 give 50 * 1.6 = 80 px.
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is at least three rows tall even if fewer were requested; the width comes from
        // the parent's spec.
        int visible = Math.max(3, itemsVisibleCount - 2);
        int height = (int) (getItemHeight() * visible);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * 惯性滚动开始
     */
    public final void fling(float velocityY) {
        // Stores the velocity and runs the first step at once; that step queues MSG_FLING_STEP for
        // the next one.
        flingVelocity = velocityY;
        smoothScroll(ScrollAction.FLING);
    }

    /**
     * 对齐或惯性滚动一步，直到停在某一行。
     */
    public void smoothScroll(ScrollAction action) {
        // Drop any pending fling step so only one step is queued at a time. A zero row height
        // leaves all state untouched.
        handler.removeMessages(MSG_FLING_STEP);
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        // Only FLING keeps moving, and only while faster than 20 px/s; CLICK and DAGGLE go
        // straight to the snap. A positive velocity scrolls toward earlier items, matching dy =
        // lastY - rawY in onTouchEvent.
        if (action == ScrollAction.FLING && Math.abs(flingVelocity) > 20f) {
            // One frame (about 16 ms) of fling, then decay.
            scrollBy(-flingVelocity * 0.016f);
            // The velocity shrinks by 10% per step. At 2000 px/s the first step moves 32 px, and
            // the velocity falls to 20 px/s or below after 44 steps, about 0.7 s.
            flingVelocity *= FLING_DECAY;
            handler.sendEmptyMessageDelayed(MSG_FLING_STEP, 16);
            return;
        }
        flingVelocity = 0f;
        // Snap to the nearest row and rebase the anchor there. An offset of 130 px with 80 px rows
        // rounds 1.625 to 2, so initPosition moves two rows (wrapped or clamped) and the offset
        // returns to 0. The jump is drawn in one frame, not animated.
        int offsetItems = Math.round(totalScrollY / itemHeight);
        selectedItem = clampIndex(initPosition + offsetItems);
        initPosition = selectedItem;
        totalScrollY = 0f;
        invalidate();
        // The selection is reported through a message 200 ms later rather than directly.
        handler.sendEmptyMessageDelayed(MSG_SELECTED, 200L);
    }

    private void scrollBy(float dy) {
        totalScrollY += dy;
        // Non-cyclic wheels bound the offset so the centre row stays on an item. With 10 items,
        // anchor 3 and 80 px rows, the offset may run from -240 to 480.
        if (!cyclic) {
            float itemHeight = getItemHeight();
            float top = -initPosition * itemHeight;
            float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
            totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
        }
        float itemHeight = getItemHeight();
        if (itemHeight > 0) {
            // selectedItem follows the nearest row during the drag, so getCurrentItem is correct
            // mid-scroll as well.
            selectedItem = clampIndex(initPosition + Math.round(totalScrollY / itemHeight));
        }
        invalidate();
    }

    private int clampIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            // Negatives wrap too: -1 with 5 items gives (-1 + 5) % 5 = 4, and 12 gives 2. An empty
            // adapter yields 0.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * 回调当前选中项
     */
    public final void onItemSelected() {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; its result decides below whether a release still
        // needs a snap.
        boolean consumed = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling.
                handler.removeMessages(MSG_FLING_STEP);
                flingVelocity = 0f;
                lastY = event.getRawY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes dy positive and scrolls toward later items.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                scrollBy(dy);
                break;
            default:
                // Any other action, such as UP or CANCEL, snaps to the nearest row unless the
                // detector consumed it.
                if (!consumed) {
                    smoothScroll(ScrollAction.DAGGLE);
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of each gesture that starts on it.
        return true;
    }

    private String itemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return "";
        }
        // Cyclic wheels wrap the index. Otherwise, rows past either end come back empty and draw
        // blank.
        int i = cyclic ? ((index % count) + count) % count : index;
        if (i < 0 || i >= count) {
            return "";
        }
        Object item = adapter.getItem(i);
        // Null items show as empty, a PickerItem supplies its own text, and anything else uses
        // toString.
        return item == null ? "" : item instanceof com.pellalio.vcs.PickerItem ? ((com.pellalio.vcs.PickerItem) item).getPickerViewText() : item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f + textXOffset;
        // The rows drawn are k = -half..half: with itemsVisibleCount 7 that is seven rows, with
        // the centre at k = 0.
        int half = itemsVisibleCount / 2;
        // Split the offset into whole rows, folded into base, and a remainder within half a row
        // that shifts every row. 130 px at 80 px rows gives base = initPosition + 2 and scrolled =
        // 130 - 160 = -30, so row base sits 30 px below centre.
        float scrolled = totalScrollY - Math.round(totalScrollY / itemHeight) * itemHeight;
        int base = initPosition + Math.round(totalScrollY / itemHeight);
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Moves each baseline so the glyph box is centred on y: an ascent of -40 and a descent of
        // 10 give +15.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int k = -half; k <= half; k++) {
            float y = centerY + k * itemHeight - scrolled;
            String text = itemText(base + k);
            // The label is appended only to the centre row.
            if (k == 0 && label != null && !label.isEmpty() && (centerLabel || isOptions)) {
                text = text + label;
            }
            Paint paint = k == 0 ? paintCenter : paintOuter;
            // Outer rows fade by 60 per step from the centre, never below 40: k = ±1 gives 195, ±2
            // gives 135 and ±3 gives 75. The paints are shared, so alpha is set for every row,
            // including back to 255.
            if (alphaGradient && k != 0) {
                paint.setAlpha(Math.max(40, 255 - Math.abs(k) * 60));
            } else {
                paint.setAlpha(255);
            }
            canvas.drawText(text, centerX, y + baselineShift, paint);
        }
        // The divider lines hug the centre row, half a row above and below the middle.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        if (dividerType == DividerType.CIRCLE) {
            paintDivider.setStyle(Paint.Style.STROKE);
            // CIRCLE draws an outline one row in diameter around the centre.
            canvas.drawCircle(getWidth() / 2f, centerY, itemHeight / 2f, paintDivider);
        } else {
            float left = 0;
            float right = getWidth();
            if (dividerType == DividerType.WRAP) {
                // WRAP spans the centre item's text width plus 12 px on each side; the label is
                // not measured.
                float w = paintCenter.measureText(itemText(base));
                left = getWidth() / 2f - w / 2f - 12;
                right = getWidth() / 2f + w / 2f + 12;
            }
            canvas.drawLine(left, top, right, top, paintDivider);
            canvas.drawLine(left, bottom, right, bottom, paintDivider);
        }
    }
}
