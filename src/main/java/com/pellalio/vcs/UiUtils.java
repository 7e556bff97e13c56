/*
 * Small static helpers for dp-to-pixel conversion, screen width, showing and hiding the soft
 * keyboard, and coloring every match of a search string.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28. A null
     * context returns dp truncated, as if the density were 1.
     */
    public static int dpToPx(Context context,float dp) {
        if (context==null) return (int)dp;
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    // 启动键盘
    public static void showSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view takes focus first so the keyboard has an input target.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
    // 隐藏键盘
    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // 设置文本某部分颜色
    public static SpannableString highlightText(int color, String text, String highlightText) {
        // Empty input returns an empty SpannableString, not the original text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlightText)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        // Matching ignores case because both strings are lowercased; spans go at the match offsets
        // in the original text.
        String lowerCaseText = text.toLowerCase();
        String lowerCaseHighlightText = highlightText.toLowerCase();

        lowerCaseHighlightText = Pattern.quote(lowerCaseHighlightText);  // 转义正则表达式中的特殊字符
        Pattern pattern = Pattern.compile(lowerCaseHighlightText.length() == 1 ? "[" + lowerCaseHighlightText + "]" : lowerCaseHighlightText);
        Matcher matcher = pattern.matcher(lowerCaseText);

        // Each non-overlapping match gets its own span, e.g. "ab" in "AbxaB" colors ranges 0-2 and
        // 3-5.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
