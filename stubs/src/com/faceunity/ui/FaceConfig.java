/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.ui;

/** Bundle paths of the demo UI module. */
public class FaceConfig {
    public static final String BUNDLE_FACE_BEAUTIFICATION = "graphics/face_beautification.bundle";
}
