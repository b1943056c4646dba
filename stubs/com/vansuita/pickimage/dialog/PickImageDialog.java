// Stand-in for the PickImage dialog, written for this project: skips the chooser and asks the system
// for an image (ACTION_GET_CONTENT, image/*) through a headless fragment added to the activity; the
// result is decoded and handed to the activity's IPickResult.onPickResult. A cancelled pick delivers nothing.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog {

    private static final String TAG = "PickImageDialog";
    static final int REQUEST_PICK = 0x5049;

    private PickImageDialog() { }

    /**
     * The setup is ignored here, while PickImage reads its options, such as the title and the
     * camera or gallery choice, from it.
     */
    public static PickImageDialog build(PickSetup setup) { return new PickImageDialog(); }

    public PickImageDialog show(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(new Picker(), TAG).commitNowAllowingStateLoss();
        return this;
    }

    static Intent pickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    static void deliver(Activity activity, int resultCode, Intent data) {
        if (activity == null || resultCode != Activity.RESULT_OK) return;
        Uri uri = data != null ? data.getData() : null;
        PickResult result;
        if (uri == null) {
            result = new PickResult(null, null, null, new Exception("No image was returned."));
        } else {
            try {
                String path = localPath(activity, uri);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) throw new IOException("The chosen file is not an image.");
                result = new PickResult(uri, bitmap, path, null);
            } catch (Exception e) {
                result = new PickResult(uri, null, null, e);
            }
        }
        if (activity instanceof IPickResult) ((IPickResult) activity).onPickResult(result);
        else Log.w(TAG, activity + " does not implement IPickResult; result dropped");
    }

    /** A readable file path for the image: the file itself, or a copy in cacheDir. */
    private static String localPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return copy.getPath();
    }

    /** Headless fragment that asks for the image and receives the answer. */
    public static class Picker extends android.support.v4.app.Fragment {
        @Override public void onCreate(Bundle state) {
            super.onCreate(state);
            if (state == null) startActivityForResult(pickIntent(), REQUEST_PICK);
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) return;
            Activity a = getActivity();
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(a, resultCode, data);
        }
    }
}
