/*
 * Static Android helpers for screen and device traits, app metadata, the soft keyboard, image
 * files, network and task state, and OS detection. They take a Context or read EzmSDK's context,
 * and none keeps state. The image helpers chain together: getCompatUri copies a content Uri into a
 * cache file with copyUriToFile and reads its EXIF angle with readPictureDegree. When the image is
 * rotated, it turns it with rotateBitmap and rewrites the file through saveBitmapToFile, which
 * first shrinks it with compressBitmapToSize. Failures are mostly caught and turned into defaults
 * such as an empty string, null, 0 or the input Uri.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.ys7.ezm.application.EzmSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class SystemUtils2 {

    /**
     * 屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 是否大屏
     *
     * @return 是/否
     */
    public static boolean isLargeScreen(Context context) {
        // screenLayout packs several fields, and the mask keeps only the size class. Size
        // constants rise from small to extra large, so >= LARGE also counts extra-large screens.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * 判断设备是否不支持SIM卡功能
     *
     * @return 是/否
     */
    public static boolean hasNoTelephony(Context context) {
        // A device without the telephony feature reports true, and the log notes the missing SIM
        // support.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Logger.i("设备不支持SIM卡功能");
            return true;
        }
        return false;
    }

    public static int getDeviceTypeCode() {
        Boolean isNoTelephony = hasNoTelephony(EzmSDK.getContext());
        Boolean isLargeScreen = isLargeScreen(EzmSDK.getContext());
        // Only a large screen with no telephony gives 22. Every other combination, including a
        // large screen with telephony, gives 2.
        if (isLargeScreen && isNoTelephony) {
            return 22;
        } else {
            return 2;
        }
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns an empty string when the package lookup fails. The manifest's versionName itself
        // may also be null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the label is given as a plain string rather than a resource.
            // getString then throws, and the catch turns that into an empty string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取应用版本号码
     *
     * @return 应用版本号码
     */
    public static String getAppVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Returns versionCode as a decimal string, or null on failure, unlike
            // getAppVersionName, which falls back to an empty string.
            String versionCode = info.versionCode + "";
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取uri所在的图片
     *
     * @param uri     图片对应的Uri
     * @return 获取的图片
     */
    public static Bitmap readBitmapFromUri(ContentResolver resolver, Uri uri) {
        Bitmap bitmap = null;
        // A null Uri and an IOException both give null, so callers must check the result.
        if (uri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * 保存bitmap到文件
     *
     * @param target 保存位置
     * @param bitmap 保存的图片
     * @return 是否成功
     */
    public static boolean saveBitmapToFile(File target, Bitmap bitmap) {
        OutputStream os = null;
        boolean b = false;
        try {
            // The bitmap is first re-encoded to about 200 KB, then written at quality 100, so the
            // file on disk can exceed that limit.
            bitmap = compressBitmapToSize(bitmap, 200);
            // mkdirs also returns false when the folders already exist, so this log does not stop
            // the write.
            if (!target.getParentFile().mkdirs()) {
                Log.d("saveBitmapToFile", "mkdirs fail");
            }
            if (!target.exists() || !target.isFile()) {
                if (!target.createNewFile()) {
                    Log.d("saveBitmapToFile", "createNewFile fail");
                }
            }
            os = new FileOutputStream(target);
            // b takes compress's result and stays false if any file step throws an IOException.
            // The finally block flushes and closes the stream either way.
            b = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Log.e("saveBitmapToFile", e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    Log.e("saveBitmapToFile", e.getMessage());
                }
            }
        }
        return b;
    }

    public static Bitmap compressBitmapToSize(Bitmap image, long limitKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Compress while output size is larger than limitKb
        while (baos.toByteArray().length / 1024 > limitKb && options > 10) {
            options -= 20;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap is decoded from the final JPEG bytes, so it carries that
        // compression's loss rather than being the original image.
        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);

        return bitmap;
    }


    public static Uri getCompatUri(Uri uri) {
        try {
            // The file name in the external cache is fixed, so each call overwrites the copy from
            // the previous one.
            File file = new File(EzmSDK.getContext().getExternalCacheDir(), "compatUri.jpg");

            boolean res = copyUriToFile(uri, file);
            if (res) {
                ContentResolver contentResolver = EzmSDK.getContext().getContentResolver();
                // The FileProvider authority is the package name plus ".fileprovider", which must
                // match a provider the app declares.
                Uri newUri = FileProvider.getUriForFile(EzmSDK.getContext(), EzmSDK.getContext().getPackageName() + ".fileprovider", file);
                Bitmap bitmap;
                try (InputStream is = contentResolver.openInputStream(newUri)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
                // The angle is read from the copied file, and when it is non-zero the rotated
                // pixels are saved back over that file. Bitmap.compress writes no EXIF
                // orientation, so the new file is upright without a tag.
                int degree = readPictureDegree(file.getAbsolutePath());
                if(degree!=0){
                    bitmap = rotateBitmap(degree, bitmap);
                    saveBitmapToFile(file, bitmap);
                }
                // newUri points at the same file, so any rotation saved above is what readers of
                // this Uri see.
                return newUri;
            }
        } catch (Exception e) {
            // fall back to the original uri
        }
        // Reached when the copy fails or anything in the block throws, and the caller then gets
        // its own Uri back.
        return uri;
    }

    /**
     * Returns false for a null source, a stream that cannot be opened, or an IOException. Any
     * existing target is deleted first, so on success the target is a fresh copy.
     */
    private static boolean copyUriToFile(Uri soruce, File target) {
        if (soruce == null) {
            return false;
        }
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            ContentResolver contentResolver = EzmSDK.getContext().getContentResolver();
            in = contentResolver.openInputStream(soruce);
            if (in == null) {
                return false;
            }
            if (target.exists()) { //存在先删除，避免复写出现怪事
                target.delete();
            }
            target.createNewFile();
            // Before Android R the whole stream is read into memory in 10 KB chunks and written in
            // one go. An empty source leaves the empty file created above and still returns true.
            // From R on, FileUtils.copy streams the data directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] bytes = new byte[10240];
                while ((len = in.read(bytes)) != -1) {
                    bos.write(bytes, 0, len);
                }
                bos.close();
                byte[] targetBytes = bos.toByteArray();
                if (targetBytes.length > 0) {
                    fos = new FileOutputStream(target);
                    fos.write(targetBytes);
                }
            } else {
                fos = new FileOutputStream(target);
                FileUtils.copy(in, fos);
            }
            if (fos != null) {
                fos.close();
            }
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes both streams again in case an exception skipped the closes above. Closing
            // these streams a second time has no effect.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    public static int getNetworkType(Context context) {
        // Returns 0 when there is no active network or the active network has no VPN transport,
        // and 1 when it has VPN transport. No other values are returned.
        int netType = 0;
        ConnectivityManager connectivityManager  =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork  = connectivityManager.getActiveNetwork();
        if (activeNetwork  == null) {
            netType = 0;
        }else{
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork );
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                netType = 1;
        }
        return netType;
    }




    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.d("readPictureDegree===orientation==="+orientation);
            // Only the three plain rotations map to an angle. Normal, mirrored and transposed
            // orientations, a missing tag and an unreadable file all give 0.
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
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d("readPictureDegree==="+degree);
        return degree;
    }

    /**
     * 旋转照片
     * @param angle 旋转角度
     * @param bitmap 需要旋转的照片
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //rotate image
        Matrix matrix = new Matrix();
        // The rotation is about the origin, and createBitmap with this matrix places the result in
        // new bounds. So 90 and 270 swap width and height, and filtering smooths the resampled
        // pixels.
        matrix.postRotate(angle);

        //create a new image
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 根据类名把Activity带到前台
     * @param context Context
     * @param className className
     */
    public static void bringActivityToFront(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 tasks are checked, matching the top or base activity by exact class name. The
        // first match is moved to the front together with the home screen, and no match does
        // nothing. Newer Android versions return only the caller's own tasks here.
        List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo task : recentTasks) {
            if (task.topActivity.getClassName().equals(className) || task.baseActivity.getClassName().equals(className)) {
                Logger.d("moveTaskToFront==="+task.id);
                am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }


    public static boolean isHarmonyOs() {
        try {
            // Uses reflection against a vendor build class, and the brand is compared ignoring
            // case. If the class or method is absent, or the brand is null, the Throwable is
            // swallowed and the result is false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }


    public static String getHarmonyVersion() {
        // Returns an empty string when the property is unset or cannot be read.
        return getSystemProperty("hw_sc.build.platform.version", "");
    }


    /**
     * Calls the hidden SystemProperties.get(String) by reflection. An empty value or any failure
     * returns defaultVal; otherwise the read value is returned.
     */
    private static String getSystemProperty(String propName, String defaultVal) {
        String value = "";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", new Class[]{String.class});
            value = (String) method.invoke(spClz, new Object[]{propName});
            if (TextUtils.isEmpty(value)) {
                return defaultVal;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultVal;
        }
        return value;
    }

}
