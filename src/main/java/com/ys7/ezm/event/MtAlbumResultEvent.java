package com.ys7.ezm.event;

import android.net.Uri;

/**
 * Picture picked from the album.
 */
public class MtAlbumResultEvent {
    public Uri mUri;

    public MtAlbumResultEvent(Uri uri) {
        this.mUri = uri;
    }
}
