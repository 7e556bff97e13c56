/*
 * Reacts to preview-size callbacks by passing only the isfront flag to VcsApi.Inner_Update_SEI;
 * the size is ignored and capPicture does nothing.
 */
package com.norbeza.android;

import android.util.Log;

public final class PreviewSizeForwarder implements realPreviewSize {
    public final VcsApi api;

    public PreviewSizeForwarder(VcsApi api) {
        this.api = api;
    }

    @Override
    public final void OnrealSize(int cx, int cy, int isfront) {
        Log.d("", "isFront==" + isfront);
        api.Inner_Update_SEI(isfront);
    }

    @Override
    public final void capPicture(String path) {

    }
}
