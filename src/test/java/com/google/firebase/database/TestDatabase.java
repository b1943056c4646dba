package com.google.firebase.database;

/**
 * Gives each test a fresh database: Robolectric keeps the stand-in's singleton across tests.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void reset() {
        FirebaseDatabase.getInstance().reset();
    }
}
