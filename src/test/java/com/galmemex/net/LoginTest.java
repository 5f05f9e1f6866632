/*
 * Checks Login end to end: a user without a package goes to Upgrade_Account and one with a package
 * to Main_Activity, with session fields stored along the way. The chat sign-in runs before the
 * backend login, so a chat refusal ends the attempt before any backend request. Local checks
 * refuse a bad email or password before any request or sign-in.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** A new email each call: the chat stand-in keeps its users for the whole run. */
    static String newEmail() {
        return "auth" + System.nanoTime() + "@example.com";
    }

    @Test
    public void opensUpgradeAccountWithoutAPackageAndMainOnceOneIsSaved() throws Exception {
        String email = newEmail();
        // register() returns the backend id, compared below with the id that login stores.
        String id = register(email, "secret123");

        Login login = logIn(email, "secret123");
        assertEquals(Upgrade_Account.class.getName(), nextStarted(login).getComponent().getClassName());
        // Login finishes even on the upgrade path, but the logged-in flag stays false until a
        // package is saved.
        assertTrue(login.isFinishing());
        assertFalse(SessionManager.get_check_login(prefs));
        assertEquals(id, SessionManager.get_user_id(prefs));
        assertFalse(SessionManager.get_quickbloxID(prefs).isEmpty());

        // Package 1 turns out to be the free one, as the package name stored after the second
        // login shows.
        post("action", "paymentsave", "package_id", "1", "user_id", id);
        login = logIn(email, "secret123");
        assertEquals(Main_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(SessionManager.get_check_login(prefs));
        assertEquals("Free", SessionManager.get_packageName(prefs));
    }

    @Test
    public void aSeedUsersWrongPasswordIsRefusedThenTheRightOneLogsIn() {
        // The chat sign-in refuses the near-miss password, so nothing starts; the right one then
        // goes to Upgrade_Account, since this seed user has no package in this test.
        Login login = logIn("dan@example.com", "password44");
        waitForDialog("QuickBlox Login Failed . \nUnauthorized");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(Upgrade_Account.class.getName(),
                nextStarted(logIn("dan@example.com", "password4")).getComponent().getClassName());
        // The stored chat id is the seed user's chat account id.
        assertEquals("1004", SessionManager.get_quickbloxID(prefs));
    }

    @Test
    public void aPasswordTheChatTakesButTheBackendRefusesShowsTheServersMessage() throws Exception {
        String email = newEmail();
        // The chat accepts the second password but the backend only knows the first, so the
        // refusal comes from the backend.
        registerOnBackend(email, "secret123");
        signUpOnChat(email, "secret124");
        Login login = logIn(email, "secret124");
        waitForDialog("Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        // No user id is stored when the backend refuses, even though the chat sign-in succeeded.
        assertEquals("", SessionManager.get_user_id(prefs));
    }

    @Test
    public void anEmailTheChatDoesNotHoldStopsBeforeTheBackend() throws Exception {
        String email = newEmail();
        registerOnBackend(email, "secret123");
        Login login = logIn(email, "secret123");
        waitForDialog("QuickBlox Login Failed . \nUnauthorized");
        // queue stays null because the backend login is never queued, and the wheel is hidden
        // again.
        assertNull("no login request was queued", login.queue);
        assertEquals(View.GONE, login.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void aChatSessionThatCannotOpenStopsTheWheelAndSaysSo() {
        // A null app id keeps the chat session from opening; the finally block restores it so
        // later tests run with it set.
        Global.app_id = null;
        try {
            Login login = logIn("ann@example.com", "password1");
            waitForDialog("QuickBlox Login Failed");
            assertEquals(View.GONE, login.findViewById(R.id.progress_wheel).getVisibility());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            Global.app_id = "app_id";
        }
    }

    @Test
    public void checksRefuseBeforeAnyRequest() {
        // An empty and a malformed email share one message; the password needs at least 8
        // characters, so pass123, with 7, fails.
        String[][] cases = {
                {"", "password1", "Please enter a valid Email address"},
                {"ann@example.com", "", "Please enter password"},
                {"ann@example.com", "pass123", "Password must be minimum 8 characters"},
                {"ann@example", "password1", "Please enter a valid Email address"},
        };
        for (String[] c : cases) {
            Login login = logIn(c[0], c[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, login.findViewById(R.id.progress_wheel).getVisibility());
            // The empty chat id shows that no sign-in ran for any of these inputs.
            assertEquals("", SessionManager.get_quickbloxID(prefs));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
