package com.miralia.conafut2019;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.common.PlayServicesPhone;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.TestDatabase;
import com.google.firebase.database.ValueEventListener;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.ImageLoaderAS;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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
        // Every start of the app passes the splash screen, which sets up the image loader.
        ImageLoaderAS.getInstance(RuntimeEnvironment.getApplication());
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

    /** The value stored at path, as the database hands it back. */
    public static Object read(String path) {
        final Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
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
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lays the list out on a 1080x1920 screen and returns its rows, top to bottom. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getTop() - b.getTop();
            }
        });
        return rows;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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
