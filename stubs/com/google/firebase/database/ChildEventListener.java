// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

/** previousChildName is the key of the sibling just before the child, or null when it is first. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
