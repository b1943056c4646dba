package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

/**
 * Gives each test a fresh database: Robolectric keeps the stand-in's singleton across tests.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void reset() {
        FirebaseDatabase.getInstance().reset();
    }

    /** Reads at and below path are denied, as the server's rules would, until the next reset. */
    public static void denyReads(String path) {
        FirebaseDatabase.getInstance().denyReads(path);
    }

    /** How many listeners are attached at path, as the app left them. */
    public static int listeners(String path) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        List<String> at = Data.append(Collections.<String>emptyList(), path);
        int count = 0;
        synchronized (database) {
            for (FirebaseDatabase.Registration r : database.registrations) if (r.query.path.equals(at)) count++;
        }
        return count;
    }
}
