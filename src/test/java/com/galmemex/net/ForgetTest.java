/*
 * Checks the password reset screen, reached through Login's link: the server's message for an
 * unregistered and a registered email, and the local checks that refuse an empty or malformed
 * email before anything is sent.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetTest extends AppTest {

    /** Opens Forget from Login's link, as the app does. */
    private Forget openForget() {
        Login login = start(Login.class);
        login.findViewById(R.id.forgot_password).performClick();
        return start(Forget.class, nextStarted(login));
    }

    private void request(Forget forget, String email) {
        ((EditText) forget.findViewById(R.id.email_add)).setText(email);
        forget.findViewById(R.id.req_new_pass).performClick();
    }

    @Test
    public void showsTheServersMessageForUnknownAndKnownEmails() {
        Forget forget = openForget();
        EditText email = forget.findViewById(R.id.email_add);

        request(forget, "nobody@example.com");
        waitForDialog("This email is not registered").dismiss();
        // A refused email stays in the field so it can be corrected; after the accepted request
        // below the field is cleared.
        assertEquals("nobody@example.com", email.getText().toString());

        request(forget, "ann@example.com");
        waitForDialog("Password reset instructions have been sent to your email");
        assertEquals("", email.getText().toString());
    }

    @Test
    public void refusesAMissingOrInvalidEmailBeforeAnyRequest() {
        Forget forget = openForget();
        String[][] cases = {
                {"", "Please enter Email address"},
                {"ann@example", "Please enter a valid Email address"},
        };
        for (String[] c : cases) {
            request(forget, c[0]);
            // Idling the main looper runs the work posted from the click, so the toast and the
            // progress wheel are read after the click handler has finished.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, forget.findViewById(R.id.progress_wheel).getVisibility());
        }
        // Server replies appear as dialogs in the test above, so no dialog at all shows that
        // neither input got a reply.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
