/*
 * Lock shared by renderer uploads, settings and helper release.
 */
package app.render;

public abstract class RenderSync {
    public static final Object LOCK = new Object();
}
