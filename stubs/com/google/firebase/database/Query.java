// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

import java.util.List;

/** A location plus an optional orderByChild; listeners run on the main Looper (see FirebaseDatabase). */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final List<String> orderBy; // null: children in key order

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childPath) {
        if (orderBy != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        return new Query(db, path, Data.append(path.subList(0, 0), childPath));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }
}
