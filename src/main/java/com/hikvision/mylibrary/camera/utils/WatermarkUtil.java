/*
 * Photo helpers for decoding, scaling, rotating and EXIF orientation, plus two ways to stamp a
 * watermark. createWaterMaskImage tiles a scaled mark across a tilted grid over a background and
 * returns the result. The addWatermark overloads decode a file and pass it through saveBitmapFile
 * to saveImageToGallery, which draws the mark once at the bottom-left of a mutable copy, writes a
 * JPEG under the app's external files directory, registers it with MediaStore, hands the path to
 * the static CameraActivity and CameraTwoActivity instances when present, and asks the media
 * scanner to index it.
 */
package com.hikvision.mylibrary.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;

import com.hikvision.mylibrary.camera.activity.CameraActivity;
import com.hikvision.mylibrary.camera.activity.CameraTwoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 添加水印工具类.
 */
public class WatermarkUtil {

    /**
     * Returns a new ARGB_8888 bitmap the size of backgroundBitmap. The mark is scaled to a quarter
     * of the background width, with its height scaled by the same ratio rounded to two decimals: a
     * 1200 px background and a 600x200 mark give 300 x (200 * 0.50) = 300x100.
     */
    public static Bitmap createWaterMaskImage(Context context, Bitmap backgroundBitmap,
                                               Bitmap waterMaskImage) {
        //宽和高
        int bWidth = backgroundBitmap.getWidth();
        int bHeight = backgroundBitmap.getHeight();
        int wWidth = waterMaskImage.getWidth();
        int wHeight = waterMaskImage.getHeight();
        //根据背景图片的大小,调整水印图片大小(缩放水印图片并保持原有比例)
        wWidth = bWidth / 4;
        wHeight = (int) (wHeight
                * div(wWidth, waterMaskImage.getWidth(), 2));
        waterMaskImage = imageScale(waterMaskImage, wWidth, wHeight);
        //创建背景图片一样大小的空图片(ARGB_8888：4 字节/像素)
        Bitmap newBitmap = Bitmap
                .createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);//创建一个画布对象
        //把背景图片画到创建的新图上
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        //底层图片旋转的 角度
        canvas.rotate(-30);
        //根据背景图片的大小,决定循环绘制的行数和列数
        //绘制水印
        for (int positionY = -bHeight; positionY <= bHeight + 500;
             positionY +=
                     dip2px(context, bHeight / 15)) {
            // Rows step by dip2px(bHeight / 15), using integer division, and columns by dip2px of
            // three quarters of the scaled mark width, so tiles overlap at density 1 and spread
            // apart on denser screens. Both ranges start at minus the full size and run 500 past
            // it, so the grid, drawn after the canvas was rotated by -30 degrees, still reaches
            // the corners; tiles off the bitmap are clipped.
            for (float positionX = -bWidth; positionX < bWidth + 500; positionX +=
                    (float) dip2px(context, (wWidth * 3) / 4)) {
                canvas.drawBitmap(waterMaskImage, positionX, positionY, null);
            }
        }
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Returns the drawable's own bitmap for a BitmapDrawable that has one, renders a
     * NinePatchDrawable at its intrinsic size, and returns null for any other drawable. -1 is
     * PixelFormat.OPAQUE, so an opaque nine-patch gets RGB_565 without alpha.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap1 = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), drawable.getOpacity() !=
                            -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap1);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap1;
        }
        return bitmap;
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to nearest: 10.4 dp at density 2
     * is 20.8 + 0.5 = 21.3, giving 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 精确除法，按指定小数位四舍五入；scale小于0时返回0
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            return 0;
        } else {
            // Building each BigDecimal from Double.toString uses the short decimal form of the
            // double instead of its exact binary value; the quotient is rounded half-up, so div(2,
            // 3, 2) = 0.67. A v2 of 0 makes divide throw ArithmeticException.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * Width and height scale independently to exactly dst_w x dst_h with filtering, so the aspect
     * ratio is kept only when the caller passes proportional sizes.
     */
    public static Bitmap imageScale(Bitmap bitmap,
                                    int dst_w, int dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = ((float) dst_w) / src_w;
        float scale_h = ((float) dst_h) / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix,
                true);
        return dstbmp;
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded, which both
     * addWatermark overloads check.
     */
    public static Bitmap file2Bitmap(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap;
    }

    public static void saveBitmapFile(Context context, Bitmap bitmap,
                                      String path, Bitmap waterMark,
                                      int marginBottom) {
        // Every exception from the save is caught and only printed, so callers get no signal of
        // failure.
        try {
            Log.i("返回数据", "我来了");
            saveImageToGallery(context, bitmap, waterMark, marginBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns bm unchanged when degree is 0 or bm is null; otherwise returns a rotated copy and
     * recycles bm, so callers must use only the returned bitmap afterwards.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null; // 根据旋转角度，生成旋转矩阵
        if (degree == 0 || null == bm) {
            returnBm = bm;
        } else {
            Matrix m = new Matrix();
            m.postRotate(degree); // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // With a null bm both references are null, so the check stops at bm != returnBm before
        // dereferencing bm.
        if (bm != returnBm && !bm.isRecycled()) {
            bm.recycle();
        }
        return returnBm;
    }

    public static void saveImageToGallery(Context context, Bitmap bmp,
                                          Bitmap waterMark, int marginBottom) {
        // When external storage is not mounted, nothing is written, no path is set and only a log
        // line is emitted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i("返回数据", "请至权限中心打开应用权限");
        } else {
            File dirFile = new File(context.getExternalFilesDir(null), "BarcodeBitmap");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dirFile, fileName);
            // 水印画在图片底部，距底边marginBottom
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            // Gravity.BOTTOM has no horizontal bits, so getHorizontal falls back to LEFT: x = 0
            // and y = image height - mark height - marginBottom, e.g. 1080 - 120 - 40 = 920.
            float[] point = GravityUtils.getPicWaterData(bmp, waterMark, marginBottom, Gravity.BOTTOM);
            new Canvas(bmp).drawBitmap(waterMark, point[0], point[1], null);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs only when the write above succeeded; insertImage adds a separate gallery entry
            // from the file.
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The saved path goes to whichever static activity instance is non-null, possibly
            // both.
            if (CameraActivity.mCameraActivity != null) {
                CameraActivity.mCameraActivity.fileOutPath = file.getAbsolutePath();
            }
            if (CameraTwoActivity.mCameraTwoActivity != null) {
                CameraTwoActivity.mCameraTwoActivity.fileOutPath = file.getAbsolutePath();
            }
            Log.i("返回数据", "file.getAbsolutePath()==" + file.getAbsolutePath());
            // 通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Rewrites the EXIF orientation tag to normal in the file itself; on an I/O failure it prints
     * the error and the file keeps its old tag.
     */
    public static void setPictureDegreeZero(String path) {
        try { // 取得Exif资讯
            ExifInterface exifInterface = new ExifInterface(path); // 修改图片的旋转角度
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            // 取得Exif资讯
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as 1 (ORIENTATION_NORMAL). Only the three pure rotations map to
            // degrees; mirrored and transposed orientations, like an unreadable file, leave 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按指定角度旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) { //旋转图片 动作
        // Unlike rotateBitmapByDegree, this neither recycles the source nor treats angle 0
        // separately; at 90 or 270 the width and height are swapped.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle); //创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 添加图片水印
     *
     * @param filePath 图片路径
     */

    public static void addWatermark(String filePath, Context context,
                                    Bitmap bitmaboffs, int marginBottom) {
        // The watermarked image goes to a new file, and filePath is only read. Recycling here is
        // allowed because saveImageToGallery drew on its own copy.
        Bitmap bitmap = file2Bitmap(filePath);
        if (bitmap == null) {
            return;
        }
        saveBitmapFile(context, bitmap, filePath, bitmaboffs, marginBottom);
        bitmap.recycle();
    }

    public static void addWatermark(String filePath, Bitmap bitmap,
                                    Context context, Bitmap bitmaboffs, int marginBottom) {
        // Decodes from filePath and saves exactly as the other overload does.
        Bitmap fileBitmap = file2Bitmap(filePath);
        if (fileBitmap == null) {
            return;
        }
        saveBitmapFile(context, fileBitmap, filePath, bitmaboffs, marginBottom);
        fileBitmap.recycle();
    }

}
