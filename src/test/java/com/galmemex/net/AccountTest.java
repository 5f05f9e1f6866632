/*
 * Drives the password-change form and the about screen, both opened from Main_Activity's side
 * menu, against the backend AppTest starts. Each password test logs in through the Login screen,
 * fills the two fields and taps the button through changePassword, then idles the main looper
 * until the reply dialog shows. It then checks the password saved in the shared preferences.
 * Successful logins are confirmed by the screen Login starts next.
 */
package com.galmemex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** ChangePassword and AboutUs, opened from the side menu of Main_Activity. */
public class AccountTest extends AppTest {

    /**
     * Both fields are set before the click so the form reads them on the tap; nothing here idles
     * the looper, so callers wait through waitForDialog or read a toast raised during the click.
     */
    private static void changePassword(Main_Activity main, String oldPassword, String newPassword) {
        ((EditText) main.findViewById(R.id.old_pass)).setText(oldPassword);
        ((EditText) main.findViewById(R.id.new_pass)).setText(newPassword);
        main.findViewById(R.id.change_pass).performClick();
    }

    @Test
    public void changesThePasswordEverywhereSoTheNewOneLogsIn() throws Exception {
        // A new account: the chat stand-in keeps its users for the whole run, the seeded ones are shared.
        register("pat@example.com", "patpass1");
        // Waiting for Login to start its next screen is what lets the test go on only once the
        // login reply has come back.
        nextStarted(logIn("pat@example.com", "patpass1"));

        changePassword(openMenu(9), "patpass1", "patpass22");
        waitForDialog("Password Changed Sucessfully");
        // The saved password must follow the change, or a later automatic login would use the old
        // one.
        assertEquals("patpass22", SessionManager.get_password(prefs));
        // A fresh login with the new password reaching Upgrade_Account shows the backend itself
        // took the change, not only the preferences.
        assertEquals(Upgrade_Account.class.getName(),
                nextStarted(logIn("pat@example.com", "patpass22")).getComponent().getClassName());
    }

    @Test
    public void aWrongOldPasswordIsRefusedWithTheReason() {
        nextStarted(logIn("carl@example.com", "password3"));
        // not signed in to chat: the screen signs in with the saved chat user first
        AppSession.getSession().closeAndClear();
        changePassword(openMenu(9), "notmypass", "newpass33");
        waitForDialog("Old password is incorrect");
        // After the refusal the preferences still hold the password of the login above.
        assertEquals("password3", SessionManager.get_password(prefs));
    }

    @Test
    public void aChatSessionThatCannotOpenStopsTheWheelAndSaysSo() {
        SessionManager.save_user_id(prefs, "3");
        AppSession.getSession().closeAndClear();
        // With Global.app_id null the chat session cannot open, and the test expects that to end
        // in the failure dialog. Global's fields are static and outlive this test, so the finally
        // block puts the value back.
        Global.app_id = null;
        try {
            Main_Activity main = openMenu(9);
            changePassword(main, "password3", "newpass33");
            waitForDialog("QuickBlox Login Failed");
            // The wheel shown while signing in must be hidden again once the failure is reported.
            assertEquals(android.view.View.GONE, main.findViewById(R.id.progress_wheel).getVisibility());
        } finally {
            Global.app_id = "app_id";
        }
    }

    @Test
    public void asksForBothPasswordsAndADifferentNewOne() {
        Main_Activity main = openMenu(9);
        // Each row is an old/new pair, and the toast at the same index is what the form must say:
        // empty old, empty new, then two equal passwords.
        String[][] cases = {{"", "x"}, {"x", ""}, {"same1", "same1"}};
        String[] toasts = {"Please enter old Password", "Please enter new Password", "Passwords must not be Same"};
        for (int i = 0; i < cases.length; i++) {
            changePassword(main, cases[i][0], cases[i][1]);
            // The toast is read right after the click without idling the looper, so the form must
            // raise it during the click itself.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tappingTheAddressWritesAnEmailToIt() {
        Main_Activity main = openMenu(10);
        TextView info = main.findViewById(R.id.info);
        info.performClick();
        // The tap starts a chooser, so the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The recipient list must be exactly the one address the text view shows.
        assertArrayEquals(new String[]{info.getText().toString()}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
