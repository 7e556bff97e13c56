package app.render;

/**
 * Passed to VcsPlayerGlSurfaceView.setOnClick; declares no methods.
 */
public interface ClickListenerHolder {
}
