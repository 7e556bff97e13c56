/*
 * Fetches an image over HTTP, sending an optional If-None-Match ETag, decodes it into a Bitmap and
 * reports the outcome through LoadCallback; separately converts a Bitmap into I420 YUV bytes. A
 * static AtomicBoolean lets only one loadBitmap run at a time across all callers. The YUV path
 * runs toYuv, which trims the bitmap to even dimensions and reads its pixels, then fillYuv, which
 * fills the packed buffer and the three separate planes in one pass.
 */
package com.pellalio.vcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapLoader {
    private static AtomicBoolean loading=new AtomicBoolean(false);

    /**
     * Runs synchronously on the calling thread, connect and decode included, so it must be called
     * off the main thread. At most one of onLoaded, onNotModified or onError fires; a reply other
     * than 200 or 304, or a body that fails to decode, only logs.
     */
    public static void loadBitmap(String imgUrl,String eTag,LoadCallback callback){
        // compareAndSet checks and claims the flag in one atomic step, so two threads cannot both
        // pass; a call made while another is in flight returns without any callback.
        if (!loading.compareAndSet(false,true)){
            Logger.d("loadBmpFromUrl[上一个请求未返回，本次取消]==="+imgUrl+" "+"eTag:"+eTag);

            return;
        }
        Logger.d("loadBmpFromUrl==="+imgUrl+" "+"eTag:"+eTag);

        loading.set(true);

        HttpURLConnection connection=null;
        InputStream is = null;

        Bitmap bitmap=null;
        int responseCode=0;

        long startTime=System.currentTimeMillis();

        try {
            connection=(HttpURLConnection)(new URL(imgUrl).openConnection());

            if(eTag!=null&&!eTag.isEmpty()){
                connection.setRequestProperty("If-None-Match",eTag);
            }

            connection.setDoInput(true);
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();

            // Returning here still runs the finally block, so the flag is cleared and the
            // connection closed.
            if (connection.getResponseCode()==304){//返回304代表这个网络文件没有被修改过，用返回的eTag值可以继续使用本地图片
                Logger.d("loadBmpFromUrl===304");

                callback.onNotModified();
                return;
            }

            // Replaces the caller's ETag with the server's; it is null when that header is absent.
            eTag=connection.getHeaderField("ETag");

            String imgDate=connection.getHeaderField("img-ts");
            String imgAngle=connection.getHeaderField("img-angle");
            long imgTs=0;
            int imgAng=0;
            // Both headers are parsed in one try, so if img-ts is missing or not numeric,
            // img-angle is skipped and both stay 0.
            try{
                imgTs=Integer.parseInt(imgDate);
                imgAng=Integer.parseInt(imgAngle);
            }catch (Exception exception){
                exception.printStackTrace();
            }

            responseCode=connection.getResponseCode();
            if (responseCode==HttpURLConnection.HTTP_OK){//返回200
                is=connection.getInputStream();

                bitmap=BitmapFactory.decodeStream(is);
            }
            if (bitmap!=null){
                // The elapsed time counts from before the connection was opened; getContentLength
                // gives -1 when the length is unknown.
                callback.onLoaded(responseCode,bitmap,eTag,(int)(imgTs),imgAng,connection.getContentLength(), (int)(System.currentTimeMillis()-startTime));
            }else {
                Logger.d("loadBmpFromUrl===bitmap is null");
            }
        } catch (IOException e) {
            e.printStackTrace();

            callback.onError(e);
        }finally {
            loading.set(false);

            if (connection!=null)connection.disconnect();

            if(is!=null)try{
                is.close();
            }catch(IOException e){e.printStackTrace();}
        }
    }

    // 生成的 YUV 数据结构
    public static class YuvFrame {
        /**
         * Holds the Y, U and V planes back to back; the three plane arrays hold the same bytes.
         */
        public byte[] yuv;   // I420 格式数据
        public int width;    // 帧宽度
        public int height;   // 帧高度
        public byte[] yPlane;// Y 平面数据
        public byte[] uPlane;// U 平面数据
        public byte[] vPlane;// V 平面数据
    }

    /**
     * Bitmap 转换为 I420 YUV 数据及分离的平面
     * @param bitmap 输入 Bitmap
     * @return YuvFrame 包含 YUV 数据及分离平面
     */
    public static YuvFrame toYuv(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("Bitmap is null or recycled");
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 宽高必须为偶数
        if (width % 2 != 0) width--;
        if (height % 2 != 0) height--;

        // Odd sizes are trimmed by one, so a 641x481 bitmap yields 640x480 and getPixels copies
        // only its top-left region, dropping the last column and row.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        // 初始化 YUV 帧
        YuvFrame out = new YuvFrame();
        out.width = width;
        out.height = height;
        // A full-size Y plane plus two quarter-size chroma planes: 640x480 gives 307200 + 2 x
        // 76800 = 460800 bytes.
        out.yuv = new byte[(width * height * 3) / 2];

        fillYuv(out, argb, width, height);

        return out;
    }

    /**
     * Even width and height make each 2x2 block give exactly one U and one V sample, so uvSize is
     * filled exactly.
     */
    private static void fillYuv(YuvFrame out, int[] argb, int width, int height) {
        int yIndex = 0;
        int uIndex = 0;
        int vIndex = 0;
        int ySize = width * height;
        int uvSize = ySize / 4;

        // 分配各平面缓冲区
        out.yPlane = new byte[ySize];
        out.uPlane = new byte[uvSize];
        out.vPlane = new byte[uvSize];

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];

                // Alpha is ignored; only the RGB channels feed the conversion.
                int R = (pixel >> 16) & 0xFF;
                int G = (pixel >> 8) & 0xFF;
                // The integer formulas below give limited-range values: white gives Y =
                // ((220*255+128)>>8)+16 = 235 and U = V = 128, and black gives Y = 16. In the Y
                // write, the left index is taken before yIndex++ takes effect, so yuv[yIndex - 1]
                // is the same position as in yPlane.
                int B = pixel & 0xFF;

                // Y
                int y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                // U
                int u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                // V
                int v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Y 平面
                out.yPlane[yIndex++] = out.yuv[yIndex - 1] = (byte) clamp(y, 0, 255);

                // UV 平面（4:1 采样）
                if ((j % 2 == 0) && (i % 2 == 0) && uIndex < uvSize) {
                    // Chroma comes from the top-left pixel of each 2x2 block, not an average; U
                    // starts right after the Y plane in yuv and V follows U.
                    out.uPlane[uIndex] = out.yuv[ySize + uIndex] = (byte) clamp(u, 0, 255);
                    out.vPlane[vIndex] = out.yuv[ySize + uvSize + vIndex] = (byte) clamp(v, 0, 255);
                    uIndex++;
                    vIndex++;
                }
            }
        }
    }

    /**
     * Keeps each value within one byte before the cast, e.g. clamp(300, 0, 255) = 255.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * imgTs and imgAngle carry the parsed img-ts and img-angle headers, or 0; costMills is the
     * duration of the whole request in milliseconds.
     */
    public interface LoadCallback {
        void onLoaded(int responseCode, Bitmap bitmap, String etag, int imgTs, int imgAngle,int contentLength,int costMills);
        void onNotModified();
        void onError(IOException e);
    }

}
