/*
 * Tests which screen Splash opens next: Login with no saved login flag, and Main_Activity once the
 * flag is saved as true.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

    private Intent afterSplash() {
        // Every permission is granted up front, so Splash finds them all held and goes on without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CAPTURE_VIDEO_OUTPUT, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK, Manifest.permission.READ_CONTACTS,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.VIBRATE,
                Manifest.permission.GET_TASKS, Manifest.permission.READ_PHONE_STATE);
        return nextStarted(start(Splash.class));
    }

    @Test
    public void opensLoginWithoutTheLoginFlag() {
        assertEquals(Login.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void opensMainWithTheLoginFlag() {
        // Only this flag differs from the first test, so it alone decides between Login and
        // Main_Activity.
        SessionManager.save_check_login(prefs, true);
        assertEquals(Main_Activity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
