// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    /** childPath may hold several keys separated by '/'. Never null. */
    public DatabaseReference child(String childPath) {
        return new DatabaseReference(db, Data.append(path, childPath));
    }

    /** A child with a new time-ordered key; nothing is written until setValue. */
    public DatabaseReference push() {
        return new DatabaseReference(db, Data.append(path, db.pushKey()));
    }

    /** Replaces the data here (null removes it). Listeners and the task complete on the main Looper. */
    public Task<Void> setValue(Object value) {
        db.write(path, Data.normalize(value));
        return FirebaseDatabase.completedTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Posts to the main Looper: runs the handler once on the current data, writes its result as
     * one change, then posts onComplete (after the listener callbacks the write posted).
     */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                Object[] holder = {db.read(path)};
                Transaction.Result result;
                DatabaseError error = null;
                try {
                    result = handler.doTransaction(new MutableData(holder, path.subList(0, 0)));
                } catch (RuntimeException e) {
                    result = null;
                    error = new DatabaseError("User code called from the Firebase Database runloop threw an exception: " + e, e);
                }
                final boolean committed = result != null && result.data != null;
                if (committed) db.write(path, result.data.node());
                final DatabaseError finalError = error;
                final DataSnapshot snapshot = new DataSnapshot(db, path, db.read(path), null);
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(finalError, committed, snapshot);
                    }
                });
            }
        });
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
