// Stand-in for the Firebase Storage client, written for this project: objects are files under a
// folder of the JVM's temp dir (or the folder named by the system property "firebase.storage.dir").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() { }

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }

    static File root() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stub");
    }
}
