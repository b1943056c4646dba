// Stand-in for the Firebase Storage reference, written for this project: a path to a local file;
// download URLs are file:// URIs.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final String path;

    StorageReference(String path) { this.path = path; }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return new StorageReference(b.toString());
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> s = new TaskCompletionSource<>();
        File f = file();
        if (path.isEmpty() || !f.isFile()) s.setException(new Exception("No object exists at \"" + path + "\"."));
        else s.setResult(Uri.fromFile(f));
        return s.getTask();
    }

    /**
     * putBytes writes the local file before it returns, so the wrapped task is already complete,
     * unlike Firebase Storage, where the upload to the bucket runs in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> s = new TaskCompletionSource<>();
        File f = file();
        if (path.isEmpty()) {
            s.setException(new Exception("Cannot upload to the root of the storage bucket."));
        } else {
            try {
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f)) { out.write(bytes); }
                Log.i("FirebaseStorage", "stored " + bytes.length + " bytes at " + path);
                s.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(f)));
            } catch (IOException e) {
                s.setException(new Exception("Could not store \"" + path + "\": " + e.getMessage(), e));
            }
        }
        return new UploadTask(s.getTask());
    }

    private File file() { return new File(FirebaseStorage.root(), path); }

    @Override public String toString() { return "gs://local/" + path; }
}
