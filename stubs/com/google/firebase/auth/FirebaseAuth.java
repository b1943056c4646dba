// Stand-in for the Firebase Auth client, written for this project: accounts kept in memory for the
// life of the process, one signed-in user, state listeners called on the main Looper.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String TAG = "FirebaseAuth";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> byEmail = new HashMap<>();
    private final Map<String, FirebaseUser> byCredential = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser current;

    private FirebaseAuth() { }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return current; }

    public void signOut() {
        synchronized (this) {
            if (current == null) return;
            current = null;
        }
        notifyListeners();
    }

    /**
     * Returns a Task that is already complete, as do the other calls here, whereas the real client
     * completes it later, after a server round trip.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String e = norm(email);
        // Failures carry plain Exceptions with these messages; the real client fails with
        // FirebaseAuthException subclasses that have their own error codes.
        if (e == null || !EMAIL.matcher(e).matches()) return fail("The e-mail address is badly formatted.");
        if (password == null || password.length() < 6) return fail("The password must be at least 6 characters long.");
        FirebaseUser u;
        synchronized (this) {
            if (byEmail.containsKey(e)) return fail("The e-mail address is already in use by another account.");
            u = new FirebaseUser(newUid(), "password", e, e, null, null);
            u.password = password;
            byEmail.put(e, u);
        }
        return signIn(u);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String e = norm(email);
        if (e == null || e.isEmpty() || password == null || password.isEmpty())
            return fail("An e-mail address and a password are both required.");
        FirebaseUser u;
        synchronized (this) { u = byEmail.get(e); }
        if (u == null) return fail("There is no account with this e-mail address.");
        if (u.password == null || !u.password.equals(password))
            return fail("The password is wrong for this e-mail address.");
        return signIn(u);
    }

    /** The credential's token names the account ("id", or "id|Display Name|photo url"); made on first use. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Nothing is asked of Facebook here: the token itself names the account, whereas the real
        // provider has the access token verified.
        if (credential == null || credential.token == null || credential.token.isEmpty())
            return fail("The sign-in credential is empty.");
        String[] parts = credential.token.split("\\|", -1);
        String id = parts[0];
        String key = credential.provider + ":" + id;
        FirebaseUser u;
        synchronized (this) {
            u = byCredential.get(key);
            if (u == null) {
                String e = id.contains("@") ? norm(id) : null;
                if (e != null && byEmail.containsKey(e))
                    return fail("An account already exists with the same e-mail address but a different "
                            + "sign-in method. Sign in with the method used before.");
                String name = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : (e != null ? id.substring(0, id.indexOf('@')) : id);
                Uri photo = parts.length > 2 && !parts[2].isEmpty() ? Uri.parse(parts[2]) : null;
                u = new FirebaseUser(newUid(), credential.provider, id, e, name, photo);
                u.credentialKey = key;
                byCredential.put(key, u);
                if (e != null) byEmail.put(e, u);
            }
        }
        return signIn(u);
    }

    public Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        String e = norm(email);
        if (e == null || !EMAIL.matcher(e).matches()) return fail("The e-mail address is badly formatted.");
        List<String> providers = new ArrayList<>();
        synchronized (this) {
            FirebaseUser u = byEmail.get(e);
            if (u != null) {
                providers.add(u.provider);
                if (u.password != null && !"password".equals(u.provider)) providers.add("password");
            }
        }
        return done(new ProviderQueryResult(providers));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        String e = norm(email);
        synchronized (this) {
            if (e == null || !byEmail.containsKey(e)) return fail("There is no account with this e-mail address.");
        }
        // This stub only logs; the real client has the Firebase backend send the e-mail.
        Log.i(TAG, "password reset e-mail sent to " + e);
        return done(null);
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) { listeners.remove(listener); }

    // ---- used by FirebaseUser ----

    synchronized boolean exists(FirebaseUser u) { return byEmail.containsValue(u) || byCredential.containsValue(u); }

    void remove(FirebaseUser u) {
        boolean wasCurrent;
        synchronized (this) {
            byEmail.values().remove(u);
            byCredential.values().remove(u);
            wasCurrent = current == u;
        }
        if (wasCurrent) signOut();
    }

    // ---- helpers ----

    private Task<AuthResult> signIn(FirebaseUser u) {
        synchronized (this) { current = u; }
        Log.i(TAG, "signed in " + u.getUid() + " (" + u.provider + ")");
        notifyListeners();
        return done(new AuthResult(u));
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners) post(l);
    }

    private void post(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { if (listeners.contains(l)) l.onAuthStateChanged(FirebaseAuth.this); }
        });
    }

    private static String norm(String email) { return email == null ? null : email.trim().toLowerCase(Locale.ROOT); }

    private static String newUid() { return UUID.randomUUID().toString().replace("-", "").substring(0, 28); }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> s = new TaskCompletionSource<>();
        s.setResult(result);
        return s.getTask();
    }

    static <T> Task<T> fail(String message) {
        TaskCompletionSource<T> s = new TaskCompletionSource<>();
        s.setException(new Exception(message));
        return s.getTask();
    }
}
