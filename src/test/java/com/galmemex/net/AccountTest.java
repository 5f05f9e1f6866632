package com.galmemex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** ChangePassword and AboutUs, opened from the side menu of Main_Activity. */
public class AccountTest extends AppTest {

    /** Signs in on the Login screen (chat stand-in, then backend) and gives the screen it opens. */
    static Intent logIn(AppTest test, String email, String password) {
        Login login = test.start(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return test.nextStarted(login);
    }

    /** Posts a form straight to the backend, as another device of the user would. */
    static void post(String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Global.URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Success"));
    }

    /** Starts Main_Activity and opens the side-menu entry at this position. */
    static Main_Activity openMenu(AppTest test, int position) {
        Main_Activity main = test.start(Main_Activity.class);
        shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void changePassword(Main_Activity main, String oldPassword, String newPassword) {
        ((EditText) main.findViewById(R.id.old_pass)).setText(oldPassword);
        ((EditText) main.findViewById(R.id.new_pass)).setText(newPassword);
        main.findViewById(R.id.change_pass).performClick();
    }

    @Test
    public void changesThePasswordEverywhereSoTheNewOneLogsIn() throws Exception {
        // A new account: the chat stand-in keeps its users for the whole run, the seeded ones are shared.
        post("action=registration&firstName=Pat&emailId=pat@example.com&password=patpass1");
        logIn(this, "pat@example.com", "patpass1");

        changePassword(openMenu(this, 9), "patpass1", "patpass22");
        waitForDialog("Password Changed Sucessfully");
        assertEquals("patpass22", SessionManager.get_password(prefs));
        assertEquals(Upgrade_Account.class.getName(),
                logIn(this, "pat@example.com", "patpass22").getComponent().getClassName());
    }

    @Test
    public void aWrongOldPasswordIsRefusedWithTheReason() {
        logIn(this, "carl@example.com", "password3");
        // not signed in to chat: the screen signs in with the saved chat user first
        AppSession.getSession().closeAndClear();
        changePassword(openMenu(this, 9), "notmypass", "newpass33");
        waitForDialog("Old password is incorrect");
        assertEquals("password3", SessionManager.get_password(prefs));
    }

    @Test
    public void asksForBothPasswordsAndADifferentNewOne() {
        Main_Activity main = openMenu(this, 9);
        String[][] cases = {{"", "x"}, {"x", ""}, {"same1", "same1"}};
        String[] toasts = {"Please enter old Password", "Please enter new Password", "Passwords must not be Same"};
        for (int i = 0; i < cases.length; i++) {
            changePassword(main, cases[i][0], cases[i][1]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tappingTheAddressWritesAnEmailToIt() {
        Main_Activity main = openMenu(this, 10);
        TextView info = main.findViewById(R.id.info);
        info.performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{info.getText().toString()}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
