// Stand-in replacement for the Firebase Realtime Database client, written for this project.
// One in-memory JSON tree per process. Writes apply at once; every listener callback is posted
// to the main Looper and reads the tree when it runs. getReference().setValue(null) clears it.
// Like the server's security rules, reads at or below a denied path cancel their listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    final List<Registration> registrations = new ArrayList<>();
    private final List<List<String>> deniedReads = new ArrayList<>();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime = Long.MIN_VALUE;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Data.append(Collections.<String>emptyList(), path));
    }

    // ------------------------------------------------------------------------------ internals

    /** Empties the tree and forgets every listener, as a fresh process would; for test runs. */
    synchronized void reset() {
        root = null;
        deniedReads.clear();
        for (Registration r : registrations) r.active = false;
        registrations.clear();
    }


    /** Refuses reads at and below path from now on, as a rule that denies them would. */
    synchronized void denyReads(String path) {
        deniedReads.add(Data.append(Collections.<String>emptyList(), path));
    }

    private boolean denied(List<String> path) {
        for (List<String> d : deniedReads) if (path.size() >= d.size() && Data.related(d, path)) return true;
        return false;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized Object read(List<String> path) {
        return Data.get(root, path);
    }

    /** Replaces the node at path (null removes it) and schedules every listener at, above or below it. */
    void write(List<String> path, Object node) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            root = Data.set(root, path, 0, node);
            for (Registration r : registrations) if (Data.related(r.query.path, path)) affected.add(r);
        }
        for (Registration r : affected) schedule(r);
    }

    /** A task that completes (on the main Looper) after the callbacks the write posted. */
    static Task<Void> completedTask() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** 20 chars: 8 of millisecond time, 12 random; keys made in the same millisecond count upwards. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            lastPushTime = now;
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++; else lastPushTime++;
        }
        char[] id = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--, t >>>= 6) id[i] = PUSH_CHARS.charAt((int) (t & 63));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener; // set for value and single-value listeners
        final ChildEventListener childListener;
        final boolean single;
        boolean active = true, pending, delivered;
        Object lastValue;
        List<String> lastKeys = new ArrayList<>();
        Map<String, Object> lastChildren = new HashMap<>();

        Registration(Query query, ValueEventListener v, ChildEventListener c, boolean single) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
            this.single = single;
        }
    }

    void register(Registration r) {
        synchronized (this) {
            registrations.add(r);
        }
        schedule(r);
    }

    /** Removes listener from query's location; a plain reference removes it whatever the ordering. */
    synchronized void unregister(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(query.path)
                    && (query.orderBy == null || query.orderBy.equals(r.query.orderBy))) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private void schedule(final Registration r) {
        synchronized (this) {
            if (r.pending) return;
            r.pending = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                deliver(r);
            }
        });
    }

    private void deliver(Registration r) {
        Object now;
        boolean cancel;
        synchronized (this) {
            r.pending = false;
            if (!r.active) return;
            now = Data.get(root, r.query.path);
            cancel = denied(r.query.path);
            if (r.single || cancel) {
                r.active = false;
                registrations.remove(r);
            }
        }
        if (cancel) {
            DatabaseError error = new DatabaseError("Permission denied", null);
            if (r.valueListener != null) r.valueListener.onCancelled(error);
            else r.childListener.onCancelled(error);
            return;
        }
        if (r.valueListener != null) {
            if (!r.single && r.delivered && same(now, r.lastValue)) return;
            r.delivered = true;
            r.lastValue = now;
            r.valueListener.onDataChange(new DataSnapshot(this, r.query.path, now, r.query.orderBy));
        } else {
            deliverChildEvents(r, now);
        }
    }

    private static boolean same(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Diffs the children against what the listener was last told and sends removed, then in the
     * new order added / moved / changed events, so that applying them one by one to a list
     * (inserting after previousChildName) always gives the new order.
     */
    private void deliverChildEvents(Registration r, Object now) {
        List<String> oldKeys = r.lastKeys;
        Map<String, Object> oldChildren = r.lastChildren;
        List<String> newKeys = new ArrayList<>();
        Map<String, Object> newChildren = new HashMap<>();
        for (Map.Entry<String, Object> e : Data.children(now, r.query.orderBy)) {
            newKeys.add(e.getKey());
            newChildren.put(e.getKey(), e.getValue());
        }
        r.lastKeys = newKeys;
        r.lastChildren = newChildren;

        Map<String, Integer> newIndex = new HashMap<>();
        for (int i = 0; i < newKeys.size(); i++) newIndex.put(newKeys.get(i), i);
        List<String> kept = new ArrayList<>(); // surviving keys, old order
        List<Object[]> events = new ArrayList<>(); // {type, key, node, previousKey}
        for (String k : oldKeys) {
            if (newIndex.containsKey(k)) kept.add(k);
            else events.add(new Object[]{"removed", k, oldChildren.get(k), null});
        }
        Set<String> moved = movedKeys(kept, newIndex, oldChildren, newChildren);
        for (int i = 0; i < newKeys.size(); i++) {
            String k = newKeys.get(i), prev = i == 0 ? null : newKeys.get(i - 1);
            Object node = newChildren.get(k);
            if (!oldChildren.containsKey(k)) {
                events.add(new Object[]{"added", k, node, prev});
                continue;
            }
            if (moved.contains(k)) events.add(new Object[]{"moved", k, node, prev});
            if (!same(oldChildren.get(k), node)) events.add(new Object[]{"changed", k, node, prev});
        }
        ChildEventListener l = r.childListener;
        for (Object[] e : events) {
            if (!r.active) return;
            String key = (String) e[1], prev = (String) e[3];
            DataSnapshot s = new DataSnapshot(this, Data.append(r.query.path, key), e[2], null);
            switch ((String) e[0]) {
                case "removed": l.onChildRemoved(s); break;
                case "added": l.onChildAdded(s, prev); break;
                case "moved": l.onChildMoved(s, prev); break;
                default: l.onChildChanged(s, prev); break;
            }
        }
    }

    /**
     * Keys to report as moved: those outside the heaviest subsequence of kept (old order) that is
     * already in new order; unchanged children weigh more than all changed ones, so they stay put.
     */
    private static Set<String> movedKeys(List<String> kept, Map<String, Integer> newIndex,
                                         Map<String, Object> oldChildren, Map<String, Object> newChildren) {
        Set<String> moved = new HashSet<>();
        int n = kept.size();
        boolean inOrder = true;
        for (int i = 1; i < n && inOrder; i++) inOrder = newIndex.get(kept.get(i - 1)) < newIndex.get(kept.get(i));
        if (inOrder) return moved;
        long[] best = new long[n];
        int[] parent = new int[n];
        int end = -1;
        for (int i = 0; i < n; i++) {
            String k = kept.get(i);
            long weight = same(oldChildren.get(k), newChildren.get(k)) ? n + 1 : 1;
            best[i] = weight;
            parent[i] = -1;
            for (int j = 0; j < i; j++) {
                if (newIndex.get(kept.get(j)) < newIndex.get(k) && best[j] + weight > best[i]) {
                    best[i] = best[j] + weight;
                    parent[i] = j;
                }
            }
            if (end < 0 || best[i] > best[end]) end = i;
        }
        moved.addAll(kept);
        for (int i = end; i >= 0; i = parent[i]) moved.remove(kept.get(i));
        return moved;
    }
}
