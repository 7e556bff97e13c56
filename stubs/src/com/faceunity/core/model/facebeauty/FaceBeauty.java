/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.model.facebeauty;

import com.faceunity.core.entity.FUBundleData;

/** Beauty parameters: filter, skin and face shape intensities. Values are only kept. */
public class FaceBeauty {
    private final FUBundleData bundle;
    private String filterName;
    private double filterIntensity;
    private int blurType;
    private double sharpenIntensity;
    private double colorIntensity;
    private double redIntensity;
    private double blurIntensity;
    private double faceShapeIntensity;
    private double eyeEnlargingIntensity;
    private double cheekVIntensity;
    private double noseIntensity;
    private double forHeadIntensity;
    private double mouthIntensity;
    private double chinIntensity;

    public FaceBeauty(FUBundleData bundle) {
        this.bundle = bundle;
    }

    public FUBundleData getBundle() { return bundle; }
    public String getFilterName() { return filterName; }
    public void setFilterName(String filterName) { this.filterName = filterName; }
    public double getFilterIntensity() { return filterIntensity; }
    public void setFilterIntensity(double v) { filterIntensity = v; }
    public int getBlurType() { return blurType; }
    public void setBlurType(int v) { blurType = v; }
    public double getSharpenIntensity() { return sharpenIntensity; }
    public void setSharpenIntensity(double v) { sharpenIntensity = v; }
    public double getColorIntensity() { return colorIntensity; }
    public void setColorIntensity(double v) { colorIntensity = v; }
    public double getRedIntensity() { return redIntensity; }
    public void setRedIntensity(double v) { redIntensity = v; }
    public double getBlurIntensity() { return blurIntensity; }
    public void setBlurIntensity(double v) { blurIntensity = v; }
    public double getFaceShapeIntensity() { return faceShapeIntensity; }
    public void setFaceShapeIntensity(double v) { faceShapeIntensity = v; }
    public double getEyeEnlargingIntensity() { return eyeEnlargingIntensity; }
    public void setEyeEnlargingIntensity(double v) { eyeEnlargingIntensity = v; }
    public double getCheekVIntensity() { return cheekVIntensity; }
    public void setCheekVIntensity(double v) { cheekVIntensity = v; }
    public double getNoseIntensity() { return noseIntensity; }
    public void setNoseIntensity(double v) { noseIntensity = v; }
    public double getForHeadIntensity() { return forHeadIntensity; }
    public void setForHeadIntensity(double v) { forHeadIntensity = v; }
    public double getMouthIntensity() { return mouthIntensity; }
    public void setMouthIntensity(double v) { mouthIntensity = v; }
    public double getChinIntensity() { return chinIntensity; }
    public void setChinIntensity(double v) { chinIntensity = v; }
}
