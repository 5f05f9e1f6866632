/*
 * Robolectric tests drive the sign-up path from Login through User_Agreement, Signup and
 * Update_Profile to Upgrade_Account. They check the screen each step starts, the toast each
 * refused field gives, and what lands in the session prefs. pickPicture answers Signup's gallery
 * request with a picked file. updateProfile opens Update_Profile with the extras Signup would pass
 * and a temporary image. listed and select wait for a spinner's list to come from the backend
 * before reading or choosing it, so a child spinner (state, city) is only touched after its parent
 * has been selected. The inherited start, nextStarted, waitFor, logIn and prefs do the launching,
 * waiting and storage.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galmemex.net.global.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class SignupTest extends AppTest {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /**
     * A fresh folder per test, deleted afterwards, so tmp.newFile("u.png") never finds the file
     * already there; newFile throws when the file exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the picture, and answers the gallery pick with a real image file. */
    private void pickPicture(Signup signup) throws Exception {
        Intent picture = picked(".png");
        signup.findViewById(R.id.profile_pic).performClick();
        Intent pick = shadowOf(signup).getNextStartedActivity();
        // receiveResult delivers picture to Signup's onActivityResult under the request code
        // Signup used to start pick.
        shadowOf(signup).receiveResult(pick, Activity.RESULT_OK, picture);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void fill(Signup signup, String name, String email, String pass) {
        type(signup, R.id.edttxt_name, name);
        type(signup, R.id.edttxt_email, email);
        type(signup, R.id.edttxt_pass, pass);
        // Each call submits at once and overwrites all three fields, so a later call in a loop
        // does not inherit an earlier value.
        signup.findViewById(R.id.btn_signup).performClick();
    }

    /** Update_Profile as Signup opens it, with a picture file. */
    private Update_Profile updateProfile(String email) throws Exception {
        File image = tmp.newFile("u.png");
        // The file holds real PNG bytes, so code that decodes image_path gets a valid image rather
        // than an empty file.
        Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Update_Profile.class)
                .putExtra("name", "Tess Test").putExtra("email", email).putExtra("pass", "secret123")
                .putExtra("image_path", image.getPath());
        return start(Update_Profile.class, intent);
    }

    /** Waits until the spinner's list, asked of the backend, shows item at position. */
    private Spinner listed(Update_Profile up, int id, int position, String item) {
        Spinner s = up.findViewById(id);
        // Count is checked before getItem so the lookup stays in range while the list is still
        // short or missing.
        waitFor(item + " in the list", () -> s.getAdapter() != null && s.getAdapter().getCount() > position
                && item.equals(s.getAdapter().getItem(position)));
        return s;
    }

    /** Selects the item at position once the spinner's list has come. */
    private void select(Update_Profile up, int id, int position, String item) {
        Spinner s = listed(up, id, position, item);
        // Selects at once: the selection listener then runs without waiting for a layout pass.
        s.setSelection(position, false);
        // Runs what the selection listener posted to the main looper, such as loading the next
        // spinner's list, before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, s.getSelectedItemPosition());
    }

    /**
     * NATIVE graphics mode lets Robolectric decode real pixels, so the 8-pixel width shows an
     * actual bitmap reached the preview rather than a placeholder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsDecodedForThePreviewWhenScreensAreDrawn() throws Exception {
        Signup signup = start(Signup.class);
        pickPicture(signup);
        Drawable preview = ((ImageView) signup.findViewById(R.id.profile_pic)).getDrawable();
        assertEquals(8, ((BitmapDrawable) preview).getBitmap().getWidth());
    }

    @Test
    public void signsUpFromLoginAndTheAccountLogsIn() throws Exception {
        Login login = start(Login.class);
        // No agreement has been saved yet, so the sign-up link goes to User_Agreement first.
        login.findViewById(R.id.relative_bottom).performClick();
        Intent next = nextStarted(login);
        assertEquals(User_Agreement.class.getName(), next.getComponent().getClassName());
        User_Agreement agreement = start(User_Agreement.class, next);
        agreement.findViewById(R.id.accept).performClick();
        assertEquals(Signup.class.getName(), nextStarted(agreement).getComponent().getClassName());
        // Accepting both starts Signup and finishes the agreement screen, so Back cannot return to
        // it.
        assertTrue(agreement.isFinishing());

        // Once accepted, the link opens Signup directly.
        login.findViewById(R.id.relative_bottom).performClick();
        next = nextStarted(login);
        assertEquals(Signup.class.getName(), next.getComponent().getClassName());
        Signup signup = start(Signup.class, next);
        pickPicture(signup);
        // A new email, so the backend has no account for it and sign-up succeeds.
        String email = LoginTest.newEmail();
        fill(signup, "Tess Test", email, "secret123");

        Update_Profile update = start(Update_Profile.class, nextStarted(signup));
        update.findViewById(R.id.skip).performClick();
        // Skip leaves the optional fields empty and still submits the account.
        assertEquals(Upgrade_Account.class.getName(), nextStarted(update).getComponent().getClassName());

        // Clearing prefs drops the local session, so the name and image checked below must come
        // from the backend through logIn.
        prefs.edit().clear().commit();
        assertEquals(Upgrade_Account.class.getName(),
                nextStarted(logIn(email, "secret123")).getComponent().getClassName());
        assertEquals("Tess Test", SessionManager.get_name(prefs));
        assertFalse(SessionManager.get_image(prefs).isEmpty());
    }

    @Test
    public void updateRegistersTheGivenProfile() throws Exception {
        Update_Profile update = updateProfile(LoginTest.newEmail());
        type(update, R.id.edttxt_ag, "30");
        type(update, R.id.edttxt_location, "5 Main Street");
        // Order matters: the state list loads only after a country is chosen, and the city list
        // only after a state.
        select(update, R.id.gender, 2, "Female");
        select(update, R.id.country, 2, "United States");
        select(update, R.id.state, 1, "California");
        select(update, R.id.city, 2, "San Francisco");
        update.findViewById(R.id.buton_Update).performClick();
        assertEquals(Upgrade_Account.class.getName(), nextStarted(update).getComponent().getClassName());
        assertEquals("30", SessionManager.get_age(prefs));
        assertEquals("Female", SessionManager.get_gender(prefs));
        // The address is the city, then " | ", then the state, as in "San Francisco | California".
        assertEquals("San Francisco | California", SessionManager.get_address(prefs));
        assertEquals("United States", SessionManager.get_country(prefs));
    }

    @Test
    public void aTakenEmailIsRefusedWithTheServersMessage() throws Exception {
        String email = LoginTest.newEmail();
        // The email is taken before Update_Profile submits, so the server refuses it.
        registerOnBackend(email, "other1234");
        Update_Profile update = updateProfile(email);
        update.findViewById(R.id.skip).performClick();
        waitForDialog("This email is already registered");
        assertNull(shadowOf(update).getNextStartedActivity());
        // After the refusal no screen opens and the user id stays at its empty default.
        assertEquals("", SessionManager.get_user_id(prefs));
    }

    @Test
    public void signupChecksEachFieldAndThePicture() throws Exception {
        SessionManager.save_check_agreement(prefs, true);
        Signup signup = start(Signup.class);
        // Each row is name, email, password and the expected toast. Each row fixes the field the
        // row before it failed, so the toasts follow the order of the checks. " " counts as no
        // name, "a@example" is not accepted as an email, "secret1" has 7 characters, and the last
        // row fails only on the missing picture.
        String[][] cases = {
                {" ", "a@example.com", "secret123", "Please enter Name"},
                {"Tess", "a@example", "secret123", "Please enter a valid Email address"},
                {"Tess", "a@example.com", "", "Please enter password"},
                {"Tess", "a@example.com", "secret1", "Password must be minimum 8 characters"},
                {"Tess", "a@example.com", "secret123", "Please select a profile picture"},
        };
        for (String[] c : cases) {
            fill(signup, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A failed check must start nothing; the assertion also clears the queue for the next
            // row.
            assertNull(shadowOf(signup).getNextStartedActivity());
        }
    }

    @Test
    public void updateChecksEachFieldBeforePosting() throws Exception {
        Update_Profile update = updateProfile(LoginTest.newEmail());
        // Each check reads a list the backend fills: while one is loading nothing is selected (-1).
        listed(update, R.id.gender, 1, "Male");
        // Once both lists are loaded, nothing is selected in them yet, so the gender and country
        // checks fail as expected.
        listed(update, R.id.country, 1, "India");
        View button = update.findViewById(R.id.buton_Update);
        button.performClick();
        assertEquals("Please enter Age", ShadowToast.getTextOfLatestToast());
        type(update, R.id.edttxt_ag, "30");
        button.performClick();
        assertEquals("Please select Gender", ShadowToast.getTextOfLatestToast());
        select(update, R.id.gender, 1, "Male");
        button.performClick();
        assertEquals("Please Select Country", ShadowToast.getTextOfLatestToast());
        select(update, R.id.country, 1, "India");
        // Delhi, at position 2, appears only after India is chosen, because the state list depends
        // on the country.
        listed(update, R.id.state, 2, "Delhi");
        button.performClick();
        assertEquals("Please Select State", ShadowToast.getTextOfLatestToast());
        select(update, R.id.state, 2, "Delhi");
        listed(update, R.id.city, 1, "New Delhi");
        button.performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the last refusal, the idle loop leaves the progress wheel hidden and saves no chat
        // id, so nothing was posted.
        assertEquals(View.GONE, update.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals("", SessionManager.get_quickbloxID(prefs));
    }
}
