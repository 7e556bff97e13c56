/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.enumeration;

/** Rotation/flip applied to an input texture or buffer. */
public enum FUTransformMatrixEnum {
    CCROT0, CCROT90, CCROT180, CCROT270, CCROT0_FLIPVERTICAL, CCROT90_FLIPVERTICAL, CCROT180_FLIPVERTICAL, CCROT270_FLIPVERTICAL
}
