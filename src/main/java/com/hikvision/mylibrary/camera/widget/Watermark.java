/*
 * Renders watermark overlays as Bitmaps: a style's XML layout is inflated, filled with title,
 * rows, colours, sizes and opacity from a fastjson JSONObject, then measured at its natural size
 * and drawn into an ARGB_8888 bitmap by getBitmapFromView. Inflated views live in static fields:
 * the getView methods inflate and store one, the matching getStyle method reuses it or else
 * inflates its own, and the getStyleView methods return what is stored. A getView call must
 * therefore come first for a stored view or logo to be used. Opacity percentages become a hex
 * alpha prefix through getApl. Other helpers convert bitmaps to PNG bytes and back, and scale
 * them.
 */
package com.hikvision.mylibrary.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hikvision.mylibrary.ui.utillib.StringUtil;
import com.hikvision.ymlibrary.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static fields, one shared view slot per style, so every caller in the process reads
 * and overwrites the same cached views.
 */
public class Watermark {

    /**
     * Set only by getView0 and read by getStyle0. calearView leaves it untouched.
     */
    static View style0;
    /**
     * Set to null by calearView; while it is null, getStyle1 renders a fresh watermark_style_1
     * inflated for each call and getStyleView returns null.
     */
    static View style1;
    /**
     * Cached style-30 view. Unlike the other slots it is also filled by getStyle30 itself, which
     * calls getView30 when the slot is null.
     */
    static View view30;
    /**
     * Cached style-40 view, set only by getView40; getStyle40 falls back to an inflation for that
     * call without storing it.
     */
    static View view40;
    /**
     * The style-50, 60 and 70 slots below follow the same rule: only their own getView method
     * stores them, and calearView sets them to null.
     */
    static View view50;
    static View view60;
    static View view70;


    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality argument 100 has no effect on
     * the bytes. A null bitmap throws NullPointerException.
     */
    public static byte[] bitmap2ByteArr(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Renders the view at its natural size through getBitmapFromView with no background fill, then
     * PNG-encodes it. As an instance method it needs a Watermark object, although it touches no
     * instance state.
     */
    public final byte[] view2ByteArr(View view) {
        return bitmap2ByteArr(getBitmapFromView(view));
    }

    /**
     * Decodes the whole array as one image; BitmapFactory returns null for bytes it cannot decode,
     * and a null array throws NullPointerException on bytes.length.
     */
    public static Bitmap byteArr2Bitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Renders the cached style1 view when one is stored, showing whatever the last getStyle1 call
     * filled in; only when the slot is null does it inflate the water_empty layout, which it does
     * not store.
     */
    public static Bitmap getStyleTest(Context context, JSONObject contentList) {
        View style1 = Watermark.style1;
        if (style1 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            style1 = LayoutInflater.from(context).inflate(R.layout.water_empty, mRootViewParent);
        }
        return getBitmapFromView(style1);
    }

    /**
     * Passing a FrameLayout as root makes LayoutInflater attach the layout to it and return that
     * FrameLayout, so the stored view is the wrapper. findViewById still reaches the inflated
     * children, and the layout root's layout_ attributes resolve against a real parent. The other
     * getView methods use the same pattern.
     */
    public static View getView0(Context context) {
        ViewGroup mRootViewParent = new FrameLayout(context);
        style0 = LayoutInflater.from(context).inflate(R.layout.watermark_style_0, mRootViewParent);
        return style0;
    }

    /**
     * Reads a percentage and clamps it to 50..150. A missing key makes fastjson's getIntValue
     * return 0, which, like any negative, means 100. Examples: 0 gives 100, 30 gives 50, 120 stays
     * 120, 200 gives 150.
     */
    private static int getPercent(JSONObject json, String key) {
        int percent = json.getIntValue(key);
        if (percent <= 0) {
            percent = 100;
        }
        if (percent < 50) {
            percent = 50;
        }
        if (percent > 150) {
            percent = 150;
        }
        return percent;
    }

    /**
     * Converts dp to whole pixels, rounding to nearest by adding 0.5 before truncation. Example:
     * 18 dp at density 2.75 is 49.5, plus 0.5 gives 50 px.
     */
    private static int dp(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * Scales a base text size by the clamped sliderSize percent; the result goes to
     * TextView.setTextSize(float), which takes sp. Example: base 16 with sliderSize 75 gives 12.
     */
    private static float scaledTextSize(JSONObject json, float baseSizePx) {
        return baseSizePx * getPercent(json, "sliderSize") / 100f;
    }

    /**
     * Scales a dp width by the clamped sliderWidth percent before converting to px. Example: 200
     * dp at sliderWidth 120 is 240 dp, which at density 3 gives 720 px.
     */
    private static int scaledWidth(Context context, JSONObject json, float baseWidthDp) {
        return dp(context, baseWidthDp * getPercent(json, "sliderWidth") / 100f);
    }

    /**
     * 风格0
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context     上下文
     */
    public static Bitmap getStyle0(Context context, JSONObject contentList) {
        // Uses the cached style0 when present. Otherwise it inflates watermark_style_0 for this
        // call only and leaves the static field null. Keys used are waterOpacity, titleTxtColor
        // and contentTxtColor, which differ from the pellucidity and *WordsColour keys of styles 1
        // and 40 to 70.
        View style1 = Watermark.style0;
        if (style1 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            style1 = LayoutInflater.from(context).inflate(R.layout.watermark_style_0, mRootViewParent);
        }
        // rl_view0 below is this same view, so the visibility set in the else branch further down
        // overrides the GONE set here when there is no content.
        RelativeLayout rl_view = style1.findViewById(R.id.rl_view);
        String title = contentList.getString("title");
        String pellucidity = contentList.getString("waterOpacity");
        // Opacity defaults to 90 percent. It must parse as an integer, since getAlphaColor calls
        // Integer.parseInt, which throws NumberFormatException otherwise; values outside getApl's
        // table leave the colour without an alpha prefix.
        if (StringUtil.empty(pellucidity)) pellucidity = "90";
        String titleBgColor = getColor(contentList, "titleBgColor", "#638ACB");
        String titleTxtColor = getColor(contentList, "titleTxtColor", "#FFFFFF");
        String contentBgColor = getColor(contentList, "contentBgColor", "#FFFFFF");
        // Content text colour falls back from contentTxtColor to contentWordsColour and then to
        // #111111, so either key can set it.
        String contentTxtColor = getColor(contentList, "contentTxtColor", getColor(contentList, "contentWordsColour", "#111111"));
        // An opacity of exactly "0" selects the hollow look: backgrounds turn fully transparent,
        // while title and content text are forced to bold white.
        boolean isXt = "0".equals(pellucidity);//是否镂空
        List<String> content = new ArrayList<>();
        // Content is one string split on newlines, one row per line. Example: "Site: B\nTime: 9"
        // makes two rows. Arrays.asList gives a fixed-size list, which is only read below.
        if (contentList.getString("content") != null && StringUtil.notEmpty(contentList.getString("content"))) {
            content = Arrays.asList(contentList.getString("content").split("\n"));
        } else {
            rl_view.setVisibility(View.GONE);
        }
        TextView titleView = style1.findViewById(R.id.v_bg);
        ImageView iv_ico = style1.findViewById(R.id.iv_ico);
        LinearLayout ll_addView = style1.findViewById(R.id.ll_addView);
        // The cached view keeps rows from the previous call, so they are removed before new ones
        // are added.
        ll_addView.removeAllViews();
        //标题设置大小
        titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // With the 50-character filter above, the title is cut to 50 characters and shown on at
        // most two lines.
        titleView.setMaxLines(2);
        titleView.setText(title);
        // Title size is 16 sp scaled by sliderSize, so the clamped 50..150 percent range gives 8
        // to 24 sp.
        titleView.setTextSize(scaledTextSize(contentList, 16));

        RelativeLayout rl_view0 = style1.findViewById(R.id.rl_view);
        RelativeLayout rl_top_bg = style1.findViewById(R.id.rl_top_bg1);

        // The header and the row container get the same width, both following sliderWidth; at the
        // default 100 percent that is 200 dp.
        int width = scaledWidth(context, contentList, 200);
        ViewGroup.LayoutParams params = rl_top_bg.getLayoutParams();
        params.width = width;
        rl_top_bg.setLayoutParams(params);
        params = ll_addView.getLayoutParams();
        params.width = width;
        ll_addView.setLayoutParams(params);

        // Height is reset to wrap content so the header follows the title's line count.
        params = titleView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(params);

        // The icon is 18 dp square scaled by sliderSize, so it grows with the text: sliderSize 150
        // gives 27 dp.
        params = iv_ico.getLayoutParams();
        params.width = dp(context, 18f * getPercent(contentList, "sliderSize") / 100f);
        params.height = dp(context, 18f * getPercent(contentList, "sliderSize") / 100f);
        iv_ico.setLayoutParams(params);
        if (pellucidity == "" || pellucidity == null) {


        } else {
            String bgColor;
            rl_view0.setVisibility(View.VISIBLE);
            // Rows are shown only when content had at least one line; the header stays visible
            // either way.
            ll_addView.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
            // Background alpha comes from getApl. Example: contentBgColor #FFFFFF at 90 gives
            // #F2FFFFFF; at 0 it gives #00FFFFFF, fully transparent.
            bgColor = getAlphaColor(contentBgColor, pellucidity);
            ll_addView.setBackgroundColor(Color.parseColor(bgColor));
            // The header uses getTitleAlphaColor, which has only three levels, so at 0 it keeps a
            // partly opaque band (#4D638ACB for the default colour) instead of vanishing.
            String titleBgColorA = getTitleAlphaColor(titleBgColor, pellucidity);
            rl_top_bg.setBackgroundColor(Color.parseColor(titleBgColorA));
            String titleColor;
            if (isXt) {
                titleColor = "#FFFFFF";
            } else {
                // Title text carries the same alpha as the content background, e.g. #FFFFFF at 80
                // gives #E6FFFFFF.
                titleColor = getAlphaColor(titleTxtColor, pellucidity);
            }
            titleView.setTextColor(Color.parseColor(titleColor));
            //镂空加粗
            titleView.setTypeface(Typeface.DEFAULT, isXt ? Typeface.BOLD : Typeface.NORMAL);
        }
        //内容style
        String contentBoth = isXt ? "#FFFFFF" : contentTxtColor;
        String contentFont = contentList.getString("contentWordsSize");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                String contentSs = content.get(i);
                // Each row is inflated with no parent, so its XML layout_ attributes are dropped;
                // that is why explicit LinearLayout params are set below.
                View addView = View.inflate(context, R.layout.item_add_view, null);
                TextView tv_item_key = addView.findViewById(R.id.tv_item_key);
                if (contentBoth == "" || contentBoth == null) {
                    tv_item_key.setTextColor(Color.parseColor("#000000"));
                } else {
                    tv_item_key.setTextColor(Color.parseColor(contentBoth));
                }
                // Rows use 12 sp scaled by sliderSize, whereas styles 1 and 40 to 70 read an
                // absolute contentWordsSize.
                tv_item_key.setTextSize(scaledTextSize(contentList, 12f));
                //水印镂空就加粗
                tv_item_key.setTypeface(Typeface.DEFAULT, isXt ? Typeface.BOLD : Typeface.NORMAL);
                tv_item_key.setText(contentSs);
                //创建LinearLayout.LayoutParams这个属性.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                // Each row spans the container width and takes the height of its own text.
                addView.setLayoutParams(params1);
                ll_addView.addView(addView);
            }
        }
        // The bitmap's size is whatever the filled layout measures to, so longer text or more rows
        // give a larger image.
        Bitmap bitmap = getBitmapFromView(style1);
        return bitmap;
    }

    /**
     * 风格1
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getView1(Context context) {
        // Replaces the cached style1 that getStyle1, getStyleTest and getStyleView all
        // read.
        ViewGroup mRootViewParent = new FrameLayout(context);
        style1 = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, mRootViewParent);
        return style1;
    }

    /**
     * 风格1
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     */
    public static Bitmap getStyle1(Context context, JSONObject contentList) {
        // Every title key is optional; a null or empty value leaves the layout's setting, or the
        // previous call's when the cached view is reused.
        String titleWords = contentList.getString("titleWords");
        String titleWordsColour = contentList.getString("titleWordsColour");
        String titleWordsSize = contentList.getString("titleWordsSize");
        JSONArray array = contentList.getJSONArray("contentList");
        // A fresh inflation used when nothing is cached is not stored, so getStyleView still
        // returns null afterwards.
        View style1 = Watermark.style1;
        if (style1 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            style1 = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, mRootViewParent);
        }
        TextView titleView = style1.findViewById(R.id.v_bg);
        LinearLayout ll_addView = style1.findViewById(R.id.ll_addView);
        ll_addView.removeAllViews();
        titleView.setText(titleWords);
        // Colour strings go straight to Color.parseColor, which accepts #RRGGBB, #AARRGGBB and a
        // few colour names and throws IllegalArgumentException on anything else.
        if (titleWordsColour == null || titleWordsColour.isEmpty()) {
        } else {
            titleView.setTextColor(Color.parseColor(titleWordsColour));
        }
        // titleWordsSize is an absolute sp value such as "14"; a non-numeric string makes
        // Float.parseFloat throw NumberFormatException.
        if (titleWordsSize == "" || titleWordsSize == null) {
        } else {
            titleView.setTextSize(Float.parseFloat(titleWordsSize));
        }
        RelativeLayout rl_top_bg = style1.findViewById(R.id.rl_top_bg1);
        RelativeLayout rl_view = style1.findViewById(R.id.rl_view);
        String pellucidity = contentList.getString("pellucidity");
        // With no pellucidity the container is shown and the backgrounds keep whatever they last
        // had.
        if (pellucidity == null || pellucidity.isEmpty()) {
            rl_view.setVisibility(View.VISIBLE);
        } else {
            String whiteColor;
            String rlColor;
            // Both alpha colours are built before the "0" test, so Integer.parseInt runs for every
            // non-empty value. Example: "60" gives #B3FFFFFF and #B3638ACB; "65" is not in
            // getApl's table and gives plain #FFFFFF and #638ACB, which parse as opaque.
            whiteColor = "#" + getApl("FFFFFF", Integer.parseInt(pellucidity));
            rlColor = "#" + getApl("638ACB", Integer.parseInt(pellucidity));
            // INVISIBLE keeps the block's space, so the bitmap keeps its size while that area is
            // left undrawn.
            if ("0".equals(pellucidity)) {
                rl_view.setVisibility(View.INVISIBLE);
            } else {
                rl_view.setVisibility(View.VISIBLE);
                ll_addView.setBackgroundColor(Color.parseColor(whiteColor));
                rl_top_bg.setBackgroundColor(Color.parseColor(rlColor));
                if (titleWordsColour == null || titleWordsColour.isEmpty()) {
                } else {
                    String titleColor;
                    // titleWordsColour must be #RRGGBB here: for a power in getApl's table an
                    // #AARRGGBB value would gain a second alpha, giving ten digits, which
                    // Color.parseColor rejects.
                    titleColor = "#" + getApl(titleWordsColour.replace("#", ""), Integer.parseInt(pellucidity));
                    titleView.setTextColor(Color.parseColor(titleColor));
                }
            }
        }
        String contentWordsColour = contentList.getString("contentWordsColour");
        String contentWordsSize = contentList.getString("contentWordsSize");
        // A missing contentList array just renders no rows in this style.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject contentJson = array.getJSONObject(i);
                String dataKeyStr = "";
                String dataValue = "";
                // Row text is key plus value, and the key gets a full-width colon unless dataType
                // is "2". Example: dataKey "Site", dataValue "B2" gives "Site：B2"; with dataType
                // "2" it gives "SiteB2". String.valueOf lets dataType be a JSON number or string
                // here.
                if (contentJson.containsKey("dataKey")) {
                    String dataType;
                    if (contentJson.containsKey("dataType")) {
                        dataType = String.valueOf(contentJson.get("dataType"));
                        if ("2".equals(dataType)) {
                            dataKeyStr = (String) contentJson.get("dataKey");
                        } else {
                            dataKeyStr = (String) contentJson.get("dataKey") + "：";
                        }

                    } else {
                        dataKeyStr = (String) contentJson.get("dataKey") + "：";
                    }
                }
                // dataKey and dataValue are cast to String, so they must be JSON strings; a
                // missing dataValue leaves only the key.
                if (contentJson.containsKey("dataValue")) {
                    dataValue = (String) contentJson.get("dataValue");
                }
                View view = View.inflate(context, R.layout.item_add_view, null);
                TextView tv_item_key = view.findViewById(R.id.tv_item_key);
                // Without contentWordsColour rows are black; colour and size apply to every row
                // alike.
                if (contentWordsColour == null || contentWordsColour.isEmpty()) {
                    tv_item_key.setTextColor(Color.parseColor("#000000"));
                } else {
                    tv_item_key.setTextColor(Color.parseColor(contentWordsColour));
                }
                if ("" == contentWordsSize || contentWordsSize == null) {

                } else {
                    float sizeFloat = Float.parseFloat(contentWordsSize);
                    tv_item_key.setTextSize(sizeFloat);
                }
                tv_item_key.setText(dataKeyStr + dataValue);
                //创建LinearLayout.LayoutParams这个属性.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                view.setLayoutParams(params1);
                ll_addView.addView(view);
            }
        }
        Bitmap bitmap = getBitmapFromView(style1);
        return bitmap;
    }


    /**
     * 风格1
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getStyleView(Context context) {
        // Returns the cached style1 as last filled by getStyle1 or freshly inflated by getView1,
        // or null if neither has stored one since calearView.
        return style1;
    }

    /**
     * 风格30
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getView30(Context context, JSONObject object) {
        // Always inflates a new style-30 view and stores it in view30, replacing any earlier one,
        // then starts the logo load into it.
        ViewGroup mRootViewParent = new FrameLayout(context);
        view30 = LayoutInflater.from(context).inflate(R.layout.watermark_style_30, mRootViewParent);
        ImageView iv_logo = view30.findViewById(R.id.iv_logo);
        if (object.containsKey("titleLogo")) {
            // Glide loads titleLogo asynchronously with a placeholder, so a bitmap captured before
            // the load completes shows the placeholder; the logo appears only in renders after it
            // has arrived in the stored view.
            Glide.with(context)
                    .load(object.getString("titleLogo"))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("返回数据", "onException: " + e.toString() + "  model:" + model+" isFirstResource: "+isFirstResource );
                            // Returning false from both callbacks lets Glide go on with its normal
                            // handling of the target; the listener only logs.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e("返回数据", "model:" + model+" isFirstResource: "+isFirstResource);
                            return false;
                        }
                    })
                    .placeholder(R.drawable.iv_photo_placeholder)
                    .into(iv_logo);
        }
        return view30;
    }

    /**
     * 风格30
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     */
    public static Bitmap getStyle30(Context context, JSONObject contentList) {
        // Unlike the other styles, a missing view30 is created through getView30, which stores it
        // and loads titleLogo if contentList has that key.
        View view30 = Watermark.view30;
        if (null == view30) {
            view30 = getView30(context, contentList);
        }
        TextView tv_date = view30.findViewById(R.id.tv_date);
        TextView tv_user = view30.findViewById(R.id.tv_user);
        TextView tv_mark = view30.findViewById(R.id.tv_mark);
        TextView tv_address = view30.findViewById(R.id.tv_address);
        View view_v = view30.findViewById(R.id.line_view);
        RelativeLayout rl_view = view30.findViewById(R.id.rl_view30);
        // The date is cut to 10 characters and one line; TextView applies InputFilters to text
        // passed to setText as well.
        tv_date.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        tv_date.setMaxLines(1);
        // Title colour falls back from titleTxtColor to titleWordsColour to white, and content
        // colour from contentTxtColor to contentWordsColour to white, so both key sets used by the
        // other styles are accepted.
        String titleColor = contentList.getString("titleTxtColor");
        if (StringUtil.empty(titleColor)) titleColor = contentList.getString("titleWordsColour");
        if (StringUtil.empty(titleColor)) titleColor = "#FFFFFF";
        String contentTxtColor = contentList.getString("contentTxtColor");
        String contentColor;
        if (StringUtil.empty(contentTxtColor)) contentTxtColor = contentList.getString("contentWordsColour");
        if (!StringUtil.empty(contentTxtColor)) {
            contentColor = contentTxtColor;
        } else {
            contentColor = "#FFFFFF";
        }
        // A bad colour string is caught here; setters after the failing one are skipped and keep
        // their earlier colours.
        try {
            tv_date.setTextColor(Color.parseColor(titleColor));
            tv_user.setTextColor(Color.parseColor(titleColor));
            tv_mark.setTextColor(Color.parseColor(titleColor));
            tv_address.setTextColor(Color.parseColor(contentColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-numeric titleWordsSize throws NumberFormatException out of this method, while a
        // non-numeric contentWordsSize below is caught and leaves the address size unchanged.
        String titleFontStr = contentList.getString("titleWordsSize");
        if (StringUtil.notEmpty(titleFontStr)) {
            float sizeFloat = Float.parseFloat(titleFontStr);
            tv_date.setTextSize(sizeFloat);
            tv_user.setTextSize(sizeFloat);
            tv_mark.setTextSize(sizeFloat);
        }
        String contentFontStr = contentList.getString("contentWordsSize");
        if (StringUtil.notEmpty(contentFontStr)) {
            try {
                float floatSize = Float.parseFloat(contentFontStr);
                tv_address.setTextSize(floatSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fields are matched by exact itemName labels; unknown names are ignored. A later
        // duplicate overwrites an earlier one. A field not listed is left empty, since view30 is
        // reused and is cleared first.
        tv_date.setText("");
        tv_user.setText("");
        tv_mark.setText("");
        tv_address.setText("");
        // Each list entry holds itemName and itemContent. Example: itemName "打卡人" with itemContent
        // "A" sets tv_user to "打卡人：A"; "时间" and "地点" are shown without a label.
        if (contentList.containsKey("list")) {
            JSONArray list = contentList.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (item != null) {
                        String itemName = item.getString("itemName");
                        String itemContent = item.getString("itemContent");
                        // Entries with an empty name or content are skipped, so that field stays
                        // cleared.
                        if (!StringUtil.empty(itemName) && !StringUtil.empty(itemContent)) {
                            switch (itemName) {
                                case "时间": {
                                    tv_date.setText(itemContent);
                                }
                                break;
                                case "打卡人": {
                                    tv_user.setText("打卡人：" + itemContent);
                                }
                                break;
                                case "备注": {
                                    tv_mark.setText("备注：" + itemContent);
                                }
                                break;
                                case "地点": {
                                    tv_address.setText(itemContent);
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }
        //透明色
        String pellucidity = contentList.getString("waterOpacity");
        // Opacity falls back from waterOpacity to pellucidity to 90.
        if (StringUtil.empty(pellucidity)) pellucidity = contentList.getString("pellucidity");
        if (StringUtil.empty(pellucidity)) pellucidity = "90";
        // At "0" the colours are applied at full strength, without alpha, and the block is still
        // shown.
        if ("0".equals(pellucidity)) {
            rl_view.setVisibility(View.VISIBLE);
            try {
                if (StringUtil.notEmpty(titleColor)) {
                    tv_date.setTextColor(Color.parseColor(titleColor));
                    tv_user.setTextColor(Color.parseColor(titleColor));
                    tv_mark.setTextColor(Color.parseColor(titleColor));
                }
                if (StringUtil.notEmpty(contentColor)) {
                    tv_address.setTextColor(Color.parseColor(contentColor));
                }
            } catch (Exception e) {
                // an invalid colour keeps the previous text colour
            }
        } else {
            rl_view.setVisibility(View.VISIBLE);
            // Alpha is the percent scaled to 0..255 and truncated: 90 gives 229, 50 gives 127, 100
            // gives 255. Any integer works here, unlike getApl's fixed table; a non-numeric value
            // throws NumberFormatException, as this parse is outside the try.
            float alphaF = Integer.parseInt(pellucidity) / 100f * 255;
            int alpha = (int) alphaF;
            try {
                if (StringUtil.notEmpty(titleColor)) {
                    int color = Color.parseColor(titleColor);
                    tv_date.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                    tv_user.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                    tv_mark.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                }
                if (StringUtil.notEmpty(contentColor)) {
                    int color = Color.parseColor(contentColor);
                    tv_address.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                }
            } catch (Exception e) {
                // an invalid colour keeps the previous text colour
            }
        }
        // Texts and colours from this call are drawn together with whatever logo the reused view30
        // holds at this moment.
        Bitmap bitmap = getBitmapFromView(view30);
        return bitmap;
    }

    /**
     * 风格30
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getStyleView30(Context context, JSONObject contentList) {
        // Returns the stored view30, or null before getView30 or getStyle30 has run, or after
        // calearView.
        return view30;
    }

    /**
     * 加载布局
     */
    public static void getView40(Context context, JSONObject object) {
        // Inflates and stores view40 without returning it; callers read it through getStyleView40
        // or render it with getStyle40.
        ViewGroup mRootViewParent = new FrameLayout(context);
        view40 = LayoutInflater.from(context).inflate(R.layout.watermark_style_40, mRootViewParent);
        ImageView iv_logo40 = view40.findViewById(R.id.iv_logo40);
        // The logo is loaded only when titleLogo is present; otherwise the layout's own image
        // stays.
        if (object.containsKey("titleLogo")) {
            Glide.with(context)
                    .load(object.getString("titleLogo"))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("返回数据", "onException: " + e.toString() + "  model:" + model+" isFirstResource: "+isFirstResource );
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e("返回数据", "model:" + model+" isFirstResource: "+isFirstResource);
                            return false;
                        }
                    })
                    .placeholder(R.drawable.iv_photo_placeholder)
                    .into(iv_logo40);
        }
    }

    /**
     * 风格40
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context     上下文
     */
    public static Bitmap getStyle40(Context context, JSONObject contentList) {
        // contentList must hold a contentList array: array.size() below is called without a null
        // check, so a missing key throws NullPointerException.
        JSONArray array = contentList.getJSONArray("contentList");
        View view40 = Watermark.view40;
        if (view40 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            view40 = LayoutInflater.from(context).inflate(R.layout.watermark_style_40, mRootViewParent);
        }
        LinearLayout ll_addView = view40.findViewById(R.id.ll_addView40);
        ll_addView.removeAllViews();
        RelativeLayout rl_view = view40.findViewById(R.id.rl_view40);
        String contentWordsColour = contentList.getString("contentWordsColour");
        String contentWordsSize = contentList.getString("contentWordsSize");
        // In this style pellucidity only toggles the content block: empty or non-zero shows it,
        // "0" hides it while keeping its space. No background colour is applied.
        String pellucidity = contentList.getString("pellucidity");
        if (pellucidity == null || pellucidity.isEmpty()) {
            rl_view.setVisibility(View.VISIBLE);
        } else {
            String whiteColor;
            // Integer.parseInt runs here for any non-empty value, so a non-numeric pellucidity
            // throws NumberFormatException.
            whiteColor = "#" + getApl("FFFFFF", Integer.parseInt(pellucidity));
            if ("0".equals(pellucidity)) {
                rl_view.setVisibility(View.INVISIBLE);
            } else {
                rl_view.setVisibility(View.VISIBLE);
            }
        }
        // Style 40 sets no title; every entry becomes a row, with key and value joined as in
        // getStyle1.
        for (int i = 0; i < array.size(); i++) {
            JSONObject contentTitleJson = array.getJSONObject(i);
            String dataKeyStr = "";
            String dataValue = "";
            if (contentTitleJson.containsKey("dataKey")) {
                String dataType;

                if (contentTitleJson.containsKey("dataType")) {
                    // dataType is cast to String here, so it must be a JSON string; a numeric 2
                    // throws ClassCastException, which getStyle1 avoids with String.valueOf.
                    dataType = (String) contentTitleJson.get("dataType");
                    if ("2".equals(dataType)) {
                        dataKeyStr = (String) contentTitleJson.get("dataKey");
                    } else {
                        dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                    }
                } else {
                    dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                }

            }
            if (contentTitleJson.containsKey("dataValue")) {
                dataValue = (String) contentTitleJson.get("dataValue");
            }
            View view = View.inflate(context, R.layout.item_add_view, null);
            TextView tv_item_key = view.findViewById(R.id.tv_item_key);
            // Without contentWordsColour the row keeps the item layout's own colour, where styles
            // 1, 50, 60 and 70 force black.
            if (contentWordsColour == null || contentWordsColour.isEmpty()) {
            } else {
                tv_item_key.setTextColor(Color.parseColor(contentWordsColour));
            }
            if ("" == contentWordsSize || contentWordsSize == null) {

            } else {
                float size = Float.parseFloat(contentWordsSize);
                tv_item_key.setTextSize(size);
            }
            tv_item_key.setText(dataKeyStr + dataValue);
            //创建LinearLayout.LayoutParams这个属性.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(params1);
            ll_addView.addView(view);
        }

        Log.e("返回数据","我去初始化了");
        Bitmap bitmap = getBitmapFromView(view40);
        return bitmap;
    }

    /**
     * 风格40
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getStyleView40(Context context, JSONObject contentList) {
        Log.e("返回数据","我去初始化了");
        // Returns the stored view40, or null before getView40 or after calearView.
        return view40;
    }

    /**
     * 加载布局
     */
    public static void getView50(Context context, JSONObject object) {
        // Inflates and stores view50, then prepares its header colour and logo.
        ViewGroup mRootViewParent = new FrameLayout(context);
        view50 = LayoutInflater.from(context).inflate(R.layout.watermark_style_50, mRootViewParent);
        RelativeLayout rl_top_bg = view50.findViewById(R.id.rl_top_bg50);
        // templateType "100" paints the header #D7000F. getStyle50 overwrites this header
        // background whenever pellucidity is non-empty and not "0".
        if ("100".equals(object.getString("templateType"))) {
            rl_top_bg.setBackgroundColor(Color.parseColor("#D7000F"));
        }
        ImageView iv_logo50 = view50.findViewById(R.id.iv_logo50);
        // titleLogo is loaded without checking for the key, unlike styles 30 and 40.
        Glide.with(context)
                .load(object.getString("titleLogo"))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("返回数据", "onException: " + e.toString() + "  model:" + model+" isFirstResource: "+isFirstResource );
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("返回数据", "model:" + model+" isFirstResource: "+isFirstResource);
                        return false;
                    }
                })
                .placeholder(R.drawable.iv_photo_placeholder)
                .into(iv_logo50);
    }

    /**
     * 风格50
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static Bitmap getStyle50(Context context, JSONObject contentList) {
        String titleWords = contentList.getString("titleWords");
        String titleWordsColour = contentList.getString("titleWordsColour");
        String titleWordsSize = contentList.getString("titleWordsSize");
        JSONArray array = contentList.getJSONArray("contentList");
        // A fallback inflation here has neither the getView50 logo nor the templateType header
        // colour.
        View view50 = Watermark.view50;
        if (view50 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            view50 = LayoutInflater.from(context).inflate(R.layout.watermark_style_50, mRootViewParent);
        }
        LinearLayout ll_addView = view50.findViewById(R.id.ll_addView50);
        ll_addView.removeAllViews();
        TextView titleView = view50.findViewById(R.id.v_bg50);
        titleView.setText(titleWords);
        if (titleWordsColour == null || titleWordsColour.isEmpty()) {
        } else {
            titleView.setTextColor(Color.parseColor(titleWordsColour));
        }
        if (titleWordsSize == "" || titleWordsSize == null) {
        } else {
            titleView.setTextSize(Float.parseFloat(titleWordsSize));
        }
        // rl_top_bg50 is the same header getView50 may have painted; the branch below replaces
        // that colour with #638ACB at the chosen alpha.
        RelativeLayout rl_top_bg = view50.findViewById(R.id.rl_top_bg50);
        RelativeLayout rl_view = view50.findViewById(R.id.rl_view50);
        String pellucidity = contentList.getString("pellucidity");
        if (pellucidity == null || pellucidity.isEmpty()) {
            rl_view.setVisibility(View.VISIBLE);
        } else {
            String whiteColor;
            String rlColor;
            whiteColor = "#" + getApl("FFFFFF", Integer.parseInt(pellucidity));
            rlColor = "#" + getApl("638ACB", Integer.parseInt(pellucidity));
            if ("0".equals(pellucidity)) {
                rl_view.setVisibility(View.INVISIBLE);
            } else {
                rl_view.setVisibility(View.VISIBLE);
                ll_addView.setBackgroundColor(Color.parseColor(whiteColor));
                rl_top_bg.setBackgroundColor(Color.parseColor(rlColor));
                if (titleWordsColour == null || titleWordsColour.isEmpty()) {
                } else {
                    String titleColor;
                    titleColor = "#" + getApl(titleWordsColour.replace("#", ""), Integer.parseInt(pellucidity));
                    titleView.setTextColor(Color.parseColor(titleColor));
                }
            }
        }
        String contentWordsColour = contentList.getString("contentWordsColour");
        String contentWordsSize = contentList.getString("contentWordsSize");
        // Rows follow getStyle1's joining rules, but contentList is required here and dataType
        // must be a JSON string.
        for (int i = 0; i < array.size(); i++) {
            JSONObject contentTitleJson = array.getJSONObject(i);
            String dataKeyStr = "";
            String dataValue = "";
            if (contentTitleJson.containsKey("dataKey")) {
                String dataType;
                if (contentTitleJson.containsKey("dataType")) {
                    dataType = (String) contentTitleJson.get("dataType");
                    if ("2".equals(dataType)) {
                        dataKeyStr = (String) contentTitleJson.get("dataKey");
                    } else {
                        dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                    }

                } else {
                    dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                }
            }
            if (contentTitleJson.containsKey("dataValue")) {
                dataValue = (String) contentTitleJson.get("dataValue");
            }
            View view = View.inflate(context, R.layout.item_add_view, null);
            TextView tv_item_key = view.findViewById(R.id.tv_item_key);
            if (contentWordsColour == null || contentWordsColour.isEmpty()) {
                tv_item_key.setTextColor(Color.parseColor("#000000"));
            } else {
                tv_item_key.setTextColor(Color.parseColor(contentWordsColour));
            }
            if ("" == contentWordsSize || contentWordsSize == null) {
            } else {
                float sizeFloat = Float.parseFloat(contentWordsSize);
                tv_item_key.setTextSize(sizeFloat);
            }
            tv_item_key.setText(dataKeyStr + dataValue);
            //创建LinearLayout.LayoutParams这个属性.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(params1);
            ll_addView.addView(view);
        }
        Log.e("返回数据","我去初始化了");
        Bitmap bitmap = getBitmapFromView(view50);
        return bitmap;
    }

    /**
     * 风格50
     * 内容上的字体  建议代码里做成 "内容-内容" 这种
     *
     * @param context 上下文
     */
    public static View getStyleView50(Context context, JSONObject contentList) {
        // Returns the stored view50, or null before getView50 or after calearView.
        return view50;
    }

    /**
     * 风格60
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static void getView60(Context context, JSONObject object) {
        // Inflates and stores view60 and loads titleLogo into it without checking for the key.
        ViewGroup mRootViewParent = new FrameLayout(context);
        view60 = LayoutInflater.from(context).inflate(R.layout.watermark_style_60, mRootViewParent);
        ImageView iv_logo60 = view60.findViewById(R.id.iv_logo60);
        Glide.with(context)
                .load(object.getString("titleLogo"))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("返回数据", "onException: " + e.toString() + "  model:" + model+" isFirstResource: "+isFirstResource );
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("返回数据", "model:" + model+" isFirstResource: "+isFirstResource);
                        return false;
                    }
                })
                .placeholder(R.drawable.iv_photo_placeholder)
                .into(iv_logo60);

    }

    /**
     * 风格60
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static Bitmap getStyle60(Context context, JSONObject contentList) {
        // Title, opacity and row handling mirror getStyle50; in addition the header gets a
        // tv_top_des line taken from the first type-"2" entry.
        String titleWords = contentList.getString("titleWords");
        String titleWordsColour = contentList.getString("titleWordsColour");
        String titleWordsSize = contentList.getString("titleWordsSize");
        JSONArray array = contentList.getJSONArray("contentList");
        View view60 = Watermark.view60;
        if (view60 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            view60 = LayoutInflater.from(context).inflate(R.layout.watermark_style_60, mRootViewParent);
        }
        LinearLayout ll_addView = view60.findViewById(R.id.ll_addView60);
        ll_addView.removeAllViews();
        // rl_top and rl_top_log both receive alpha backgrounds below: rl_top from #D7000F,
        // rl_top_log white like the rows.
        RelativeLayout rl_top = view60.findViewById(R.id.rl_top);
        RelativeLayout rl_top_log = view60.findViewById(R.id.rl_top_log);
        TextView titleView = view60.findViewById(R.id.v_bg60);
        TextView tv_top_des = view60.findViewById(R.id.tv_top_des);
        titleView.setText(titleWords);
        if (titleWordsColour == null || titleWordsColour.isEmpty()) {
        } else {
            titleView.setTextColor(Color.parseColor(titleWordsColour));
        }
        // The same size goes to the title and to tv_top_des.
        if (titleWordsSize == "" || titleWordsSize == null) {
        } else {
            titleView.setTextSize(Float.parseFloat(titleWordsSize));
            tv_top_des.setTextSize(Float.parseFloat(titleWordsSize));
        }
        RelativeLayout rl_view = view60.findViewById(R.id.rl_view60);
        String pellucidity = contentList.getString("pellucidity");
        if (pellucidity == null || pellucidity.isEmpty()) {
            rl_view.setVisibility(View.VISIBLE);
        } else {
            String whiteColor;
            String rlColor;
            whiteColor = "#" + getApl("FFFFFF", Integer.parseInt(pellucidity));
            // Example at "70": rows and rl_top_log become #CCFFFFFF, rl_top #CCD7000F.
            rlColor = "#" + getApl("D7000F", Integer.parseInt(pellucidity));
            if ("0".equals(pellucidity)) {
                rl_view.setVisibility(View.INVISIBLE);
            } else {
                rl_view.setVisibility(View.VISIBLE);
                ll_addView.setBackgroundColor(Color.parseColor(whiteColor));
                rl_top_log.setBackgroundColor(Color.parseColor(whiteColor));
                rl_top.setBackgroundColor(Color.parseColor(rlColor));
                if (titleWordsColour == null || titleWordsColour.isEmpty()) {
                } else {
                    String titleColor;
                    titleColor = "#" + getApl(titleWordsColour.replace("#", ""), Integer.parseInt(pellucidity));
                    titleView.setTextColor(Color.parseColor(titleColor));
                }
            }
        }
        String contentWordsColour = contentList.getString("contentWordsColour");
        String contentWordsSize = contentList.getString("contentWordsSize");
        // Holds the key of the first type-"2" entry, which becomes the tv_top_des line instead of
        // a row.
        String topDes = "";
        for (int i = 0; i < array.size(); i++) {
            JSONObject contentTitleJson = array.getJSONObject(i);
            String dataKeyStr = "";
            String dataValue = "";
            if (contentTitleJson.containsKey("dataKey")) {
                String dataType;

                if (contentTitleJson.containsKey("dataType")) {
                    dataType = (String) contentTitleJson.get("dataType");
                    // Only the first type-"2" entry goes to the header and is skipped with
                    // continue; later ones become rows without a colon. Example: ("Team", type 2),
                    // ("Site", "B", type 1), ("Note", type 2) give header "Team" and rows "Site：B"
                    // and "Note".
                    if ("2".equals(dataType)) {
                        if (StringUtil.empty(topDes)) {
                            topDes = (String) contentTitleJson.get("dataKey");
                            continue;
                        } else {
                            dataKeyStr = (String) contentTitleJson.get("dataKey");
                        }
                    } else {
                        dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                    }

                } else {
                    dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                }
            }
            if (contentTitleJson.containsKey("dataValue")) {
                dataValue = (String) contentTitleJson.get("dataValue");
            }
            View view = View.inflate(context, R.layout.item_add_view, null);
            TextView tv_item_key = view.findViewById(R.id.tv_item_key);
            if (contentWordsColour == null || contentWordsColour.isEmpty()) {
                tv_item_key.setTextColor(Color.parseColor("#000000"));
            } else {
                tv_item_key.setTextColor(Color.parseColor(contentWordsColour));
            }
            if ("" == contentWordsSize || contentWordsSize == null) {

            } else {
                float sizeFloat = Float.parseFloat(contentWordsSize);
                tv_item_key.setTextSize(sizeFloat);
            }
            tv_item_key.setText(dataKeyStr + dataValue);
            //创建LinearLayout.LayoutParams这个属性.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(params1);
            ll_addView.addView(view);
        }

        // With no type-"2" entry, tv_top_des is cleared, because view60 is reused.
        tv_top_des.setText(topDes);

        Log.e("返回数据","我去初始化了");
        Bitmap bitmap = getBitmapFromView(view60);
        return bitmap;
    }

    /**
     * 风格60
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static View getStyleView60(Context context, JSONObject contentList) {
        // Returns the stored view60, or null before getView60 or after calearView.
        return view60;
    }

    /**
     * 风格70
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static void getView70(Context context, JSONObject object) {
        // Inflates and stores view70; this style starts no logo load.
        ViewGroup mRootViewParent = new FrameLayout(context);
        view70 = LayoutInflater.from(context).inflate(R.layout.watermark_style_70, mRootViewParent);
    }

    /**
     * 风格70
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static Bitmap getStyle70(Context context, JSONObject contentList) {
        // Same flow as getStyle50, but the header alpha colour is built from #D7000F and no logo
        // is involved.
        String titleWords = contentList.getString("titleWords");
        String titleWordsColour = contentList.getString("titleWordsColour");
        String titleWordsSize = contentList.getString("titleWordsSize");
        JSONArray array = contentList.getJSONArray("contentList");
        View view70 = Watermark.view70;
        if (view70 == null) {
            ViewGroup mRootViewParent = new FrameLayout(context);
            view70 = LayoutInflater.from(context).inflate(R.layout.watermark_style_70, mRootViewParent);
        }
        LinearLayout ll_addView = view70.findViewById(R.id.ll_addView70);
        ll_addView.removeAllViews();
        TextView titleView = view70.findViewById(R.id.v_bg70);
        titleView.setText(titleWords);
        if (titleWordsColour == null || titleWordsColour.isEmpty()) {
        } else {
            titleView.setTextColor(Color.parseColor(titleWordsColour));
        }
        if (titleWordsSize == "" || titleWordsSize == null) {
        } else {
            titleView.setTextSize(Float.parseFloat(titleWordsSize));
        }
        RelativeLayout rl_top_bg = view70.findViewById(R.id.rl_top_bg);
        RelativeLayout rl_view = view70.findViewById(R.id.rl_view70);
        String pellucidity = contentList.getString("pellucidity");
        if (pellucidity == null || pellucidity.isEmpty()) {
            rl_view.setVisibility(View.VISIBLE);
        } else {
            String whiteColor;
            String rlColor;
            whiteColor = "#" + getApl("FFFFFF", Integer.parseInt(pellucidity));
            // Example at "80": rows become #E6FFFFFF and the header #E6D7000F.
            rlColor = "#" + getApl("D7000F", Integer.parseInt(pellucidity));
            if ("0".equals(pellucidity)) {
                rl_view.setVisibility(View.INVISIBLE);
            } else {
                rl_view.setVisibility(View.VISIBLE);
                ll_addView.setBackgroundColor(Color.parseColor(whiteColor));
                rl_top_bg.setBackgroundColor(Color.parseColor(rlColor));
                if (titleWordsColour == null || titleWordsColour.isEmpty()) {
                } else {
                    String titleColor;
                    titleColor = "#" + getApl(titleWordsColour.replace("#", ""), Integer.parseInt(pellucidity));
                    titleView.setTextColor(Color.parseColor(titleColor));
                }
            }
        }
        String contentWordsColour = contentList.getString("contentWordsColour");
        String contentWordsSize = contentList.getString("contentWordsSize");
        for (int i = 0; i < array.size(); i++) {
            JSONObject contentTitleJson = array.getJSONObject(i);
            String dataKeyStr = "";
            String dataValue = "";
            if (contentTitleJson.containsKey("dataKey")) {
                String dataType;

                if (contentTitleJson.containsKey("dataType")) {
                    dataType = (String) contentTitleJson.get("dataType");
                    if ("2".equals(dataType)) {
                        dataKeyStr = (String) contentTitleJson.get("dataKey");
                    } else {
                        dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                    }

                } else {
                    dataKeyStr = (String) contentTitleJson.get("dataKey") + "：";
                }
            }
            if (contentTitleJson.containsKey("dataValue")) {
                dataValue = (String) contentTitleJson.get("dataValue");
            }
            View view = View.inflate(context, R.layout.item_add_view, null);
            TextView tv_item_key = view.findViewById(R.id.tv_item_key);
            if (contentWordsColour == null || contentWordsColour.isEmpty()) {
                tv_item_key.setTextColor(Color.parseColor("#000000"));
            } else {
                tv_item_key.setTextColor(Color.parseColor(contentWordsColour));
            }
            if ("" == contentWordsSize || contentWordsSize == null) {

            } else {
                float sizeFloat = Float.parseFloat(contentWordsSize);
                tv_item_key.setTextSize(sizeFloat);
            }
            tv_item_key.setText(dataKeyStr + dataValue);
            //创建LinearLayout.LayoutParams这个属性.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(params1);
            ll_addView.addView(view);
        }

        Log.e("返回数据","我去初始化了");
        Bitmap bitmap = getBitmapFromView(view70);
        return bitmap;
    }

    /**
     * 风格70
     * 内容上的字体 建议代码里做成 "内容-内容" 这种
     */
    public static View getStyleView70(Context context, JSONObject contentList) {
        // Returns the stored view70, or null before getView70 or after calearView.
        Log.e("返回数据","我去初始化了");
        return view70;
    }


    /**
     * Afterwards getStyle1 and getStyle40 to 70 inflate an unstored view per call, getStyle30
     * re-creates and stores view30, and the getStyleView methods return null until a getView
     * method runs again.
     */
    public static void calearView() {
        style1 = null;
        view30 = null;
        view40 = null;
        view50 = null;
        view60 = null;
        view70 = null;
    }


    /**
     * 加载布局
     */
    public static Bitmap getStyle80(Context context) {
        // Renders a fresh, unfilled watermark_style_1 without touching the cache; getStyle90 and
        // getStyle100 do the same.
        ViewGroup mRootViewParent = new FrameLayout(context);
        View styleView = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, mRootViewParent);
        Bitmap bitmap = getBitmapFromView(styleView);
        return bitmap;
    }

    /**
     * 加载布局
     */
    public static Bitmap getStyle90(Context context) {
        ViewGroup mRootViewParent = new FrameLayout(context);
        View styleView = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, mRootViewParent);
        Bitmap bitmap = getBitmapFromView(styleView);
        return bitmap;
    }

    /**
     * 加载布局
     */
    public static Bitmap getStyle100(Context context) {
        ViewGroup mRootViewParent = new FrameLayout(context);
        View styleView = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, mRootViewParent);
        Bitmap bitmap = getBitmapFromView(styleView);

        return bitmap;
    }

    /**
     * Scales width and height by the same factor, with filtering, into a bitmap of the new size.
     * Example: 400x200 at 0.5 gives 200x100.
     */
    public static Bitmap bitmapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }

    /**
     * Renders with no background fill, since the overload draws a colour only when it is greater
     * than -1.
     */
    public static Bitmap getBitmapFromView(View view) {
        return getBitmapFromView(view, -1);
    }

    public static Bitmap getBitmapFromView(View view, int color) {
// 获取要截图的该控件的宽和高
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED lets the view take its natural size, independent of any
        // screen or parent; laying it out at 0,0 then fixes getWidth and getHeight to that size. A
        // view that measures to zero width or height makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        view.measure(widthSpec, heightSpec);

// 将该布局放在屏幕（0，0）坐标点
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
// 生成该控制大小的 Bitmap
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
// 将 Bitmap 装载到画布
        Canvas canvas = new Canvas(returnedBitmap);
        // Only a colour value of 0 or above is drawn, so the default -1 leaves the bitmap
        // transparent wherever the view draws nothing.
        if (color > -1) canvas.drawColor(color);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * 获取水印颜色
     */
    public static String getColor(JSONObject json, String key, String def) {
        // Returns def when the key is absent or StringUtil.empty treats the value as empty; the
        // value itself is not checked as a colour.
        String v = json.getString(key);
        return StringUtil.empty(v) ? def : v;
    }

    /**
     * 创建水印颜色透明度
     */
    public static String getAlphaColor(String color, String pellucidity) {
        // Strips a leading #, drops an existing alpha from an eight-digit colour, then prefixes
        // getApl's alpha. Example: "#80112233" at "50" becomes 112233, then #8C112233.
        String bgColor;
        color = color.replace("#", "");
        if (color.length() == 8) color = color.substring(2);
        // pellucidity must parse as an integer; a value outside getApl's table returns the colour
        // without alpha, which Color.parseColor reads as opaque.
        bgColor = "#" + getApl(color, Integer.parseInt(pellucidity));
        return bgColor;
    }

    /**
     * 创建水印标题透明度
     */
    public static String getTitleAlphaColor(String color, String pellucidity) {
        // Same colour clean-up as getAlphaColor, but the alpha has only three levels.
        color = color.replace("#", "");
        if (color.length() == 8) color = color.substring(2);
        String alphaHex;
        try {
            float pellucidityValueF = Float.parseFloat(pellucidity);
            float alphaF;
            // Examples: "0" gives round(76.5) = 77, hex 4D; "100" gives FF; any other number, such
            // as "90", gives round(127.5) = 128, hex 80.
            if (pellucidityValueF == 0) {
                alphaF = 76.5f; // 透明度 30%
            } else if (pellucidityValueF == 100) {
                alphaF = 255f; // 透明度 100%
            } else {
                alphaF = 127.5f; // 其他情况透明度 50%
            }

            int alpha = Math.round(alphaF);
            // %02X yields two uppercase hex digits here, since alpha is 77, 128 or 255.
            alphaHex = String.format("%02X", alpha);

        } catch (Exception e) {
            // A non-numeric or null pellucidity falls back to FF.
            alphaHex = "FF";
        }

        return "#" + alphaHex + color;
    }


    /**
     * Prefixes the hex colour, given without #, with the two-digit alpha for power; callers add
     * the #. Example: getApl("FFFFFF", 90) gives "F2FFFFFF". A power missing from the cases, such
     * as 85 or 150, returns the colour unchanged.
     */
    public static String getApl(String color, int power) {
        switch (power) {
            case 100:
                color = "FF" + color;
                break;
            case 90:
                color = "F2" + color;
                break;
            case 80:
                color = "E6" + color;
                break;
            case 70:
                color = "CC" + color;
                break;
            case 60:
                color = "B3" + color;
                break;
            case 50:
                color = "8C" + color;
                break;
            case 40:
                color = "80" + color;
                break;
            case 30:
                color = "66" + color;
                break;
            case 20:
                color = "26" + color;
                break;
            case 10:
                color = "1A" + color;
                break;
            case 5:
                color = "0D" + color;
                break;
            case 0:
                color = "00" + color;
                break;
        }
        return color;
    }

    /**
     * Same shape as getApl with a different prefix table; unmatched powers, such as 5, return the
     * colour unchanged. Example: getApl1("000000", 50) gives "7F000000".
     */
    public static String getApl1(String color, int power) {
        switch (power) {
            case 100:
                color = "99" + color;
                break;
            case 90:
                color = "19" + color;
                break;
            case 80:
                color = "33" + color;
                break;
            case 70:
                color = "4C" + color;
                break;
            case 60:
                color = "66" + color;
                break;
            case 50:
                color = "7F" + color;
                break;
            case 40:
                color = "99" + color;
                break;
            case 30:
                color = "B2" + color;
                break;
            case 20:
                color = "CC" + color;
                break;
            case 10:
                color = "E5" + color;
                break;
            case 0:
                color = "FF" + color;
                break;
        }
        return color;
    }

}
