/*
 * Walks Main_Activity's side menu through its drawer ListView: entries that put a fragment into
 * the frame container, with the arguments each fragment receives, entries that start activities or
 * open pages under the server's URL, and Logout. Entries are found by label text, so a missing
 * label fails with an error naming it instead of clicking the wrong row.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galmemex.net.fragment.AboutUs;
import com.galmemex.net.fragment.ChangePassword;
import com.galmemex.net.fragment.Chat;
import com.galmemex.net.fragment.Classifieds;
import com.galmemex.net.fragment.Classifieds_Party_All;
import com.galmemex.net.fragment.Dashboard;
import com.galmemex.net.fragment.Friends_list;
import com.galmemex.net.fragment.SearchPartners;
import com.galmemex.net.fragment.UploadPhotos;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Main_Activity's side menu, driven through its real drawer list. */
public class MainMenuTest extends AppTest {

    /**
     * Set by openMain(), which every test calls first.
     */
    private Main_Activity main;
    private ListView menu;

    private void openMain() {
        main = startAsAnn();
        menu = main.findViewById(R.id.list_slidermenu);
    }

    /** Clicks the drawer entry with this label. */
    private void click(String label) {
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                // Passing a real row view, position and adapter id makes the click reach the
                // activity's listener as a tap on that row would.
                menu.performItemClick(adapter.getView(i, null, menu), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private Fragment shown(String label, Class<? extends Fragment> type) {
        click(label);
        // The one-element array lets the lambda keep the fragment it found, since a captured local
        // must be effectively final.
        Fragment[] f = new Fragment[1];
        waitFor(label + " showing " + type.getSimpleName(), () -> type.isInstance(
                f[0] = main.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return f[0];
    }

    private Intent started(String label) {
        click(label);
        return nextStarted(main);
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        openMain();
        // Fifteen equals the ten fragment entries, four started screens and Logout checked across
        // the two tests, so an added entry fails this count.
        assertEquals(15, menu.getAdapter().getCount());
        waitFor("Dashboard first", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof Dashboard);
        shown("Friends", Friends_list.class);
        // The photo entry passes no arguments, while the video entry reuses UploadPhotos with type
        // set to video.
        assertNull(shown("Add/Remove Photo", UploadPhotos.class).getArguments());
        assertEquals("video", shown("Add/Remove Video", UploadPhotos.class).getArguments().getString("type"));
        shown("Search Partners", SearchPartners.class);
        shown("Chat/Video Chat", Chat.class);
        shown("Classifieds", Classifieds.class);
        // My Classifieds is scoped to the logged-in user, id 1.
        assertEquals("1", shown("My Classifieds", Classifieds_Party_All.class).getArguments().getString("user_id"));
        shown("Change Password", ChangePassword.class);
        shown("Help", AboutUs.class);
        shown("Dashboard", Dashboard.class);

        assertEquals(Upgrade_Account.class.getName(), started("Upgrade Account").getComponent().getClassName());
        assertEquals(UpdateSecurityQuestions.class.getName(),
                started("Update Security Questions").getComponent().getClassName());
        // Labels must match exactly, including this spelling.
        Intent terms = started("Tearms & Conditions");
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Both pages are built on the server's base URL, so they point at the test server.
        assertEquals(server.url() + "terms", terms.getDataString());
        Intent privacy = started("Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(server.url() + "privacy", privacy.getDataString());
        // None of the started screens finishes the main activity, unlike Logout below.
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionSoSplashOpensLogin() throws Exception {
        openMain();
        click("Logout");
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", SessionManager.get_user_id(prefs));
        assertFalse(SessionManager.get_check_login(prefs));

        // Granting every permission the manifest asks for lets Splash go on to the next screen
        // instead of stopping at a permission request.
        String[] permissions = main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        assertEquals(Login.class.getName(), nextStarted(start(Splash.class)).getComponent().getClassName());
    }
}
