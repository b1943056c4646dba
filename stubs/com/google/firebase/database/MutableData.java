// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

import java.util.List;

/** The data a transaction handler edits; all children share one holder for the whole value. */
public class MutableData {
    private final Object[] holder; // holder[0]: the transaction's node
    private final List<String> path; // relative to the transaction's location

    MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    Object node() {
        return Data.get(holder[0], path);
    }

    public MutableData child(String childPath) {
        return new MutableData(holder, Data.append(path, childPath));
    }

    public boolean hasChild(String childPath) {
        return child(childPath).node() != null;
    }

    public Object getValue() {
        return Data.toJava(node());
    }

    public void setValue(Object value) {
        holder[0] = Data.set(holder[0], path, 0, Data.normalize(value));
    }
}
