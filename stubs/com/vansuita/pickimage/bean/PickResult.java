// Stand-in for the PickImage result, written for this project: the picked image's Uri, decoded
// bitmap and a local file path, or the error that stopped the pick.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

public class PickResult {
    private final Uri uri;
    private final Bitmap bitmap;
    private final String path;
    private final Exception error;

    public PickResult(Uri uri, Bitmap bitmap, String path, Exception error) {
        this.uri = uri; this.bitmap = bitmap; this.path = path; this.error = error;
    }

    public Uri getUri() { return uri; }
    public Bitmap getBitmap() { return bitmap; }
    public String getPath() { return path; }
    public Exception getError() { return error; }
}
