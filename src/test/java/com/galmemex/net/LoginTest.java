package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmemex.net.global.SessionManager;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginTest extends AppTest {

    /** A new email each call: the chat stand-in keeps its users for the whole run. */
    static String newEmail() {
        return "auth" + System.nanoTime() + "@example.com";
    }

    /** Test setup: posts a form straight to the backend and gives its reply. */
    static JSONObject post(String url, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers an account on the backend only (not on the chat stand-in) and gives its id. */
    static String register(String url, String email, String password) throws Exception {
        return post(url, "action", "registration", "firstName", "Tess", "emailId", email, "password", password)
                .getJSONObject("response").getString("id");
    }

    /** Opens Login, types the email and password and taps the login button. */
    Login logIn(String email, String password) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void opensUpgradeAccountWithoutAPackageAndMainOnceOneIsSaved() throws Exception {
        String email = newEmail();
        String id = register(server.url(), email, "secret123");

        Login login = logIn(email, "secret123");
        assertEquals(Upgrade_Account.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(SessionManager.get_check_login(prefs));
        assertEquals(id, SessionManager.get_user_id(prefs));
        assertFalse(SessionManager.get_quickbloxID(prefs).isEmpty());

        post(server.url(), "action", "paymentsave", "package_id", "1", "user_id", id);
        login = logIn(email, "secret123");
        assertEquals(Main_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(SessionManager.get_check_login(prefs));
        assertEquals("Free", SessionManager.get_packageName(prefs));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String email = newEmail();
        register(server.url(), email, "secret123");
        Login login = logIn(email, "secret124");
        waitForDialog("Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SessionManager.get_user_id(prefs));
    }

    @Test
    public void chatSignInRefusedStopsBeforeTheBackend() throws Exception {
        String email = newEmail();
        register(server.url(), email, "secret123");
        QBUser chat = new QBUser();
        chat.setEmail(email);
        chat.setPassword("another99");
        boolean[] made = {false};
        QBUsers.signUp(chat, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle params) {
                made[0] = true;
            }

            @Override
            public void onError(QBResponseException e) {
            }
        });
        waitFor("the chat account", () -> made[0]);

        Login login = logIn(email, "secret123");
        waitForDialog("QuickBlox Login Failed");
        assertNull("no login request was queued", login.queue);
        assertEquals(View.GONE, login.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void checksRefuseBeforeAnyRequest() {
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
            assertEquals("", SessionManager.get_quickbloxID(prefs));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
