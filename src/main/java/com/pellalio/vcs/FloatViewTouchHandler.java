/*
 * Base for dragging a WindowPopup's content view around the screen. attach registers the handler
 * as that view's touch listener and, once the view is laid out, caches the visible display frame
 * and the view's screen location. Moves run moveTo, then moveToBounded, then updateLayoutParams,
 * which rewrites the popup's window params as START|TOP offsets and may clamp them to the display
 * cutout's safe insets first. adjustPosition records where the view sits as a fraction of the
 * visible frame and puts it back at that fraction after the next layout change. The notify methods
 * forward drag phases to a DragCallback when one is held.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FloatViewTouchHandler implements View.OnTouchListener {
  /**
   * Content view of the popup, set by attach; until then it is null, and the update methods return
   * early.
   */
  private View targetView;

  private WindowPopup<?> target;

  private boolean enabled = true;

  private int screenWidth;
  private int screenHeight;
  private int visibleLeft;
  private int visibleTop;
  private int viewX;
  private int viewY;

  /**
   * Reused by every updateVisibleFrame call instead of allocating a Rect each time.
   */
  private final Rect visibleFrame = new Rect();

  /**
   * Precondition: target.getContentView() is non-null, or setOnTouchListener throws. The
   * measurements are posted so they are read after the view is attached and laid out, not at
   * attach time.
   */
  public void attach(@NonNull WindowPopup<?> target) {
    this.target = target;
    this.targetView = target.getContentView();
    targetView.setOnTouchListener(this);

    targetView.post(() -> {
      updateVisibleFrame();
      updateViewLocation();
    });
  }

  /**
   * Annotated non-null, but it returns null if attach has not run yet.
   */
  @NonNull
  public WindowPopup<?> getTarget() {
    return target;
  }

  public View getTargetView() {
    return targetView;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public int getTargetWidth() {
    return target.getWidth();
  }

  public int getTargetHeight() {
    return target.getHeight();
  }

  public int getVisibleLeft() {
    return visibleLeft;
  }

  public int getVisibleTop() {
    return visibleTop;
  }

  public int getViewX() {
    return viewX;
  }

  public int getViewY() {
    return viewY;
  }

  /**
   * The cached screen size is the visible frame's size, not the full display. For example, a frame
   * of (0,63,1080,2340) gives 1080 x 2277 with visibleLeft 0 and visibleTop 63.
   */
  public void updateVisibleFrame() {
    View targetView = getTargetView();
    if (targetView == null) {
      return;
    }
    targetView.getWindowVisibleDisplayFrame(visibleFrame);
    screenWidth = visibleFrame.right - visibleFrame.left;
    screenHeight = visibleFrame.bottom - visibleFrame.top;
    visibleLeft = visibleFrame.left;
    visibleTop = visibleFrame.top;
  }

  public void updateViewLocation() {
    View targetView = getTargetView();
    if (targetView == null) {
      return;
    }
    int[] location = new int[2];
    targetView.getLocationOnScreen(location);
    viewX = location[0];
    viewY = location[1];
  }

  // Keeps the view at the same relative screen position after the next layout change.
  public void adjustPosition() {
    if (canMove()) {
      View targetView = getTargetView();

      int width = targetView.getWidth();
      int height = targetView.getHeight();

      // The view's offsets from the visible frame's top-left, in the same space as screenWidth and
      // screenHeight.
      int scaledLeftOffset = viewX - visibleLeft;
      int scaledTopOffset = viewY - visibleTop;

      float touchSlop = getTouchSlop();
      // A ratio snaps to 0 when the view is within one touch slop of the leading edge, and to 1
      // when its far edge is within slop of the frame's far edge. Otherwise it is the view's
      // center as a fraction of the frame. For example, offset 300, width 200 and screenWidth 1080
      // give (300+100)/1080 ≈ 0.37.
      float xRatio = scaledLeftOffset <= touchSlop ? 0F :
          Math.abs(screenWidth - (scaledLeftOffset + width)) < touchSlop ? 1F
              : ((float) scaledLeftOffset + (float) width / 2) / (float) screenWidth;
      float yRatio = scaledTopOffset <= touchSlop ? 0F :
          Math.abs(screenHeight - (scaledTopOffset + height)) < touchSlop ? 1F
              : ((float) scaledTopOffset + (float) height / 2) / (float) screenHeight;

      targetView = getTargetView();
      if (targetView == null) {
        return;
      }
      final float finalXRatio = xRatio;
      final float finalYRatio = yRatio;
      // If the frame later becomes 2340 wide, the 0.37 ratio gives x = 0.37037*2340 - 100 ≈ 766,
      // which keeps the center at the same fraction.
      targetView.addOnLayoutChangeListener(
          new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
              int oldLeft, int oldTop, int oldRight, int oldBottom) {
              // Removed on its first call, so only the next layout change triggers the move.
              v.removeOnLayoutChangeListener(this);
              // Waits 100 ms after the layout change, then re-reads the visible frame, so the new
              // screen size is used.
              v.postDelayed(() -> {
                updateVisibleFrame();
                // Math.max stops the computed position from going left of or above the frame
                // origin.
                int x = Math.max((int)(finalXRatio * screenWidth - width / 2F), 0);
                int y = Math.max((int)(finalYRatio * screenHeight - height / 2F), 0);
                moveTo((float) x, (float) y);
                // Posted after moveTo so the cached frame and location are refreshed once the
                // window update has been applied.
                v.post(FloatViewTouchHandler.this::refresh);
              }, 100);
            }
          }
      );
    } else {
      // When canMove is false, the view is not moved; only the cached frame and location are
      // refreshed after 100 ms.
      getTarget().postDelayed(() -> {
        updateVisibleFrame();
        updateViewLocation();
      }, 100);
    }
  }

  protected void refresh() {
    updateVisibleFrame();
    updateViewLocation();
  }

  /**
   * The enabled flag doubles as the side-slip flag: when enabled, the position is not clamped to
   * the safe area.
   */
  public void moveTo(float x, float y) {
    moveTo(x, y, isEnabled());
  }

  public void moveTo(float x, float y, boolean isSideSlip) {
    // The casts truncate toward zero, so 12.9 becomes 12.
    moveToBounded((int)x, (int)y, isSideSlip);
  }

  // Clamps the position into the display cutout's safe area unless side slip is allowed.
  public void moveToBounded(int toX, int toY, boolean isSideSlip) {
    WindowPopup<?> target = getTarget();
    if (isSideSlip) {
      updateLayoutParams(toX, toY);
    } else {
      Rect safeInsets = getSafeRect();
      // There is no clamping when no insets are available (before API 28, a non-Activity context,
      // or no cutout). There is also none when all four insets are positive.
      if (safeInsets == null || (safeInsets.left > 0 && safeInsets.right > 0 && safeInsets.top > 0 && safeInsets.bottom > 0)) {
        updateLayoutParams(toX, toY);
        return;
      }
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      int screenWidth = getScreenWidth();
      int screenHeight = getScreenHeight();
      int x;
      // The minimum x converts the left inset into frame-relative coordinates, and the maximum
      // keeps the right edge clear of the right inset. For example, a left inset of 100 with
      // visibleLeft 0 turns toX 40 into 100. With screenWidth 1080, right inset 0 and width 200,
      // toX 950 becomes 880.
      if (toX < safeInsets.left - getVisibleLeft()) {
        x = safeInsets.left - getVisibleLeft();
      } else if (toX > (screenWidth - safeInsets.right - targetWidth)) {
        x = screenWidth - safeInsets.right - targetWidth;
      } else {
        x = toX;
      }
      int y;
      // The same bounds apply vertically. For example, a top inset of 80 with visibleTop 80 gives
      // a minimum y of 0.
      if (toY < safeInsets.top - getVisibleTop()) {
        y = safeInsets.top - getVisibleTop();
      } else if (toY > (screenHeight - safeInsets.bottom - targetHeight)) {
        y = screenHeight - safeInsets.bottom - targetHeight;
      } else {
        y = toY;
      }
      updateLayoutParams(x, y);
    }
  }

  public void updateLayoutParams(int x, int y) {
    WindowManager.LayoutParams params = target.getParams();
    if (params == null) {
      return;
    }
    // Returns early when the params already hold this gravity and position, which skips a
    // redundant window update.
    if (params.gravity == (Gravity.START | Gravity.TOP) && params.x == x && params.y == y) {
      return;
    }
    params.x = x;
    params.y = y;
    // START|TOP makes x and y offsets from the top-left, which is the space the bounds above are
    // computed in.
    params.gravity = Gravity.START | Gravity.TOP;
    target.update();
    // Keeps viewX and viewY in step with the new window position so the next adjustPosition reads
    // current values.
    updateViewLocation();
  }

  @Nullable
  public Rect getSafeRect() {
    Context context = target.getContext();
    // Only an Activity context yields a Window here; any other context returns null, which means
    // no clamping.
    if (!(context instanceof Activity)) {
      return null;
    }
    Window window = ((Activity)context).getWindow();
    if (window == null) {
      return null;
    }
    return computeSafeInsets(window);
  }

  @Nullable
  public static Rect computeSafeInsets(@Nullable Window window) {
    // DisplayCutout and its safe insets are available only from API 28 (P).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return null;
    }

    // Each step is null-checked, so a missing window, decor view, insets or cutout yields null.
    View decorView = window != null ? window.getDecorView() : null;
    WindowInsets rootWindowInsets = decorView != null ? decorView.getRootWindowInsets() : null;
    DisplayCutout cutout = rootWindowInsets != null ? rootWindowInsets.getDisplayCutout() : null;

    if (cutout != null) {
      int safeLeft = cutout.getSafeInsetLeft();
      int safeTop = cutout.getSafeInsetTop();
      int safeRight = cutout.getSafeInsetRight();
      int safeBottom = cutout.getSafeInsetBottom();

      // The Rect holds four inset widths, not a rectangle. Its right and bottom fields are
      // distances from the right and bottom edges.
      return new Rect(safeLeft, safeTop, safeRight, safeBottom);
    }

    return null;
  }

  /**
   * True once either axis has moved at least one slop. For example, with a slop of 3 px, moves of
   * (2, 3) qualify and (2, 2) do not.
   */
  protected boolean isBeyondSlop(float x, float lastX, float y, float lastY) {
    float touchSlop  = getTouchSlop();
    return Math.abs(x - lastX) >= touchSlop || Math.abs(y - lastY) >= touchSlop;
  }

  /**
   * One dp converted to pixels with the system display metrics. For example, density 3.0 gives 3
   * px.
   */
  protected float getTouchSlop() {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        1, Resources.getSystem().getDisplayMetrics());
  }

  protected void notifyDragMove() {
    // The field is copied into a local so the null check and the call use the same reference.
    DragCallback callback = listener;
    if (callback == null) {
      return;
    }
    callback.onDragMove(target);
  }

  protected void notifyDragStart() {
    DragCallback callback = listener;
    if (callback == null) {
      return;
    }
    callback.onDragStart(target);
  }

  protected void notifyDragEnd() {
    DragCallback callback = listener;
    if (callback == null) {
      return;
    }
    callback.onDragEnd(target);
  }

  private DragCallback listener;

  /**
   * Public and overridable. An override returning false makes adjustPosition only refresh the
   * cached values.
   */
  public boolean canMove() {
    return true;
  }

  /**
   * All three methods are empty defaults, so an implementer overrides only the phases it needs.
   */
  public interface DragCallback {
    default void onDragStart(WindowPopup<?> target) {
    }

    default void onDragMove(WindowPopup<?> target) {
    }

    default void onDragEnd(WindowPopup<?> target) {
    }
  }
}
