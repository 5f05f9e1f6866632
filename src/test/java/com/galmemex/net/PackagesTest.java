/*
 * Exercises the package upgrade flow against a local backend whose card-charge result is
 * controlled by pays. choose saves a seeded session, opens Upgrade_Account, finds a row by its
 * title among the three adapter rows, clicks its button and returns the intent that was started.
 * cardForm then starts the payment screen from that intent. The Free plan goes straight to
 * PaymentSuccess, while a paid one goes through the card form, whose checks are tried one field at
 * a time before any charge. The last test clears prefs and logs in again to show that the package
 * comes back from the backend.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Upgrade_Account's package list, the free plan, and the card form of a paid one. */
public class PackagesTest extends AppTest {

    /** Whether the backend's card charge pays; a test turns it on. */
    private volatile boolean pays;

    /**
     * Each test gets a backend whose charge answer is read from pays at call time; pays is
     * volatile so that the server's thread sees the value a test sets.
     */
    @Override
    protected BackendServer newServer() {
        return new BackendServer(0) {
            @Override
            protected boolean charge(Map<String, String> p) {
                return pays;
            }
        };
    }

    /** Saves dan's session (seeded without a package), opens Upgrade_Account and clicks the row's button. */
    private Intent choose(String packageName) {
        SessionManager.save_user_id(prefs, "4");
        SessionManager.save_emailid(prefs, "dan@example.com");
        Upgrade_Account upgrade = start(Upgrade_Account.class);
        ListView list = upgrade.findViewById(R.id.listvw);
        waitFor("the packages", () -> list.getAdapter().getCount() == 3);
        // Rows are built straight from the adapter rather than taken from the ListView's children,
        // so the loop does not depend on layout. It checks only the three rows the wait above
        // guarantees.
        for (int i = 0; i < 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(packageName)) {
                row.findViewById(R.id.icon).performClick();
                // Only the first row whose title matches is clicked; nextStarted returns the
                // intent that the click launched.
                return nextStarted(upgrade);
            }
        }
        // Reached when no title matches, so the test fails with the name it looked for.
        throw new AssertionError("no package " + packageName);
    }

    private PaymentStriptSelectPackage cardForm(String packageName) {
        Intent intent = choose(packageName);
        // A paid package must lead to the card form, and the same intent starts it so that
        // whatever the intent carries reaches the screen.
        assertEquals(PaymentStriptSelectPackage.class.getName(), intent.getComponent().getClassName());
        return start(PaymentStriptSelectPackage.class, intent);
    }

    private static void fill(PaymentStriptSelectPackage form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Sets every field to a valid value. Tests call it again before breaking one field, so each
     * check sees exactly one bad input.
     */
    private static void fillCard(PaymentStriptSelectPackage form) {
        fill(form, R.id.cardnum, "4111111111111111");
        fill(form, R.id.cvcnum, "123");
        fill(form, R.id.f_name, "Dan");
        fill(form, R.id.l_name, "Brown");
        fill(form, R.id.phone_edittext, "5551234567");
        fill(form, R.id.address_edittext, "1 Main St");
        fill(form, R.id.state_edittext, "Texas");
        fill(form, R.id.city_edittext, "Austin");
        fill(form, R.id.zipcode, "73301");
    }

    @Test
    public void freePackageIsSavedAndContinuesToLogin() {
        Intent success = choose("Free");
        assertEquals(PaymentSuccess.class.getName(), success.getComponent().getClassName());
        // Choosing Free saves the package at once, with status 0, before any continue tap.
        assertEquals("Free", SessionManager.get_packageName(prefs));
        assertEquals("0", SessionManager.get_packageStatus(prefs));

        PaymentSuccess screen = start(PaymentSuccess.class, success);
        assertTrue(contains(screen.findViewById(android.R.id.content), "Free"));
        screen.findViewById(R.id.btn_continue).performClick();
        Intent login = nextStarted(screen);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The mask keeps only the two flags, so other flags on the intent don't affect the check;
        // both must be set for Login to start a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardFormRefusesAnIncompleteCardAndShowsADeclinedCharge() {
        PaymentStriptSelectPackage form = cardForm("Silver");
        assertEquals("Pay $30.0", ((TextView) form.findViewById(R.id.pay)).getText().toString());

        // An empty form is stopped at the card number, and the refusal shows as an EditText error
        // rather than a toast.
        form.findViewById(R.id.pay).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.cardnum)).getError());
        fillCard(form);
        // A two-digit CVC is refused, while the 123 from fillCard passes.
        fill(form, R.id.cvcnum, "12");
        form.findViewById(R.id.pay).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.cvcnum)).getError());
        fillCard(form);
        // Seven digits fail where the ten in fillCard pass, and 73 fails where 73301 passes; both
        // refusals appear as toasts.
        fill(form, R.id.phone_edittext, "5551234");
        form.findViewById(R.id.pay).performClick();
        assertEquals("Please enter Phone Number", ShadowToast.getTextOfLatestToast());
        fillCard(form);
        fill(form, R.id.zipcode, "73");
        form.findViewById(R.id.pay).performClick();
        assertEquals("Please enter Zipcode", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown yet, so none of the refused attempts got as far as a request.
        assertNull("no request while the card is incomplete", ShadowDialog.getLatestDialog());

        fillCard(form);
        form.findViewById(R.id.pay).performClick();
        // pays is still false, so the backend declines. The form stays open, starts nothing and
        // leaves the saved package empty.
        waitForDialog("Payment declined");
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("", SessionManager.get_packageName(prefs));
    }

    @Test
    public void paidChargeSavesThePackageAndLoginThenUnlocksChat() {
        // Set before paying, because the server reads the flag on each charge.
        pays = true;
        PaymentStriptSelectPackage form = cardForm("Silver");
        fillCard(form);
        form.findViewById(R.id.pay).performClick();
        Intent success = nextStarted(form);
        assertEquals(PaymentSuccess.class.getName(), success.getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertEquals("Silver", SessionManager.get_packageName(prefs));

        // A later login reads the saved package from the backend: chat and favourites are open.
        prefs.edit().clear().commit();
        assertEquals(Main_Activity.class.getName(),
                nextStarted(logIn("dan@example.com", "password4")).getComponent().getClassName());
        // Status 1 here, against the 0 saved for the Free plan.
        assertEquals("1", SessionManager.get_packageStatus(prefs));
    }
}
