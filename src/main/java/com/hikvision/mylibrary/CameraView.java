/*
 * Runs a Weex camera component that shows a live preview with a draggable watermark box on top and
 * saves watermarked JPEG photos. The page sets the watermark through the "waterInfo" property.
 * setPreviewData (or setPreviewDataStyle30 for template "30") builds the on-screen box rl_view and
 * its shared layoutParams, and Watermark renders the matching bitmap into waterBitmap. When a
 * photo is taken, pictureCallback scales and rotates waterBitmap and draws it where rl_view sits.
 * It then saves the file, returns its path through the stored JSCallback and restarts the preview.
 * Orientation changes, dragging and clicks update rl_view and send updateWaterPosition,
 * updateWaterSet and flashStatusChange events back to the page.
 */
package com.hikvision.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.camera.surface.CameraOrientationListener;
import com.hikvision.mylibrary.camera.surface.CameraSurfaceView;
import com.pellalio.vcs.SystemUtils2;
import com.hikvision.mylibrary.camera.utils.GravityUtils;
import com.hikvision.mylibrary.camera.widget.Watermark;
import com.hikvision.mylibrary.ui.utillib.StringUtil;
import com.hikvision.ymlibrary.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Weex component whose host view is a ConstraintLayout. Its state fields tie the preview UI, the
 * JS methods and the picture callback together, so most of them are read by more than one path.
 */
public class CameraView extends WXComponent<ConstraintLayout> {


    /**
     * Used only as the tag for Log calls.
     */
    private String TAG = "返回数据";
    /**
     * Anchor used only by the fallback placement in pictureCallback when rl_view is null; the
     * layout code sets it alongside the constraints.
     */
    public int gravity;

    /**
     * App-specific DCIM directory resolved once in initCameraParameter; every saved photo goes
     * here.
     */
    private String folderOutPath;
    /**
     * Set by generateOutputFile to the file about to be written, cleared to null if saving throws,
     * and sent to the page as "path" after each shot.
     */
    public String fileOutPath;
    /**
     * Tracks which camera the last switchCamera call chose; the first call passes true, the next
     * false, and so on.
     */
    private boolean isSwitchCamera;
    /**
     * Believed flash state; flashAction, switchCamera and restartCamera read it, and restartCamera
     * uses it to turn flash back on after a restart.
     */
    private boolean isFlashOpen;
    private int currentRotation = 0; // 当前水印旋转角度
    /**
     * Holds the zoom index last passed to Camera.Parameters.setZoom, so restartCamera can put it
     * back.
     */
    private int currentZoomValue = 0; // 当前相机缩放值（0表示1x，2x为变焦比例表中对应的索引）
    /**
     * Lets setPreviewData detect a change away from template "30", which needs the original box
     * layout put back first.
     */
    private String currentTemplateType = ""; // 当前模板类型，用于判断是否需要恢复
    /**
     * Inflated host layout; every findViewById for the preview and watermark views goes through
     * it.
     */
    public ConstraintLayout constraintLayout;
    /**
     * The watermark box currently in the layout. setPreviewDataStyle30 and
     * restoreOriginalWatermark can replace it, so it is always looked up again rather than cached
     * from inflation.
     */
    private RelativeLayout rl_view;
    /**
     * One object shared by the layout code and the drag listener; the listener edits its margins
     * in place and reapplies it on every move.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    /**
     * Watermark image drawn onto each photo, rebuilt whenever waterInfo changes.
     */
    public Bitmap waterBitmap;//水印图片
    public CameraSurfaceView cameraBaseView;

    /**
     * Callback from the latest takeCamera call; pictureCallback uses it to return the saved path.
     */
    private JSCallback callback;

    public CameraView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    private ImageView iv_focus;
    /**
     * Screen size captured in setPreviewData from the default display.
     */
    private int windowWidth, windowHeight;

    /**
     * Weex calls this to build the host view. Camera parameters are set before any listener is
     * attached, so the save folder is known before the first shot.
     */
    @Override
    protected ConstraintLayout initComponentHostView(Context context) {
        constraintLayout = (ConstraintLayout) View.inflate(context, R.layout.layout_camrea_component, null);
        cameraBaseView = constraintLayout.findViewById(R.id.camera_surface_view0);
        Log.d(TAG, " initComponentHostView");


        // 初始化相机相机参数
        initCameraParameter(cameraBaseView);

        // 方向变化监听，校正水印旋转角度
        cameraBaseView.setOrientationEventListener(new CameraOrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Maps device orientation to a counter-rotation for the box. For example, 100
                // gives 270, 180 gives 180 and 300 gives 90. Anything below 45 or from 315 up
                // gives 0. Exactly 225 matches no branch and keeps the current rotation.
                int rotation = currentRotation;
                if (orientation < 315 && orientation >= 45) {
                    if (orientation < 135) {
                        rotation = 270;
                    } else if (orientation < 225) {
                        rotation = 180;
                    } else if (orientation > 225) {
                        rotation = 90;
                    }
                } else {
                    rotation = 0;
                }
                // Only acts on an actual change, so the box is not reset on every orientation tick
                // within the same band.
                if (rl_view != null && rotation != currentRotation) {
                    currentRotation = rotation;
                    rl_view.setRotation(rotation);
                    // 恢复平移，让其按照旋转后的边界自动重新贴合
                    rl_view.setTranslationX(0);
                    rl_view.setTranslationY(0);
                    // 等布局稳定后再做一次边界吸附，避免超出
                    rl_view.post(new Runnable() {
                        @Override
                        public void run() {
                            clampWatermarkInParent();
                        }
                    });
                }
            }
        });

        iv_focus = constraintLayout.findViewById(R.id.iv_focus);
        cameraBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Centers the focus indicator on the touch point, fades it from opaque to
                // invisible over two seconds, and asks the preview to focus there. The listener
                // returns true for every event, so each move event restarts the fade and focus.
                float x = event.getX();
                float y = event.getY();
                iv_focus.setX(x - iv_focus.getWidth() / 2);
                iv_focus.setY(y - iv_focus.getHeight() / 2);
                iv_focus.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(2000);
                animation.setFillAfter(true);
                iv_focus.startAnimation(animation);
                cameraBaseView.manualFocus(event);
                return true;
            }
        });
        return constraintLayout;
    }

    /**
     * 将水印相对父布局边界吸附（清除超出边界的平移），考虑旋转引起的几何变化
     */
    private void clampWatermarkInParent() {
        // Skips work until both views have been measured; with zero sizes the bounding box would
        // be meaningless.
        if (rl_view == null || constraintLayout == null) return;
        int parentWidth = constraintLayout.getWidth();
        int parentHeight = constraintLayout.getHeight();
        if (parentWidth <= 0 || parentHeight <= 0) return;

        int viewWidth = rl_view.getWidth();
        int viewHeight = rl_view.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) return;

        // 计算4角经过 matrix 变换后的包围盒，得到在父容器中的绝对位置边界
        android.graphics.Matrix matrix = rl_view.getMatrix();
        float[] pts = new float[]{
                0, 0,
                viewWidth, 0,
                viewWidth, viewHeight,
                0, viewHeight
        };
        // getMatrix includes rotation about the pivot plus translation, so the mapped corners give
        // the box's rotated outline relative to its layout position.
        matrix.mapPoints(pts);
        // Adding the layout left and top turns the mapped corners into parent coordinates before
        // they are compared with the parent size.
        float base = rl_view.getLeft();
        float topBase = rl_view.getTop();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            float px = base + pts[i];
            float py = topBase + pts[i + 1];
            if (px < minX) minX = px;
            if (py < minY) minY = py;
            if (px > maxX) maxX = px;
            if (py > maxY) maxY = py;
        }

        float dx = 0f, dy = 0f;
        // Shifts the box only as far as needed. For example, with a parent 1080 wide and maxX
        // 1150, dx becomes -70. If the box is wider than the parent, the left edge wins because
        // that branch is checked first; the same holds for the top edge vertically.
        if (minX < 0) dx = -minX; else if (maxX > parentWidth) dx = parentWidth - maxX;
        if (minY < 0) dy = -minY; else if (maxY > parentHeight) dy = parentHeight - maxY;

        if (dx != 0 || dy != 0) {
            rl_view.setTranslationX(rl_view.getTranslationX() + dx);
            rl_view.setTranslationY(rl_view.getTranslationY() + dy);
        }
    }

    /**
     * Needs the component context to be an Activity because of the cast. It also sets the default
     * bottom anchor and hands 1080 to the surface view's setResolution.
     */
    private final void initCameraParameter(CameraSurfaceView baseView) {
        //图片保存目录初始化
        File folderOutCompatFile = ((Activity) getContext()).getExternalFilesDir(Environment.DIRECTORY_DCIM);
        folderOutPath = folderOutCompatFile.getAbsolutePath();
        gravity = Gravity.BOTTOM;
        baseView.setResolution(1080);
    }


    /**
     * Treats an absent or empty value as missing and returns the fallback; a non-empty value is
     * returned as is, even if it is not a valid color.
     */
    private String getColor(JSONObject data, String key, String defaultColor) {
        String value = data.getString(key);
        return StringUtil.empty(value) ? defaultColor : value;
    }

    /**
     * Removes "#" and a leading alpha byte from an 8-digit color, then lets Watermark.getApl apply
     * the opacity percentage. The percentage must parse as an integer, otherwise Integer.parseInt
     * throws NumberFormatException.
     */
    private String getAlphaColor(String rgbOrArgb, String percentage) {
        String rgb = rgbOrArgb.replace("#", "");
        if (rgb.length() == 8) rgb = rgb.substring(2);
        int alpha = Integer.parseInt(percentage);
        return "#" + Watermark.getApl(rgb, alpha);
    }

    /**
     * Reduces opacity to three steps: 0 gives 0.3, 100 gives 1, and any other number gives 0.5.
     * Text that does not parse gives 1.
     */
    private float getTitleAlpha(String opacity) {
        float alpha;
        try {
            alpha = Float.parseFloat(opacity);
        } catch (Exception e) {
            return 1f;
        }
        if (alpha == 0) return 0.3f;
        if (alpha == 100) return 1f;
        return 0.5f;
    }

    /**
     * Builds "#AARRGGBB" from the stepped alpha. For example, opacity 90 gives 0.5, which is 127.5
     * rounded to 128, or hex 80, so "#638ACB" becomes "#80638ACB". An existing alpha byte in the
     * input is dropped first.
     */
    private String getTitleColor(String titleBgColor, String opacity) {
        float titleAlpha = getTitleAlpha(opacity);
        String alphaHex = String.format("%02X", Math.round(titleAlpha * 255));
        String rgb = titleBgColor;
        if (rgb.startsWith("#")) rgb = rgb.substring(1);
        if (rgb.length() == 8) rgb = rgb.substring(2);
        return "#" + alphaHex + rgb;
    }

    // 根据透明度计算实际文本颜色（带透明度）
    private int getTitleTextColor(String titleTxtColor, String opacity) {
        // Uses the same stepped alpha as the title background. The 0..255 value is shifted into
        // the top byte over the color's RGB, so the int stays a valid ARGB color even when the
        // shift makes it negative.
        float titleAlpha = getTitleAlpha(opacity);
        int alpha = Math.round(titleAlpha * 255);
        int rgb = Color.parseColor(titleTxtColor) & 0x00FFFFFF; // 提取RGB部分
        return (alpha << 24) | rgb; // 组合透明度
    }

    /**
     * fastjson's getIntValue gives 0 for a missing key, so missing or non-positive values mean
     * 100%, and the result is clamped to 50..150. For example, 30 becomes 50 and 200 becomes 150.
     */
    private int getPercent(JSONObject data, String key) {
        int value = data.getIntValue(key);
        if (value <= 0) {
            value = 100;
        }
        value = Math.max(50, value);
        value = Math.min(150, value);
        return value;
    }

    /**
     * Rounds dp to the nearest pixel. At density 2.75, 200dp is 550.5, which truncates to 550
     * after adding 0.5.
     */
    private int dp(float dpValue) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Scales a base sp size by the sliderSize percentage; for example, 16sp at 120 becomes 19.2sp.
     */
    private float scaledTextSize(JSONObject data, float baseSizeSp) {
        return baseSizeSp * getPercent(data, "sliderSize") / 100f;
    }

    /**
     * Scales a base width by the sliderWidth percentage before converting to pixels; for example,
     * 200dp at 120 becomes 240dp.
     */
    private int scaledWidth(JSONObject data, float baseDp) {
        return dp(baseDp * getPercent(data, "sliderWidth") / 100f);
    }

    /**
     * Gives the title bar and the content column the same scaled width so they line up. Title text
     * and the icon (18dp base) follow sliderSize, and the title height wraps so a two-line title
     * can grow.
     */
    private void applyWatermarkScale(JSONObject data, RelativeLayout rlTopBg, LinearLayout llAddView, TextView tvBg, ImageView ivIco) {
        int width = scaledWidth(data, 200);
        ViewGroup.LayoutParams topParams = rlTopBg.getLayoutParams();
        topParams.width = width;
        rlTopBg.setLayoutParams(topParams);

        ViewGroup.LayoutParams addParams = llAddView.getLayoutParams();
        addParams.width = width;
        llAddView.setLayoutParams(addParams);

        tvBg.setTextSize(scaledTextSize(data, 16));
        ViewGroup.LayoutParams titleParams = tvBg.getLayoutParams();
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvBg.setLayoutParams(titleParams);

        ViewGroup.LayoutParams icoParams = ivIco.getLayoutParams();
        icoParams.width = dp(18f * getPercent(data, "sliderSize") / 100f);
        icoParams.height = dp(18f * getPercent(data, "sliderSize") / 100f);
        ivIco.setLayoutParams(icoParams);
    }

    /**
     * Rebuilds the standard watermark box from the page's JSON: colors, opacity, title, one row
     * per content line, and position. Template "30" is handed to its own builder instead. With no
     * content, the box is hidden.
     */
    public void setPreviewData(JSONObject data) {
        Log.e("rzb", data.toString());

        String newTemplateType = data.getString("templateType");
        
        // 检查是否需要恢复（从30切换到其他模板）
        boolean needRestore = "30".equals(currentTemplateType) && !"30".equals(newTemplateType);
        
        // Must run before any lookup below, because template 30 replaced rl_view with a view
        // lacking the title and content children.
        if (needRestore) {
            // 恢复原始水印模式
            restoreOriginalWatermark();
        }
        
        // Returns early so none of the standard styling runs on the template 30 view.
        if ("30".equals(newTemplateType)) {
            setPreviewDataStyle30(data);
            currentTemplateType = "30";
            return;
        }
        
        // A null template is stored as "" so later comparisons with "30" stay false.
        currentTemplateType = newTemplateType != null ? newTemplateType : "";

        String title = data.getString("title");
        String transparent = data.getString("waterOpacity");
        if (StringUtil.empty(transparent)) {
            transparent = "90";
        }
        //标题字体颜色
        String titleTxtColor = getColor(data, "titleTxtColor", "#FFFFFF");
        ///标题栏背景颜色
        String titleBgColor = getColor(data, "titleBgColor", "#638ACB");
        //内容字体颜色
        String contentWordsColour = getColor(data, "contentTxtColor", getColor(data, "contentWordsColour", "#111111"));
        //内容背景颜色
        String contentBgColor = getColor(data, "contentBgColor", "#FFFFFF");

        //是否全透明
        boolean onlyContentWatermark = "0".equals(transparent);

        List<String> list = new ArrayList<>();
        // Content is split on "\n", and each line becomes one row in llAddView.
        if (data.getString("content") != null && StringUtil.notEmpty(data.getString("content"))) {
            //获取内容数据
            list = Arrays.asList(data.getString("content").split("\n"));

            TextView tvBg = constraintLayout.findViewById(R.id.tv_bg);
            ImageView ivIco = constraintLayout.findViewById(R.id.iv_ico);

            LinearLayout llAddView = constraintLayout.findViewById(R.id.ll_pre_addView);

            RelativeLayout rlTopBg = constraintLayout.findViewById(R.id.rl_top_bg1);

            // Clears rows from the previous call so repeated updates do not stack duplicate lines.
            llAddView.removeAllViews();

            // 限制标题最多输入50个字符
            tvBg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
            // Together with the 50-character filter, this caps the title at two lines with no
            // ellipsis, so extra text is cut off.
            tvBg.setMaxLines(2);
            tvBg.setEllipsize(null);
            tvBg.setText(title);
            // Runs after setText so the text size change applies to the new title.
            applyWatermarkScale(data, rlTopBg, llAddView, tvBg, ivIco);

            // Looked up again each time because restoreOriginalWatermark or the template 30 path
            // may have swapped the view.
            rl_view = constraintLayout.findViewById(R.id.rl_view);
            // Reached through performClick from the drag listener when a touch ends without a long
            // press; the page receives an empty detail map.
            rl_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> m = new HashMap<>();
                    Map<String, Object> info = new HashMap<>();
                    m.put("detail", info);
                    Log.d(TAG, m.toString());
                    fireEvent("updateWaterSet", m);
                }
            });
            // Background colors take the opacity percentage, and the title bar uses the stepped
            // title alpha. At opacity "0" the title text is forced to white and bold so it stays
            // readable on a transparent box.
            if (transparent != "" && transparent != null) {
                rl_view.setVisibility(View.VISIBLE);
                String strColor = getAlphaColor(contentBgColor, transparent);
                llAddView.setBackgroundColor(Color.parseColor(strColor));
                String titleBgAlphaColor = getTitleColor(titleBgColor, transparent);
                rlTopBg.setBackgroundColor(Color.parseColor(titleBgAlphaColor));
                int effectiveTitleColor = onlyContentWatermark ? Color.parseColor("#FFFFFF") : Color.parseColor(titleTxtColor);
                tvBg.setTextColor(effectiveTitleColor);
                // 根据全透明状态设置字体粗细
                tvBg.setTypeface(Typeface.DEFAULT, onlyContentWatermark ? Typeface.BOLD : Typeface.NORMAL);
            }

            // A fresh params object replaces any earlier one, and the drag listener installed
            // below edits this same object.
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            String waterX = data.getString("waterX");
            String waterY = data.getString("waterY");
            // Both coordinates must be present to use saved margins; they are parsed as floats and
            // truncated, so "120.7" becomes 120. These values match what the drag listener reports
            // in updateWaterPosition.
            if (StringUtil.notEmpty(waterX) && StringUtil.notEmpty(waterY)) {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.leftMargin = (int) Float.parseFloat(waterX);
                layoutParams.topMargin = (int) Float.parseFloat(waterY);
                gravity = Gravity.BOTTOM;
            } else {
                // placeLabel picks a corner: "0" bottom-left (also the default for an empty
                // value), "1" top-left, "2" bottom-right, "3" top-right. Any other value sets
                // margins but no constraints.
                String placeLabel = data.getString("placeLabel");
                if (StringUtil.empty(placeLabel)) placeLabel = "0";
                // Read from the current layout size; before the first layout pass the width and
                // height are 0, so these become -300 and -330.
                int right = constraintLayout.getWidth() - 300;
                int bottom = constraintLayout.getHeight() - 330;
                if (("0").equals(placeLabel)) {
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    gravity = Gravity.BOTTOM;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = bottom;
                } else if (("1").equals(placeLabel)) {
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    gravity = Gravity.TOP;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                } else if (("2").equals(placeLabel)) {
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    layoutParams.leftMargin = right;
                    layoutParams.topMargin = bottom;
                } else if (("3").equals(placeLabel)) {
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    gravity = Gravity.RIGHT;
                    layoutParams.leftMargin = right;
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = bottom;
                }

            }
            // After applying, translation is cleared so a leftover drag or clamp offset does not
            // stack on the new margins.
            rl_view.setLayoutParams(layoutParams);
            // 初始化时重置平移，避免因为初次布局出现偏移
            rl_view.setTranslationX(0);
            rl_view.setTranslationY(0);
            // 初始化后立即按当前旋转做一次边界吸附，防止角度已变化但未触发监听
            if (currentRotation != 0) {
                rl_view.post(new Runnable() {
                    @Override
                    public void run() {
                        clampWatermarkInParent();
                    }
                });
            }
            // Stores the display size in windowWidth and windowHeight.
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point windowSize = new Point();
            display.getSize(windowSize);
            windowWidth = windowSize.x;
            windowHeight = windowSize.y;

            // 独立的拖拽触摸实现：长按进入拖动，点击触发事件
            setupDragTouchListener();
            //字体默认颜色
            String default_word_color = onlyContentWatermark ? "#FFFFFF" : "#000000";

            // At opacity "0" every content row is drawn white and bold instead of the configured
            // color.
            if (onlyContentWatermark) {
                contentWordsColour = default_word_color;
            }
            data.getString("contentWordsSize");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    String ele = list.get(i);
                    // Each line inflates its own row view, with full width and wrapped height, and
                    // gets the sliderSize-scaled 12sp text.
                    View v = View.inflate(getContext(), R.layout.item_add_view, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    TextView textView = (TextView) v.findViewById(R.id.tv_item_key);

                    // Falls back to black when the content color is null; otherwise the color
                    // string must parse, or Color.parseColor throws.
                    if (contentWordsColour == "" || contentWordsColour == null) {
                        textView.setTextColor(Color.parseColor("#000000"));
                    } else {
                        textView.setTextColor(Color.parseColor(contentWordsColour));
                    }

                    textView.setTextSize(scaledTextSize(data, 12));
                    // 根据全透明状态设置字体粗细
                    textView.setTypeface(Typeface.DEFAULT, onlyContentWatermark ? Typeface.BOLD : Typeface.NORMAL);
                    textView.setText(ele);


                    v.setLayoutParams(layoutParams);
                    llAddView.addView(v);
                }
            }
        } else {
            // The box is hidden, not removed, so a later call with content shows it again.
            View rlView = constraintLayout.findViewById(R.id.rl_view);
            rlView.setVisibility(View.GONE);
        }

    }

    // 长按+拖动的触摸实现（仅CameraView使用）
    private void setupDragTouchListener() {
        // Gesture rules: a tap becomes a click; holding still for the system long-press timeout
        // enables dragging, with vibration and haptic feedback; moving past touch slop before that
        // cancels the long press for this gesture. State lives in the anonymous listener, one per
        // install.
        rl_view.setOnTouchListener(new View.OnTouchListener() {
            private final int touchSlop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
            private final int longPressTimeout = android.view.ViewConfiguration.getLongPressTimeout();
            private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            private float downRawX;
            private float downRawY;
            private int downLeftMargin;
            private int downTopMargin;
            private boolean isDragging;
            private boolean dragEnabled;
            // Runs on the main looper after the long-press delay; only sets dragEnabled, so
            // dragging starts on the next move event. Vibration errors are caught and printed so
            // feedback problems never abort the drag.
            private final Runnable longPressRunnable = new Runnable() {
                @Override public void run() {
                    dragEnabled = true;
                    // 进入拖动模式时震动
                    try {
                        android.os.Vibrator vibrator = (android.os.Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null && vibrator.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(android.os.VibrationEffect.createOneShot(50, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(50);
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    rl_view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            };

            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    // The box is re-anchored top-left with margins on every press, so later moves
                    // only need to change two margins whatever corner it started in.
                    case android.view.MotionEvent.ACTION_DOWN: {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        isDragging = false;
                        dragEnabled = false;
                        // Removed on up, on cancel, or on a move past slop; if none of those
                        // happens within the timeout, dragging is enabled.
                        handler.postDelayed(longPressRunnable, longPressTimeout);
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        // getX and getY include the current translation, which is moved into the
                        // margins and cleared, so the box does not jump when the drag starts.
                        downLeftMargin = (int) v.getX();
                        downTopMargin = (int) v.getY();
                        layoutParams.leftMargin = downLeftMargin;
                        layoutParams.topMargin = downTopMargin;
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        v.setLayoutParams(layoutParams);
                        return true;
                    }
                    // Offsets use raw screen coordinates because the view itself moves under the
                    // finger, which would distort view-local coordinates.
                    case android.view.MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        if (!dragEnabled) {
                            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                handler.removeCallbacks(longPressRunnable);
                            }
                        }
                        // New margins are the margins at press plus the finger offset. They are
                        // then clamped using the rotated outline's offsets from the layout corner.
                        if (dragEnabled) {
                            if (!isDragging) {
                                isDragging = true;
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            int parentW = constraintLayout.getWidth();
                            int parentH = constraintLayout.getHeight();
                            int newLeft = (int) (downLeftMargin + dx);
                            int newTop = (int) (downTopMargin + dy);
                            // 计算旋转后的几何边界，约束在屏幕内
                            int viewWidth = v.getWidth();
                            int viewHeight = v.getHeight();
                            // Translation was cleared on press, so this matrix holds only
                            // rotation, and the mapped corners give the outline relative to the
                            // box's left and top. For example, a 200x100 box rotated 90 degrees
                            // about its center maps to minX 50, minY -50, width 100, height 200.
                            android.graphics.Matrix matrix = v.getMatrix();
                            float[] pts = new float[]{
                                    0, 0,
                                    viewWidth, 0,
                                    viewWidth, viewHeight,
                                    0, viewHeight
                            };
                            matrix.mapPoints(pts);
                            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                            for (int i = 0; i < 8; i += 2) {
                                float px = pts[i];
                                float py = pts[i + 1];
                                if (px < minX) minX = px;
                                if (px > maxX) maxX = px;
                                if (py < minY) minY = py;
                                if (py > maxY) maxY = py;
                            }
                            int bw = (int) Math.ceil(maxX - minX);
                            int bh = (int) Math.ceil(maxY - minY);
                            int minDx = (int) Math.floor(minX);
                            int minDy = (int) Math.floor(minY);
                            // Continuing that example, newTop is raised to at least 50, so the
                            // rotated top edge (newTop - 50) cannot go above the parent. The
                            // far-side checks run last and win if the box is larger than the
                            // parent.
                            if (newLeft + minDx < 0) newLeft = -minDx;
                            if (newTop + minDy < 0) newTop = -minDy;
                            if (parentW > 0 && newLeft + minDx + bw > parentW) newLeft = parentW - bw - minDx;
                            if (parentH > 0 && newTop + minDy + bh > parentH) newTop = parentH - bh - minDy;
                            layoutParams.leftMargin = newLeft;
                            layoutParams.topMargin = newTop;
                            rl_view.setLayoutParams(layoutParams);
                        }
                        return true;
                    }
                    // Cancelling sends no position event, even if a drag was in progress.
                    case android.view.MotionEvent.ACTION_CANCEL: {
                        handler.removeCallbacks(longPressRunnable);
                        return true;
                    }
                    case android.view.MotionEvent.ACTION_UP: {
                        handler.removeCallbacks(longPressRunnable);
                        // A click fires only when the long press never triggered. A long press
                        // released without moving does neither the click nor the position event.
                        if (!isDragging && !dragEnabled) {
                            v.performClick();
                        }
                        // Reports the final margins, which the page can send back as waterX and
                        // waterY to restore this spot.
                        if (isDragging) {
                            Map<String, Object> eventMap = new HashMap<>();
                            Map<String, Object> detail = new HashMap<>();
                            detail.put("waterX", layoutParams.leftMargin);
                            detail.put("waterY", layoutParams.topMargin);
                            eventMap.put("detail", detail);
                            fireEvent("updateWaterPosition", eventMap);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 恢复原始水印模式样式
     */
    private void restoreOriginalWatermark() {
        // Puts back a standard box by inflating the whole host layout again and moving its rl_view
        // into the live layout. The new child keeps the layout params it had in that inflated
        // copy.
        if (constraintLayout == null) return;
        
        // 移除当前的水印视图
        if (rl_view != null && rl_view.getParent() != null) {
            ((ViewGroup) rl_view.getParent()).removeView(rl_view);
            // Cleared straight away so no code path keeps the removed template 30 view.
            rl_view = null;
        }
        
        // 重新加载原始水印布局
        View originalLayout = View.inflate(getContext(), R.layout.layout_camrea_component, null);
        // The fresh box must be detached from its inflated parent first, because a view can only
        // have one parent.
        if (originalLayout instanceof ViewGroup) {
            View originalRlView = ((ViewGroup) originalLayout).findViewById(R.id.rl_view);
            if (originalRlView != null && originalRlView.getParent() != null) {
                ((ViewGroup) originalRlView.getParent()).removeView(originalRlView);
                constraintLayout.addView(originalRlView);
                rl_view = (RelativeLayout) originalRlView;
            }
        }
    }

    /**
     * Builds the template 30 box: it replaces rl_view with a separate layout given the same id,
     * fills four text fields from a "list" of name/content items, and then applies opacity,
     * scaling, placement and dragging like the standard path.
     */
    private void setPreviewDataStyle30(JSONObject data) {
        // 移除当前水印视图
        View existing = constraintLayout.findViewById(R.id.rl_view);
        if (existing != null && existing.getParent() != null) {
            ((ViewGroup) existing.getParent()).removeView(existing);
        }

        // 添加样式30的布局
        View view30 = View.inflate(getContext(), R.layout.watermark_style_30, null);
        // 设置ID以便后续查找
        view30.setId(R.id.rl_view);
        // The inflated root must be a RelativeLayout because of the cast. The reused id lets
        // findViewById and restoreOriginalWatermark locate it later.
        constraintLayout.addView(view30);
        rl_view = (RelativeLayout) view30;
        rl_view.setVisibility(View.VISIBLE);

        // 绑定视图
        TextView tvDate = view30.findViewById(R.id.tv_date);
        TextView tvUser = view30.findViewById(R.id.tv_user);
        TextView tvMark = view30.findViewById(R.id.tv_mark);
        TextView tvAddress = view30.findViewById(R.id.tv_address);
        RelativeLayout rlContent = view30.findViewById(R.id.rl_content);
        
        // 限制时间标签最多输入10个字符
        tvDate.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        tvDate.setMaxLines(1);

        // 颜色与透明度
        String titleTxtColor = getColor(data, "titleTxtColor", getColor(data, "titleWordsColour", "#FFFFFF"));
        String contentTxtColorStyle30 = getColor(data, "contentTxtColor", getColor(data, "contentWordsColour", "#FFFFFF"));
        getColor(data, "titleBgColor", "#638ACB");
        String contentBgColor = getColor(data, "contentBgColor", "#FFFFFF");
        // Opacity falls back first to "pellucidity" and then to "90".
        String transparent = data.getString("waterOpacity");
        if (StringUtil.empty(transparent)) {
            transparent = data.getString("pellucidity");
        }
        if (StringUtil.empty(transparent)) {
            transparent = "90";
        }
        // 全透明水印：不透明度为0时
        boolean onlyContentWatermark = "0".equals(transparent);

        // 设置背景色（应用不透明度）
        String contentBgColorWithAlpha = getAlphaColor(contentBgColor, transparent);
        // Unlike the standard box, the opacity applies to the whole box background, since this
        // layout has no separate title bar.
        rl_view.setBackgroundColor(Color.parseColor(contentBgColorWithAlpha));
        
        // 设置文字颜色
        if (StringUtil.notEmpty(titleTxtColor)) {
            tvDate.setTextColor(Color.parseColor(titleTxtColor));
            tvUser.setTextColor(Color.parseColor(titleTxtColor));
            tvMark.setTextColor(Color.parseColor(titleTxtColor));
        }
        if (StringUtil.notEmpty(contentTxtColorStyle30)) {
            tvAddress.setTextColor(Color.parseColor(contentTxtColorStyle30));
        }
        
        // 字体大小与宽度
        tvDate.setTextSize(scaledTextSize(data, 16));
        tvUser.setTextSize(scaledTextSize(data, 12));
        tvMark.setTextSize(scaledTextSize(data, 12));
        tvAddress.setTextSize(scaledTextSize(data, 12));
        int contentWidth = scaledWidth(data, 200);
        ViewGroup.LayoutParams contentParams = rlContent.getLayoutParams();
        contentParams.width = contentWidth;
        rlContent.setLayoutParams(contentParams);
        ViewGroup.LayoutParams addrParams = tvAddress.getLayoutParams();
        addrParams.width = contentWidth;
        tvAddress.setLayoutParams(addrParams);

        // 填充内容：时间、打卡人、地址、备注
        if (data.containsKey("list")) {
            // Matches items by fixed names: time, user and remark fill the first three fields, and
            // place fills the address. User and remark get a label prefix. Items with an empty
            // name or content, or an unknown name, are skipped, and later duplicates overwrite
            // earlier ones.
            JSONArray list = data.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (item != null) {
                        String itemName = item.getString("itemName");
                        String itemContent = item.getString("itemContent");
                        if (!StringUtil.empty(itemName) && !StringUtil.empty(itemContent)) {
                            if ("时间".equals(itemName)) {
                                tvDate.setText(itemContent);
                            } else if ("打卡人".equals(itemName)) {
                                tvUser.setText("打卡人：" + itemContent);
                            } else if ("备注".equals(itemName)) {
                                tvMark.setText("备注：" + itemContent);
                            } else if ("地点".equals(itemName)) {
                                tvAddress.setText(itemContent);
                            }
                        }
                    }
                }
            }
        }

        // 显示视图
        rl_view.setVisibility(View.VISIBLE);
        
        // 全透明模式：固定白色+加粗
        if (onlyContentWatermark) {
            // Transparent mode overrides the colors set above with white bold text.
            tvUser.setTextColor(Color.parseColor("#FFFFFF"));
            tvDate.setTextColor(Color.parseColor("#FFFFFF"));
            tvMark.setTextColor(Color.parseColor("#FFFFFF"));
            tvAddress.setTextColor(Color.parseColor("#FFFFFF"));
            
            // 统一设置加粗
            tvDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvUser.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvMark.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvAddress.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            // Title-style fields use the stepped alpha (0.3, 0.5 or 1), while the address alpha is
            // linear. For example, opacity 90 gives 90 / 100 * 255 = 229.5, which truncates to
            // 229. The opacity must be an integer string here.
            int titleTextColor = getTitleTextColor(titleTxtColor, transparent);
            tvDate.setTextColor(titleTextColor);
            tvUser.setTextColor(titleTextColor);
            tvMark.setTextColor(titleTextColor);
            tvDate.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tvUser.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tvMark.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            int alpha = (int)(Integer.parseInt(transparent) / 100.0f * 255);
            if (StringUtil.notEmpty(contentTxtColorStyle30)) {
                int c = Color.parseColor(contentTxtColorStyle30);
                int rgb = Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
                tvAddress.setTextColor(rgb);
                tvAddress.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        }

        // 点击事件（复用）
        rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> m = new HashMap<>();
                Map<String, Object> info = new HashMap<>();
                m.put("detail", info);
                Log.d(TAG, m.toString());
                fireEvent("updateWaterSet", m);
            }
        });

        // 位置应用：使用props指定的waterX/waterY或placeLabel
        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Same placement rules as setPreviewData, except that the corner offsets are computed
        // before the branch and the top-right case also carries Gravity.TOP.
        String wx = data.getString("waterX");
        String wy = data.getString("waterY");
        int right = constraintLayout.getWidth() - 300;
        int bottom = constraintLayout.getHeight() - 330;
        if (StringUtil.notEmpty(wx) && StringUtil.notEmpty(wy)) {
            // 手动调整过位置：使用保存的相对位置
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.leftMargin = (int) Float.parseFloat(wx);
            layoutParams.topMargin = (int) Float.parseFloat(wy);
            gravity = Gravity.BOTTOM;
        } else {
            // 使用placeLabel方式
            String placeLabel = data.getString("placeLabel");
            if (StringUtil.empty(placeLabel)) placeLabel = "0";
            
            if (("0").equals(placeLabel)) {
                // 左下角
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                gravity = Gravity.BOTTOM;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = bottom;
            } else if (("1").equals(placeLabel)) {
                // 左上角
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                gravity = Gravity.TOP;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            } else if (("2").equals(placeLabel)) {
                // 右下角
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                layoutParams.leftMargin = right;
                layoutParams.topMargin = bottom;
            } else if (("3").equals(placeLabel)) {
                // 右上角
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                gravity = Gravity.TOP | Gravity.RIGHT;
                layoutParams.leftMargin = right;
                layoutParams.topMargin = 0;
            } else {
                // 默认左下角
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = bottom;
            }
        }

        // Translation is reset and a deferred clamp is posted when rotated, matching the standard
        // path.
        rl_view.setLayoutParams(layoutParams);
        rl_view.setTranslationX(0);
        rl_view.setTranslationY(0);
        if (currentRotation != 0) {
            rl_view.post(new Runnable() {
                @Override
                public void run() {
                    clampWatermarkInParent();
                }
            });
        }

        // 绑定拖拽
        setupDragTouchListener();
    }


    /**
     * Bound to the component's "waterInfo" property. It updates the on-screen box first, then
     * renders the bitmap for the same template, which pictureCallback later draws onto photos.
     */
    @WXComponentProp(name = "waterInfo")
    public void setFileType(JSONObject value) {
        value.getString("title");
        value.getString("content");
        setPreviewData(value);
        if ("30".equals(value.getString("templateType"))) {
            waterBitmap = Watermark.getStyle30(App.INSTANCE, value);
        } else {
            waterBitmap = Watermark.getStyle0(App.INSTANCE, value);
        }

    }

    /**
     * Only the latest callback is kept. If the preview view is gone, no photo is taken and the
     * callback is never invoked.
     */
    @JSMethod
    public void takeCamera(JSONObject params, JSCallback callback) {
        this.callback = callback;
        if (cameraBaseView != null) {
            cameraBaseView.takePhoto(pictureCallback);
        }
    }

    /**
     * Flips between the two switchCamera arguments on each call.
     */
    @JSMethod
    public void switchCamera() {
        if (cameraBaseView != null) {
            if (!isSwitchCamera) {
                cameraBaseView.switchCamera(true);
                isSwitchCamera = true;
            } else {
                cameraBaseView.switchCamera(false);
                isSwitchCamera = false;
            }
        }
        // When flash was on, the page is told flash is "0" and isFlashOpen is cleared to match.
        if (isFlashOpen) {
            isFlashOpen = false;
            Map<String, Object> m = new HashMap<>();
            Map<String, Object> info = new HashMap<>();
            info.put("flashStatus", "0");
            m.put("detail", info);
            Log.d(TAG, m.toString());
            fireEvent("flashStatusChange", m);
        }
    }

    /**
     * Status "1" forces the flash on; any other status toggles it from the stored state. The event
     * then echoes the status value the page sent, not the resulting state.
     */
    @JSMethod
    public void flashAction(JSONObject params) {
        String status = params.getString("status");
        if ("1".equals(status)) {
            isFlashOpen = false;
        }
        if (cameraBaseView != null) {
            if (!isFlashOpen) {
                cameraBaseView.setFlashMode("on");
                isFlashOpen = true;
            } else {
                cameraBaseView.setFlashMode("off");
                isFlashOpen = false;
            }
        }
        Log.d(TAG, params.getString("status"));
        Log.d(TAG, params.toJSONString());

        Map<String, Object> m = new HashMap<>();
        Map<String, Object> info = new HashMap<>();
        info.put("flashStatus", params.getString("status"));
        m.put("detail", info);
        Log.d(TAG, m.toString());
        fireEvent("flashStatusChange", m);
    }

    /**
     * Delegates to the surface view; nothing happens after onActivityDestroy has cleared it.
     */
    public void stopPreview() {
        if (cameraBaseView != null) {
            cameraBaseView.stopPreview();
        }
    }

    /**
     * Called after each capture. Zoom and flash are applied again after the preview restarts,
     * because the restart can leave the camera without the earlier settings.
     */
    public void restartCamera() {
        if (cameraBaseView != null) {
            // 重启预览
            cameraBaseView.restartCamera();

            // 恢复相机参数
            if (cameraBaseView.cameraManager != null &&
                    cameraBaseView.cameraManager.camera != null) {

                // Parameters are fetched only after restartCamera, from whatever camera object the
                // manager holds at that point.
                Camera.Parameters parameters = cameraBaseView.cameraManager.camera.getParameters();

                // 恢复缩放值
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(currentZoomValue);
                    cameraBaseView.cameraManager.camera.setParameters(parameters);
                    Log.d(TAG, "restartCamera: 恢复缩放值为 " + currentZoomValue);
                }

                // 恢复闪光灯状态
                if (isFlashOpen) {
                    try {
                        cameraBaseView.setFlashMode("on");
                        Log.d(TAG, "restartCamera: 恢复闪光灯为开启状态");
                    } catch (Exception e) {
                        Log.e(TAG, "restartCamera: 恢复闪光灯失败", e);
                    }
                }
            }
        }
    }

    // 设置缩放倍数（1=1倍, 2=2倍）
    @JSMethod
    public void setZoom(String zoomValue) {
        // "1" resets to zoom index 0, and "2" looks for roughly double zoom. Any other value is
        // logged and ignored without changing the stored zoom.
        if (cameraBaseView != null && cameraBaseView.cameraManager != null &&
                cameraBaseView.cameraManager.camera != null) {

            Camera.Parameters param = cameraBaseView.cameraManager.camera.getParameters();
            if (param.isZoomSupported()) {
                int maxZoom = param.getMaxZoom();

                // 只支持1和2两种缩放
                // 1 = 1x（初始状态，无缩放）
                int zoom;
                if ("1".equals(zoomValue)) {
                    zoom = 0;  // 初始状态
                } else if ("2".equals(zoomValue)) {
                    // Defaults to the maximum index in case no listed ratio reaches 2x.
                    zoom = maxZoom;
                    List<Integer> ratios = param.getZoomRatios();
                    // Android zoom ratios are in hundredths, so 200 means 2.0x. With ratios [100,
                    // 110, ..., 200] at index 10, zoom becomes 10. The loop never goes past
                    // maxZoom.
                    for (int i = 0; ratios != null && i < ratios.size() && i <= maxZoom; i++) {
                        if (ratios.get(i) >= 200) {
                            zoom = i;
                            break;
                        }
                    }
                } else {
                    Log.d(TAG, "setZoom: 无效的缩放值 " + zoomValue);
                    return;
                }

                Log.d(TAG, "setZoom: 设置缩放到 " + zoomValue + "x, zoomValue=" + zoom + ", maxZoom=" + maxZoom);

                // 保存当前缩放值
                currentZoomValue = zoom;

                // Sets the zoom after saving currentZoomValue, so restartCamera restores this
                // value.
                param.setZoom(zoom);
                cameraBaseView.cameraManager.camera.setParameters(param);
            } else {
                Log.d(TAG, "setZoom: 设备不支持缩放");
            }
        }
    }


    /**
     * BitmapFactory returns null when the bytes cannot be decoded; options, when given, control
     * sampling and config.
     */
    private Bitmap createBitmapFromByteData(final byte[] data, BitmapFactory.Options options) {
        Bitmap bitmap;
        if (options == null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return bitmap;
    }

    /*
     * @param angle  角度
     * @param bitmap 原图
     * @return Bitmap  旋转过的图片
     * @descrpiton   图片旋转
     */
    public static Bitmap rotaImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // Bitmap.createBitmap with this matrix makes a new bitmap whose size fits the rotation;
        // for 90 degrees the width and height swap.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Holds the photo as it moves through the pipeline; save recycles it and sets it to null.
     */
    Bitmap photoBitmap;
    /**
     * Capture pipeline: decode the JPEG, rotate it upright, draw it onto a fresh ARGB canvas,
     * overlay the watermark where the preview shows it, write the file, return the path, and
     * restart the preview.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public final void onPictureTaken(byte[] data, Camera camera) {
            photoBitmap = createBitmapFromByteData(data, null);

            // Camera id 0 is rotated +90 degrees and every other id -90 degrees, to turn the
            // sensor's landscape frame upright.
            if (cameraBaseView.cameraId == 0) {
                photoBitmap = rotaImageView(90, photoBitmap);
            } else {
                photoBitmap = rotaImageView(-90, photoBitmap);
            }
            photoBitmap = cropOperationBar(photoBitmap);
            if (photoBitmap != null) {
                // 创建一个新的位图，包含合并后的图像
                Bitmap combinedBitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // 创建Canvas对象，用于在Bitmap上绘制图像
                Canvas canvas = new Canvas(combinedBitmap);
                // 创建Paint对象，用于设置绘制图像时的像素效果
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(10);
                //黑色画笔线宽10

// 绘制第一张图片
                canvas.drawBitmap(photoBitmap, 0, 0, paint);


                // 获取预览尺寸（优先以CameraSurfaceView的实际尺寸为准，保持与预览坐标系一致）
                int previewWidth = (cameraBaseView != null) ? cameraBaseView.getWidth() : SystemUtils2.getScreenWidth(getContext());
                int previewHeight = (cameraBaseView != null) ? cameraBaseView.getHeight() : SystemUtils2.getScreenHeight(getContext());
                if (previewWidth <= 0) previewWidth = SystemUtils2.getScreenWidth(getContext());
                if (previewHeight <= 0) previewHeight = SystemUtils2.getScreenHeight(getContext());
                // Photo pixels per preview pixel. For example, a 3024-pixel-wide photo over a
                // 1080-pixel preview gives 2.8, so the watermark bitmap and its offsets grow by
                // that factor.
                float scaleFactor = photoBitmap.getWidth() * 1.0f / previewWidth;
                Bitmap scaleLogo = Watermark.bitmapScale(waterBitmap, scaleFactor);
                // Turns the scaled watermark by the same angle as the on-screen box so the saved
                // image matches the preview.
                Bitmap rotatedLogo = rotateBitmap(scaleLogo, currentRotation);
                // rotateBitmap returns its input when the angle is 0, so the scaled copy is
                // recycled only when a separate rotated copy exists.
                if (scaleLogo != rotatedLogo) {
                    scaleLogo.recycle();
                }
                // 在第一张图片上绘制第二张图片
                if (rl_view != null) {
                    // 统一使用"可视视图(rl_view)在父布局中的绝对矩形边界(已含旋转)"方案，
                    // 通过4角点映射计算得到左上角，再乘以缩放，确保预览与拍照完全一致。
                    // 当相机视图左侧有边距时，需要将坐标减去相机视图左边界，得到基于"预览坐标系"的坐标。
                    int previewLeft = (cameraBaseView != null) ? cameraBaseView.getLeft() : 0;

                    // Repeats the corner mapping used for clamping, so the drawing point is the
                    // top-left of the rotated outline rather than of the unrotated view.
                    int viewWidth = rl_view.getWidth();
                    int viewHeight = rl_view.getHeight();
                    android.graphics.Matrix matrix = rl_view.getMatrix();
                    float[] pts = new float[]{0, 0, viewWidth, 0, viewWidth, viewHeight, 0, viewHeight};
                    matrix.mapPoints(pts);
                    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                    for (int i = 0; i < 8; i += 2) {
                        float px = pts[i];
                        float py = pts[i + 1];
                        if (px < minX) minX = px;
                        if (py < minY) minY = py;
                    }
                    // Subtracts the preview view's own left and top offsets to get
                    // preview-relative coordinates. For example, box left 40 with scale 2.8 draws
                    // at x = 112 in the photo.
                    float parentLeftAbs = rl_view.getLeft() + minX - previewLeft;
                    // 预览坐标系的Y需要减去相机视图顶部（通常为0）
                    float parentTopAbs = rl_view.getTop() + minY - cameraBaseView.getTop();
                    float wx = parentLeftAbs;
                    float wy = parentTopAbs;
                    
                    // 坐标从预览坐标系缩放到拍照图像坐标系
                    float scale = photoBitmap.getWidth() * 1.0f / previewWidth;
                    float finalLeft = wx * scale;
                    float finalTop = wy * scale;
                    Log.i(TAG, "watermark boxLeft=" + wx + " boxTop=" + wy + " previewW=" + previewWidth + " previewH=" + previewHeight + " scale=" + scale + " rotation=" + currentRotation + " => " + finalLeft + "," + finalTop);
                    canvas.drawBitmap(rotatedLogo, finalLeft, finalTop, paint);
                } else {
                    // 兜底：使用原有计算
                    float[] poingWater = GravityUtils.getPicWaterData(photoBitmap, rotatedLogo, 0, gravity);
                    canvas.drawBitmap(rotatedLogo, poingWater[0], poingWater[1], paint);
                }
                // The rotated watermark is always a copy of waterBitmap, so recycling it leaves
                // waterBitmap usable for the next shot.
                rotatedLogo.recycle();
                photoBitmap = combinedBitmap;
            }
            // Runs even when decoding failed. In that case save returns early, and fileOutPath
            // still holds the path of the previous save.
            save();
            Map<String, Object> m = new HashMap<>();
            m.put("path", fileOutPath);
            // Keeps the JS callback alive so the same callback can receive results from later
            // shots.
            callback.invokeAndKeepAlive(m);
            // 拍照完成后重启预览，让用户可以继续移动镜头拍摄
            restartCamera();
        }

    };



    // 根据当前旋转角度对水印进行旋转，使其与预览视图方向一致
    private Bitmap rotateBitmap(Bitmap src, int degrees) {
        // Returns the same instance for null or 0 degrees; callers compare references to know
        // whether a copy was made.
        if (src == null || degrees == 0) return src;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * Writes photoBitmap as a quality-100 JPEG into the DCIM folder. On success the bitmap is
     * recycled; on any exception fileOutPath becomes null and the page receives a null path.
     */
    private final void save() {
        if (photoBitmap == null || photoBitmap.isRecycled()) {
            return;
        }
        try {
            // generateOutputFile also updates fileOutPath, so the path is set before the stream
            // opens.
            String outFile = generateOutputFile();
            FileOutputStream outStream = new FileOutputStream(outFile);
            try {
                //把bitmap 100%高质量压缩 到 output对应的文件去
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
            // Recycling here frees the full-size photo right away, and the null prevents a second
            // save of the same bitmap.
            photoBitmap.recycle();
            photoBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Nulling the path is how a failed write reaches the page.
            fileOutPath = null;
        }
    }

    /**
     * Names files by the local second, such as IMG_20240101_120000.jpg. Two shots within the same
     * second get the same name, and FileOutputStream overwrites the earlier file.
     */
    private final String generateOutputFile() {
//创建图片名
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String outFileName = "IMG_" + timestamp + ".jpg";
        File dir = new File(folderOutPath);
        File outFile = new File(dir, outFileName);
        fileOutPath = outFile.getAbsolutePath();
        return fileOutPath;
    }

    @Override
    public void onActivityDestroy() {
        // Clearing the reference makes the null checks in the JS methods skip camera calls once
        // the activity is gone.
        cameraBaseView = null;
        super.onActivityDestroy();
    }


    // 目前不做裁剪，直接返回原图
    private Bitmap cropOperationBar(Bitmap picBitmap) {
        return picBitmap;
    }
}
