/*
 * Turns an android.view.Gravity flag into a placement of one bitmap inside a larger area.
 * getHorizontal and getVertical reduce the flag to one horizontal value (LEFT, RIGHT or
 * CENTER_HORIZONTAL) and one vertical value (TOP, BOTTOM or CENTER_VERTICAL), and both placement
 * methods branch only on those results. getVerData gives four corners in a -1..1 space spanning
 * the whole area, while getPicWaterData gives a top-left pixel offset for drawing onto another
 * bitmap.
 */
package com.hikvision.mylibrary.camera.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;

public class GravityUtils {
    /**
     * Keeps the low four bits, the horizontal part of a Gravity value, and returns 1
     * (CENTER_HORIZONTAL), 5 (RIGHT) or 3 (LEFT); any other pattern falls back to 3, so
     * Gravity.BOTTOM (80) masks to 0 and yields LEFT.
     */
    public static int getHorizontal(int gravity) {
        int horizontal = gravity & 0x0f;
        switch (horizontal) {
            case 1:
                horizontal = 1;
                break;
            case 2:
            case 4:
            default:
                horizontal = 3;
                break;
            case 3:
                horizontal = 3;
                break;
            case 5:
                horizontal = 5;
        }

        return horizontal;
    }

    /**
     * Keeps bits 4 to 7, the vertical part, and returns 16 (CENTER_VERTICAL), 48 (TOP) or 80
     * (BOTTOM); anything else, such as 0, becomes TOP.
     */
    public static int getVertical(int gravity) {
        int vertical = gravity & 0xf0;
        switch (vertical) {
            case 16:
                vertical = 16;
                break;
            case 48:
                vertical = 48;
                break;
            case 80:
                vertical = 80;
                break;
            default:
                vertical = 48;
        }

        return vertical;
    }

    /**
     * 根据gravity计算四个顶点坐标，顺序为左下、右下、左上、右上
     */
    public static float[] getVerData(Bitmap mBitmap, int gravity,  float totalWidth, float totalHeight,int marginBottom){
        int vertical = getVertical(gravity);
        int horizontal = getHorizontal(gravity);

        Log.i("返回数据","width=="+totalWidth+"  height=="+totalHeight);
        Log.i("返回数据","marginBottom=="+marginBottom);
        Log.i("返回数据",String.valueOf(vertical));
        Log.i("返回数据",String.valueOf(horizontal));


        float lbx=-1f;
        float lby=-1f;
        float rbx=1f;
        float rby=-1f;
        float ltx=-1f;
        float lty=1f;
        float rtx=1f;
        float rty=1f;

        // Worked example, a 100x50 bitmap in a 1000x500 area: top2 = 0.1 and bottom2 = -0.1 bound
        // a centered band of 50 px; top3 = -(500-95)/500 = -0.81, so a bottom band runs from -1 to
        // -0.81, 0.19 of the 2-unit range or 47.5 px; bottom1 = 0.81 mirrors it for a top band.
        // The width values follow the same scheme.
        float top2 =  (float)mBitmap.getHeight()/totalHeight;
        float top3 = -(totalHeight-(float)(mBitmap.getHeight()*1.9))/totalHeight;
        float bottom1 = (totalHeight-(float)(mBitmap.getHeight()*1.9))/totalHeight;
        float bottom2 = -(float)mBitmap.getHeight()/totalHeight;
        float bottom3=-1f;
        float right1= -(totalWidth-(float)(mBitmap.getWidth()*1.9))/totalWidth ;
        float right2 = (float)mBitmap.getWidth()/totalWidth;
        float right3=1f;
        float left1=-1f;
        float left2=-(float)mBitmap.getWidth()/totalWidth;
        // The right-aligned band ends at 1 and mirrors right1, so it keeps the bitmap width.
        float left3 = (totalWidth-(float)(mBitmap.getWidth()*1.9))/totalWidth;
        Log.i("返回数据","top2="+top2+ "top3="+top3+"bottom1="+bottom1+"bottom2="+bottom2+"bottom3="+bottom3+
                "right1="+right1+"right2="+right2+"right3="+right3+"left1="+left1+"left2="+left2+"left3="+left3);


//        获取左边顶点
        if(horizontal==-1||horizontal==Gravity.LEFT){
            ltx=left1;
            lbx=left1;
        }else if(horizontal==Gravity.RIGHT){
            ltx=left3;
            lbx=left3;
        }else{
            ltx=left2;
            lbx=left2;
        }

//        获取顶部纵坐标
        if(vertical==-1||vertical==Gravity.BOTTOM){
            lty=top3;
            rty=top3;
        }else if(vertical==Gravity.TOP){
            lty=1f;
            rty=1f;
        }else{
            lty=top2;
            rty=top2;
        }

//        获取底部纵坐标
        if(vertical==-1||vertical==Gravity.BOTTOM){
            lby=bottom3;
            rby=bottom3;
        }else if(vertical==Gravity.TOP){
            lby=bottom1;
            rby=bottom1;
        }else{
            lby=bottom2;
            rby=bottom2;
        }

//        获取右边顶点
        if(horizontal==-1||horizontal==Gravity.RIGHT){
            rtx=right3;
            rbx=right3;
        }else if(horizontal==Gravity.LEFT){
            rtx=right1;
            rbx=right1;
        }else{
            rtx=right2;
            rbx=right2;
        }

        // x, y, z triples with z fixed at 0, ordered left-bottom, right-bottom, left-top,
        // right-top.
        float[] verCoord={
                lbx, lby, 0,
                rbx, rby, 0,
                ltx, lty, 0,
                rtx, rty, 0
        };
        Log.i("返回数据","lbx="+lbx+"lby="+lby+"  rbx="+rbx+"rby="+rby+"  ltx="+ltx+"lty="+lty+"  rtx="+rtx+"rty="+rty);
        return verCoord;
    }

    /**
     * Offset {x, y} of the top-left corner at which bitmap is drawn on imitateImage, without
     * scaling; the first argument is the larger image.
     */
    public static float[] getPicWaterData(Bitmap imitateImage, Bitmap bitmap, int marginBottom,int gravity) {
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        float top = 0F;
        int horizontal= getHorizontal(gravity);
        float areaSurface_x;
        if (horizontal == Gravity.LEFT) {
            areaSurface_x = 0.0F;

        }else if(horizontal == Gravity.RIGHT){
            areaSurface_x = 1.0F * (imitateImage.getWidth() - mBitmapWidth);
        }else{
            areaSurface_x = 1.0F * (imitateImage.getWidth() - mBitmapWidth) / 2.0F;
        }



        // Example for a 1000x800 image, a 200x100 mark and marginBottom 20: BOTTOM gives y =
        // 800-100-20 = 680, centering gives y = 350 and x = 400. Only BOTTOM uses marginBottom,
        // and a mark larger than the image gives negative offsets.
        int vertical = getVertical(gravity);
        float areaSurface_y;
        switch (vertical) {
            case Gravity.TOP:
                areaSurface_y = top;
                break;
            case Gravity.BOTTOM:
                areaSurface_y = 1.0F * (imitateImage.getHeight() - mBitmapHeight - marginBottom);
                break;
            default:
                areaSurface_y = 1.0F * (imitateImage.getHeight() - mBitmapHeight) / 2.0F;
                break;
        }

        float[] areaSurface=new float[]{
                areaSurface_x,areaSurface_y
        };
        return areaSurface;
    }
}
