/*
 * Lays out a board at a set aspect ratio, can show a background image, and records finger strokes
 * drawn over it in red. start and startWithDefault reset the strokes and turn on touch drawing and
 * ratio sizing, and close turns both off again. Strokes exist only in memory as Path objects and
 * are painted after the child views, so ink covers both the image and the clean button. Each
 * finished stroke is reported to Action, while a tap on the clean button is reported to
 * DrawActionEvent.
 */
package com.pellalio.vcs.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys7.ezm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Share board: a background image (getBackView) with the strokes drawn by touch on top of it.
 * start/startWithDefault open a board for a shared resource, clean wipes the strokes, close ends
 * the board. The clean button only asks the DrawActionEvent; the host decides and calls clean().
 */
public class DrawFrameLayout extends FrameLayout {

    /**
     * 默认白板的宽高比
     */
    private static final float DEFAULT_RATIO = 16f / 9f;

    /**
     * Called on every ACTION_UP while a board is open, including a plain tap with no movement.
     */
    public interface Action {
        /**
         * 一笔画完（手指抬起）
         */
        void onActionUp();
    }

    /**
     * First child and fills the view; shown only when a board is open and customImgShow is set.
     */
    private final ImageView backView;
    /**
     * Added after backView so it sits above it in the top-end corner; visible only while a board
     * is open.
     */
    private final TextView cleanButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every stroke of the open board in drawing order; the last one may still be growing while
     * currentPath points at it.
     */
    private final List<Path> strokes = new ArrayList<>();
    /**
     * The stroke being drawn, also held in strokes; null between gestures, so MOVE events without
     * a preceding DOWN are ignored.
     */
    private Path currentPath;

    private Action action;
    private DrawActionEvent drawActionEvent;
    private boolean customImgShow;
    private boolean fixedLandscape;
    /**
     * True from start until close; it gates touch drawing and the ratio-based measuring.
     */
    private boolean started;
    /**
     * Board width divided by height; a value of 0 or less leaves measuring to FrameLayout.
     */
    private float ratio;

    public DrawFrameLayout(Context context) {
        this(context, null);
    }

    public DrawFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 3 dp, for example 9 px at density 3.
        paint.setStrokeWidth(3 * density);

        backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backView.setBackgroundColor(Color.WHITE);
        backView.setVisibility(GONE);
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cleanButton = new TextView(context);
        cleanButton.setText(R.string.ys_mt_board_clean);
        cleanButton.setTextColor(Color.WHITE);
        cleanButton.setBackgroundColor(0x99000000);
        int padding = (int) (8 * density);
        cleanButton.setPadding(padding, padding / 2, padding, padding / 2);
        cleanButton.setVisibility(GONE);
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing, and strokes are wiped only when the
                // host calls clean().
                if (drawActionEvent != null) {
                    drawActionEvent.onClean();
                }
            }
        });
        addView(cleanButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setDrawActionEvent(DrawActionEvent drawActionEvent) {
        this.drawActionEvent = drawActionEvent;
    }

    /**
     * 是否显示背景图（共享的图片或白板底色）
     */
    public void setCustomImgShow(boolean show) {
        this.customImgShow = show;
        // Before start this only records the flag, which start then applies.
        backView.setVisibility(show && started ? VISIBLE : GONE);
    }

    /**
     * 固定横向：画板始终按宽大于高的比例布局
     */
    public void isFixedLandscape(boolean fixed) {
        this.fixedLandscape = fixed;
        // Takes effect only in onMeasure, where a portrait ratio is flipped.
        requestLayout();
    }

    public ImageView getBackView() {
        return backView;
    }

    /**
     * 打开共享图片的画板，ratio 为图片宽高比
     */
    public void start(String resourceId, int shareType, String resourceName, String shareLogo, float ratio, boolean isAllShare) {
        this.ratio = ratio;
        this.started = true;
        // Reopening drops the strokes of any earlier board.
        strokes.clear();
        currentPath = null;
        backView.setVisibility(customImgShow ? VISIBLE : GONE);
        cleanButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // The ratio may have changed, so layout has to be redone and not just redrawn.
        requestLayout();
        invalidate();
    }

    /**
     * 打开白板（无图片，白色背景）
     */
    public void startWithDefault(String resourceId, int shareType, String resourceName, String shareLogo, boolean isAllShare) {
        // Drops the previous image so the white background shows, then opens the board at 16:9.
        backView.setImageBitmap(null);
        start(resourceId, shareType, resourceName, shareLogo, DEFAULT_RATIO, isAllShare);
    }

    /**
     * 清除所有笔迹
     */
    public void clean() {
        strokes.clear();
        currentPath = null;
        invalidate();
    }

    /**
     * 关闭画板：清除笔迹和背景图
     */
    public void close() {
        // Afterwards touches go back to FrameLayout and onMeasure stops applying the ratio. The
        // view itself stays visible; only its children are hidden.
        started = false;
        strokes.clear();
        currentPath = null;
        backView.setImageBitmap(null);
        backView.setVisibility(GONE);
        cleanButton.setVisibility(GONE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float r = ratio;
        // The landscape lock flips a portrait ratio, so 0.75 (3:4) becomes about 1.33.
        if (fixedLandscape && r > 0 && r < 1) {
            r = 1 / r;
        }
        // A zero size in either spec also falls back to FrameLayout's own measuring.
        if (!started || r <= 0 || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 在可用区域内按宽高比取最大尺寸
        if (width / r <= height) {
            height = (int) (width / r);
        } else {
            width = (int) (height * r);
        }
        // EXACTLY forces the children, including backView, to the board size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no open board the view handles touches like a plain FrameLayout.
        if (!started) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each DOWN starts a new stroke and stores it at once, so the stroke is drawn
                // while it is still being extended.
                currentPath = new Path();
                currentPath.moveTo(x, y);
                strokes.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last point is added before the stroke is closed off; performClick keeps
                // accessibility click handling in step with the touch this view consumed.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    currentPath = null;
                }
                performClick();
                if (action != null) {
                    action.onActionUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the part of the stroke already drawn but stops
                // extending it.
                currentPath = null;
                break;
            default:
                break;
        }
        invalidate();
        // Claims the whole gesture so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the strokes after them, so the ink lies on top.
        super.dispatchDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }
}
