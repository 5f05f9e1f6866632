/*
 * Drives the dashboard fragment inside Main_Activity against the test backend: its profile text
 * and photo grid, the screens its buttons open, the upgrade prompt for unpaid users, the
 * favourites list with its search, and the package check. Each test builds its activity through
 * main() and reads whatever fragment shown() returns for the container. Paid cases first post the
 * two payment actions for user 1, so the server answers as for a paying user. Some tests compare
 * volleyThreads() before and after repeated loads, so screens that are opened again cannot keep
 * starting request threads.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galmemex.net.Qchat.ui.activities.main.MainActivity;
import com.galmemex.net.fragment.Dashboard;
import com.galmemex.net.fragment.EditProfile;
import com.galmemex.net.fragment.Favourite_list;
import com.galmemex.net.fragment.Photos_View;
import com.galmemex.net.fragment.UserProfile;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DashboardTest extends SocialTest {

    /**
     * Looks the id up in the view of the fragment shown() returns, so the click lands on the
     * screen that currently fills the container.
     */
    private static void click(Main_Activity main, int id) {
        shown(main).getView().findViewById(id).performClick();
    }

    @Test
    public void showsProfileHobbiesAndGalleryAndOpensATappedPhoto() {
        Main_Activity main = main();
        assertEquals("ANN LEE", text(main, R.id.uname));
        // The trailing space is part of the expected label, so this pins the exact format the
        // dashboard builds.
        assertEquals("Wants to date with Relationship 25 - 35 ", text(main, R.id.tv_chat_with));
        assertEquals("Reading | Traveling", text(main, R.id.hobyes));

        // the second photo sits first in the right-hand column
        ViewGroup grid = shown(main).getView().findViewById(R.id.staggeredGridView1);
        ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // Waiting for the adapter as well as the fragment type keeps the next lines from calling
        // getCount() on a null adapter while the fragment is already showing.
        waitFor("the photos", () -> shown(main) instanceof Photos_View
                && ((ViewPager) shown(main).getView().findViewById(R.id.photos_pager)).getAdapter() != null);
        ViewPager pager = shown(main).getView().findViewById(R.id.photos_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 is the second photo, the one tapped in the grid, so the pager opens on the
        // tapped photo and not on the first.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void comingBackToTheDashboardKeepsOneRequestQueue() {
        // Read before main() so the dashboard's first load counts toward the measured growth too.
        long before = volleyThreads();
        Main_Activity main = main();
        for (int i = 0; i < 3; i++) {
            click(main, R.id.profile);
            waitFor("the user profile", () -> shown(main) instanceof UserProfile);
            main.getOnBackPressedDispatcher().onBackPressed();
            // Waiting for the photo count of 3 ends each round only after the dashboard has loaded
            // again, so every return finishes its requests before the next click.
            waitFor("the dashboard again", () -> shown(main) instanceof Dashboard
                    && text(main, R.id.photocount).equals("3"));
        }
        // After three round trips, growth above four threads would mean each return started new
        // ones instead of reusing a single request queue.
        assertTrue(volleyThreads() - before <= 4);
    }

    @Test
    public void profileOpensUserProfileWhoseEditButtonOpensEditProfile() {
        Main_Activity main = main();
        click(main, R.id.profile);
        waitFor("the user profile", () -> shown(main) instanceof UserProfile);
        assertEquals("I love books and long trips.", text(main, R.id.tv_about_me));
        click(main, R.id.edit_profile_button);
        // The edit field holds the name in mixed case, while the dashboard label shows it
        // upper-cased.
        waitFor("the edit screen with the profile", () -> shown(main) instanceof EditProfile
                && text(main, R.id.username).equals("Ann Lee"));
    }

    @Test
    public void unpaidChatAndFavouritesAskToUpgradeAndUpgradeOpensUpgradeAccount() {
        Main_Activity main = main();
        // Both buttons of the upgrade prompt are checked: negative only closes it and leaves the
        // dashboard, positive starts Upgrade_Account.
        click(main, R.id.fav_button);
        AlertDialog d = (AlertDialog) waitForDialog("Please Upgrade your account for this");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(main) instanceof Dashboard);

        click(main, R.id.chat);
        d = (AlertDialog) waitForDialog("Please Upgrade your account for this");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Upgrade_Account.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void paidUserChatsAndSeesFavourites() throws Exception {
        // Recorded before main() runs, so the dashboard treats user 1 as paid from its first load.
        assertEquals("Success", post("action", "paymentpaykings", "email", "ann@example.com", "orderid", "2")
                .getString("status"));
        assertEquals("Success", post("action", "paymentsave", "user_id", "1", "package_id", "2").getString("status"));
        // Closing the chat session here makes the chat button take the sign-in path through
        // Chat_inner.
        AppSession.getSession().closeAndClear();
        Main_Activity main = main();

        // no chat session yet: Chat_inner signs in, then opens the chat
        click(main, R.id.chat);
        Intent signIn = nextStarted(main);
        assertEquals(Chat_inner.class.getName(), signIn.getComponent().getClassName());
        // Starting Chat_inner with the intent it was given and expecting MainActivity next checks
        // the second half of that path.
        assertEquals(MainActivity.class.getName(),
                nextStarted(start(Chat_inner.class, signIn)).getComponent().getClassName());

        click(main, R.id.fav_button);
        waitFor("the favourites", () -> shown(main) instanceof Favourite_list && names(main).equals("Bob Smith"));

        // short input sends no search and, typed on, still says why
        EditText search = shown(main).getView().findViewById(R.id.edittxt_search);
        search.setText("D");
        search.setText("Da");
        assertEquals("Enter minimum 3 letters for search", ShadowToast.getTextOfLatestToast());
        // No recorded post carries a searchkey, so neither text under three letters reached the
        // server.
        assertTrue(posts.stream().noneMatch(p -> p.containsKey("searchkey")));
    }

    /** Ann, paid, with these users added to her favourites, opens them from the dashboard. */
    private Main_Activity favourites(String... ids) throws Exception {
        // Payment and favourites are stored on the server before main(), so the dashboard and the
        // list read them on their first load; the wait below checks only a prefix because the
        // added ids follow in the list.
        post("action", "paymentpaykings", "email", "ann@example.com", "orderid", "2");
        post("action", "paymentsave", "user_id", "1", "package_id", "2");
        for (String id : ids) {
            post("action", "makeFavourite", "loginId", "1", "userId", id);
        }
        Main_Activity main = main();
        click(main, R.id.fav_button);
        waitFor("the favourites", () -> shown(main) instanceof Favourite_list && names(main).startsWith("Bob Smith"));
        settle();
        return main;
    }

    private static void search(Main_Activity main, String key) {
        ((EditText) shown(main).getView().findViewById(R.id.edittxt_search)).setText(key);
    }

    @Test
    public void searchShowsTheLastTextsMatchesAndShortTextTheFavouritesAgain() throws Exception {
        // Adding id 3 gives two favourites, so a search matching just one of them visibly narrows
        // the list.
        Main_Activity main = favourites("3");
        assertEquals("Bob Smith, Carl Jones", names(main));
        long threads = volleyThreads();
        // Two keys typed back to back: both requests must reach the server, yet only the later
        // key's result may stay on screen.
        search(main, "Jon");
        search(main, "Jone");
        waitFor("both searches", () -> pages("myFavouriteList", "Jon").size() == 1
                && pages("myFavouriteList", "Jone").size() == 1);
        settle();
        assertEquals("Carl Jones", names(main));

        // Two letters are below the minimum, so the list goes back to the full favourites instead
        // of searching.
        search(main, "Jo");
        waitFor("the favourites again", () -> names(main).equals("Bob Smith, Carl Jones"));
        assertTrue(volleyThreads() - threads <= 4);
    }

    @Test
    public void aSearchTypedAfterAScreenfulOfFavouritesAsksForItsFirstPageOnce() throws Exception {
        // Ten more favourites fill more than a screen, so the list could ask for further pages;
        // the search typed afterwards must still ask only for its own page 1.
        String[] fans = new String[10];
        for (int i = 0; i < fans.length; i++) {
            fans[i] = registerOnBackend("fan" + i + "@example.com", "password");
        }
        Main_Activity main = favourites(fans);
        search(main, "Bob");
        waitFor("the search", () -> !pages("myFavouriteList", "Bob").isEmpty());
        settle();
        assertEquals(Arrays.asList("1"), pages("myFavouriteList", "Bob"));
        assertEquals("Bob Smith", names(main));
    }

    @Test
    public void packageSavedAtLoginIsLockedOnceTheServerSaysUnpaid() {
        // A paid status saved locally, as login saves it, does not win over the server: once
        // main() has loaded, checkPackage() returns false for user 1.
        SessionManager.save_packageStatus(prefs, "1");
        Main_Activity main = main();
        assertFalse(((Dashboard) shown(main)).checkPackage());
    }
}
