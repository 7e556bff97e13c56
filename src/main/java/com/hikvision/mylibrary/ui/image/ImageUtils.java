/*
 * A single shared instance that loads a path into an ImageView with Glide, showing placeholder
 * while loading and error if loading fails.
 */
package com.hikvision.mylibrary.ui.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtils {
    private static final ImageUtils INSTANCE = new ImageUtils();

    public static ImageUtils get() {
        return INSTANCE;
    }

    /**
     * 加载视频首帧
     */
    public void loadVideo(Context context, String path, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(path).placeholder(placeholder).error(error).into(imageView);
    }
}
