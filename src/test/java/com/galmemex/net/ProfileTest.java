/*
 * Tests profile editing inside Main_Activity. editProfile opens the user's profile and then its
 * edit screen, and waits until the city and gender spinners have a selection, which marks the
 * saved profile as loaded. The backend counts multipart requests in editprofilePosts, so tests can
 * check that a name change, with or without a new picture, is sent as one post. changePicture
 * answers the camera or gallery screen with a given result. option searches the advanced options
 * list recursively for a button by its label. The advanced-option tests save their choices and
 * then reopen the screen to read them back from the backend.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.fragment.Dashboard;
import com.galmemex.net.fragment.EditAdvanceProfile;
import com.galmemex.net.global.SessionManager;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** EditProfile and EditAdvanceProfile, reached from the Dashboard through the user's profile. */
public class ProfileTest extends AppTest {

    /** Multipart posts: on these screens only editprofile is one. */
    private final AtomicInteger editprofilePosts = new AtomicInteger();
    /**
     * Kept across editProfile calls in one test, so the activity is started once and later calls
     * reuse it.
     */
    private Main_Activity main;

    @Override
    protected BackendServer newServer() {
        // Counting happens before the call to the normal handler, so every request still gets its
        // usual response.
        return new BackendServer(0) {
            @Override
            public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
                // String.valueOf turns an absent header into the text "null", so a request with no
                // content type is simply not counted instead of throwing.
                if (String.valueOf(session.getHeaders().get("content-type")).startsWith("multipart/")) {
                    editprofilePosts.incrementAndGet();
                }
                return super.serve(session);
            }
        };
    }

    /** Opens EditProfile from the Dashboard (profile, then its edit button) and waits for the profile. */
    private void editProfile() {
        // Only the first call saves user 1 and starts the activity. A second call, as in
        // advanceOptions after a save, works on the activity that is already running.
        if (main == null) {
            SessionManager.save_user_id(prefs, "1");
            main = start(Main_Activity.class);
        }
        main.findViewById(R.id.profile).performClick();
        // Idling the main looper lets the fragment change from each click finish before the next
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.edit_profile_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner city = main.findViewById(R.id.city);
        Spinner gender = main.findViewById(R.id.gender);
        // Positions above 0 mean that both spinners have moved off their first entry, which
        // happens once the loaded profile is applied.
        waitFor("the profile with its place", () -> city.getSelectedItemPosition() > 0
                && gender.getSelectedItemPosition() > 0);
    }

    /** Taps the picture, then camera or gallery, and answers the screen that opens. */
    private void changePicture(int button, int result, Intent data) {
        main.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The intent started for a result is handed back with the given result code and data, as
        // the picker screen would return it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, result, data);
    }

    private void update(String name) {
        ((EditText) main.findViewById(R.id.username)).setText(name);
        main.findViewById(R.id.buton_Update).performClick();
        // Both waits are needed: the dialog confirms the save, and the Dashboard check confirms
        // the screen has moved on.
        waitForDialog("Profile Updated Successfully");
        waitForDashboard();
    }

    private void waitForDashboard() {
        waitFor("Dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof Dashboard);
    }

    @Test
    public void aNewNameIsSavedThenDashboardShows() {
        nextStarted(logIn("ann@example.com", "password1"));
        editProfile();
        update("Ann Marie");
        assertEquals("Ann Marie", SessionManager.get_name(prefs));
        // Exactly one multipart post is made for the name change.
        assertEquals(1, editprofilePosts.get());
    }

    @Test
    public void aNewNameAndPictureArePostedOnce() throws Exception {
        nextStarted(logIn("ann@example.com", "password1"));
        editProfile();
        String oldImage = SessionManager.get_image(prefs);
        // Answers the gallery with a .png pick, so update sends the name together with a new
        // picture.
        changePicture(R.id.gallery, Activity.RESULT_OK, picked(".png"));
        update("Ann Marie");
        // Waits until no progress dialog is still showing, so the count below is read only after
        // every request has finished.
        waitFor("every update done", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Still one post with the picture included, so the name and the picture travel in the same
        // multipart request.
        assertEquals(1, editprofilePosts.get());
        assertNotEquals(oldImage, SessionManager.get_image(prefs));
    }

    @Test
    public void aCancelledCameraShotLeavesThePictureAsItWas() {
        // Registers Picked as the provider for the media authority before the camera path is used.
        Robolectric.setupContentProvider(Picked.class, "media");
        editProfile();
        String oldImage = SessionManager.get_image(prefs);
        // A cancelled shot with no data must leave the stored image unchanged through the update.
        changePicture(R.id.camera, Activity.RESULT_CANCELED, null);
        update("Ann Lee");
        assertEquals(oldImage, SessionManager.get_image(prefs));
    }

    /**
     * A depth-first search that returns the first CompoundButton whose text equals name. It
     * returns null when nothing matches, and the wait in advanceOptions relies on that.
     */
    private static CompoundButton option(View v, String name) {
        if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(name)) {
            return (CompoundButton) v;
        }
        // The loop condition also checks for ViewGroup, so a leaf view ends that branch without a
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CompoundButton found = option(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ListView advanceOptions() {
        editProfile();
        main.findViewById(R.id.adv_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.advance_list);
        // The presence of Cooking shows that the option types have arrived from the backend.
        waitFor("the option types", () -> option(list, "Cooking") != null);
        return list;
    }

    @Test
    public void submitBeforeTheOptionsCameLeavesTheScreenAsItIs() {
        editProfile();
        // With the server stopped, the options request fails, so submit runs with no options
        // loaded and must leave EditAdvanceProfile in place.
        stopServer();
        main.findViewById(R.id.adv_options).performClick();
        waitForDialog("Error from server");
        main.findViewById(R.id.adv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof EditAdvanceProfile);
    }

    @Test
    public void savedAdvanceOptionsAreReadBackWithTheProfile() {
        ListView list = advanceOptions();
        // Starting state from the seeded profile: Reading ticked, Cooking not.
        assertTrue(option(list, "Reading").isChecked());
        assertFalse(option(list, "Cooking").isChecked());
        // Each click toggles its box, so Reading is cleared and Cooking is ticked.
        option(list, "Reading").performClick();
        option(list, "Cooking").performClick();
        main.findViewById(R.id.adv_submit).performClick();
        ((AlertDialog) waitForDialog("Profile Updated Successfully")).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitForDashboard();

        // Reopening reloads the options from the backend. Traveling was not touched and stays
        // ticked.
        list = advanceOptions();
        assertFalse(option(list, "Reading").isChecked());
        assertTrue(option(list, "Cooking").isChecked());
        assertTrue(option(list, "Traveling").isChecked());
    }
}
