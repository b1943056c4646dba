// Stand-in replacement for the Firebase Realtime Database client, written for this project.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An immutable view of the data at one location, taken when the callback ran. */
public class DataSnapshot {
    private final FirebaseDatabase db;
    private final List<String> path;
    private final Object node;
    private final List<String> orderBy; // query ordering of getChildren(); null: key order

    DataSnapshot(FirebaseDatabase db, List<String> path, Object node, List<String> orderBy) {
        this.db = db;
        this.path = path;
        this.node = node;
        this.orderBy = orderBy;
    }

    /** childPath may hold several keys separated by '/'. Never null; may not exist. */
    public DataSnapshot child(String childPath) {
        List<String> full = Data.append(path, childPath);
        return new DataSnapshot(db, full, Data.get(node, full.subList(path.size(), full.size())), null);
    }

    public boolean hasChild(String childPath) {
        return child(childPath).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public boolean exists() {
        return node != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** In key order, or in the query's orderByChild order for a snapshot a query listener got. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : Data.children(node, orderBy)) {
            out.add(new DataSnapshot(db, Data.append(path, e.getKey()), e.getValue(), null));
        }
        return out;
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** null, Boolean, Long, Double, String, HashMap&lt;String, Object&gt; or (int keys) ArrayList. */
    public Object getValue() {
        return Data.toJava(node);
    }

    /** String, Boolean, Integer, Long, Double, Float, Map, List, enums or a model class. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Data.convert(node, valueType);
    }
}
