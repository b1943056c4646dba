package com.miralia.conafut2019;

import android.content.Intent;

import com.miralia.conafut2019.Login.LoginActivity;
import com.miralia.conafut2019.Login.SplashScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void opensLoginAfterThreeSeconds() throws Exception {
        SplashScreen splash = open(SplashScreen.class);
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
