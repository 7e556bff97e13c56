/*
 * Static helpers for 4x4 column-major OpenGL matrices used to draw a video frame into a view. They
 * give an identity matrix, a projection-times-camera matrix that fits frame to view by mode, a
 * z-axis rotation and a mirror scale; rotate and flip change the given matrix in place.
 */
package com.norbeza.android;

import android.opengl.Matrix;

public abstract class TrackingHook {
    /**
     * 生成单位矩阵
     *
     * @return 单位矩阵
     */
    public static float[] identity() {
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };
    }

    /**
     * 设置正交投影矩阵
     *
     * @param renderScale 输出矩阵
     * @param outMode     渲染模式
     * @param videoW      视频宽度
     * @param videoH      视频高度
     * @param viewW       视图宽度
     * @param viewH       视图高度
     */
    public static void fitMatrix(float[] renderScale, int outMode, int videoW, int videoH, int viewW, int viewH) {
        // Non-positive sizes leave renderScale untouched and keep the ratios below from dividing
        // by zero.
        if (videoH <= 0 || videoW <= 0 || viewW <= 0 || viewH <= 0) return;

        float[] modelProj = new float[16];  // 投影矩阵
        float[] viewWindow = new float[16];  // 视图矩阵

        // Mode 0 stretches the frame to the whole view; no case below matches it, so this
        // projection is the one finally used. Modes outside 0 to 4 leave modelProj all zeros.
        if (outMode == 0) {
            Matrix.orthoM(modelProj, 0, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 3.0f);
            Matrix.setLookAtM(viewWindow, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
            Matrix.multiplyMM(renderScale, 0, modelProj, 0, viewWindow, 0);
        }

        float outRatio = (float) viewW / viewH;

        float frameRatio = (float) videoW / videoH;
        float scale = frameRatio / outRatio;

        // Example: 1920x1080 in a 1080x1080 view gives frameRatio 1.778. Mode 1 narrows x to
        // ±0.5625, filling the height and cropping the sides. Mode 2 widens y to ±1.778, fitting
        // with bars. Modes 3 and 4 fit aligned to the top or the bottom.
        if (frameRatio > outRatio) {
            switch (outMode) {
                case 1:
                    Matrix.orthoM(modelProj, 0, -outRatio / frameRatio, outRatio / frameRatio, -1f, 1f, 1f, 3f);
                    break;
                case 2:
                    Matrix.orthoM(modelProj, 0, -1f, 1f, -frameRatio / outRatio, scale, 1f, 3f);
                    break;
                case 3:
                    Matrix.orthoM(modelProj, 0, -1f, 1f, 1f - frameRatio * 2f / outRatio, 1f, 1f, 3f);
                    break;
                case 4:
                    Matrix.orthoM(modelProj, 0, -1f, 1f, -1f, frameRatio * 2f / outRatio - 1f, 1f, 3f);
                    break;
            }
        } else {
            // The same four modes for a frame as wide as or narrower than the view, with fits
            // aligned left or right.
            switch (outMode) {
                case 1:
                    Matrix.orthoM(modelProj, 0, -1f, 1f, -frameRatio / outRatio, scale, 1f, 3f);
                    break;
                case 2:
                    Matrix.orthoM(modelProj, 0, -outRatio / frameRatio, outRatio / frameRatio, -1f, 1f, 1f, 3f);
                    break;
                case 3:
                    Matrix.orthoM(modelProj, 0, -1f, outRatio * 2f / frameRatio - 1f, -1f, 1f, 1f, 3f);
                    break;
                case 4:
                    Matrix.orthoM(modelProj, 0, 1f - outRatio * 2f / frameRatio, 1f, -1f, 1f, 1f, 3f);
                    break;
            }
        }

        // The eye at z=1 looks at the origin, which puts the z=0 plane within the near 1 to far 3
        // range.
        Matrix.setLookAtM(viewWindow, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.multiplyMM(renderScale, 0, modelProj, 0, viewWindow, 0);
    }

    /**
     * 旋转矩阵
     *
     * @param modelMatrix 模型矩阵
     * @param angle       旋转角度
     */
    public static void rotate(float[] modelMatrix, float angle) {
        Matrix.rotateM(modelMatrix, 0, angle, 0f, 0f, 1f);
    }

    /**
     * 翻转矩阵
     *
     * @param modelMatrix 模型矩阵
     * @param flipX       是否水平翻转
     * @param flipY       是否垂直翻转
     */
    public static void flip(float[] modelMatrix, boolean flipX, boolean flipY) {
        if (!(flipX || flipY)) return;

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (flipX) scaleX = -1;
        if (flipY) scaleY = -1;

        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f);
    }
}
