package com.miralia.conafut2019;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.common.PlayServicesPhone;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.TestDatabase;
import com.miralia.conafut2019.Utils.ColorDataHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with Play services and the app's providers started, an empty database, nobody signed in and fresh theme colours.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshPhone() throws Exception {
        PlayServicesPhone.install();
        // The phone starts the declared providers with the app; Facebook's sets up its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        TestDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        Field colors = ColorDataHolder.class.getDeclaredField("instance");
        colors.setAccessible(true);
        colors.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Creates an e-mail account, signs it in and, when a name is given, stores a complete profile. */
    public static FirebaseUser signIn(String name) {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.com";
        FirebaseUser user = FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(email, "secret1").getResult().getUser();
        if (name != null) {
            db("users/" + user.getUid()).setValue(map("name", name, "email", email,
                    "role", "Dev", "company", "ACME"));
        }
        idle();
        return user;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }
}
