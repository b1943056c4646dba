// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

/** Produced when a transaction handler throws, or when a denied read cancels a listener. */
public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
