/*
 * Checks the splash timer: the screen opens the login after about three seconds and opens nothing
 * if it is destroyed before that.
 */
package com.miralia.conafut2019;

import android.content.Intent;

import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.Login.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void opensLoginAfterThreeSeconds() throws Exception {
        SplashScreen splash = open(SplashScreen.class);
        Intent next = null;
        // Polls at most 60 times at 100 ms, six seconds in all, idling the main Looper each time
        // so a delayed start can run in real time.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingWithinThreeSecondsOpensNothing() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause().stop().destroy();
        // 3.5 s is past the three-second delay, so a timer still pending after destroy would have
        // started an activity by now.
        Thread.sleep(3500);
        idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
