/*
 * Exercises the friend profile fragment: opening it from the friends list, its details and
 * galleries, the heart that adds or removes a favourite, the unfriend button with its
 * confirmation, and what happens after a failed load. Most tests open a profile by committing a
 * FriendsProfile with an id argument straight into the frame container, without going through the
 * list. Server effects are read back through the log of posted requests and the lists the backend
 * returns. Dialog answers go through answer(), which idles the looper after the click so the
 * listener's work has run before the checks.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galmemex.net.fragment.FriendsProfile;
import com.galmemex.net.fragment.Friends_list;
import com.galmemex.net.fragment.Photos_View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FriendsProfileTest extends SocialTest {

    private Main_Activity profile(String id, String nameAge) {
        return open(main(), id, nameAge);
    }

    /** Opens the profile of the user as a Friends_list tap does, and waits for its details. */
    private Main_Activity open(Main_Activity main, String id, String nameAge) {
        show(main, id);
        waitFor("the profile", () -> text(main, R.id.name_age).equals(nameAge));
        return main;
    }

    /**
     * commitNow() swaps the container synchronously, so callers can look for the fragment at once;
     * the profile reads its user from the id argument.
     */
    private static void show(Main_Activity main, String id) {
        FriendsProfile profile = new FriendsProfile();
        Bundle args = new Bundle();
        args.putString("id", id);
        profile.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, profile).commitNow();
    }

    private static ViewPager pager(Main_Activity main, int id) {
        return shown(main).getView().findViewById(id);
    }

    private static void click(Main_Activity main, int id) {
        shown(main).getView().findViewById(id).performClick();
    }

    private void answer(String dialogText, int button) {
        ((AlertDialog) waitForDialog(dialogText)).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's listener runs from the looper
    }

    /**
     * Counts every makeFavourite post in either direction, since removing and adding both use that
     * action.
     */
    private long favouriteRequests() {
        return posts.stream().filter(p -> "makeFavourite".equals(p.get("action"))).count();
    }

    @Test
    public void showsTheFriendTappedInTheListWithHisGallery() {
        Main_Activity main = main();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        // Position 1 of the side menu is the friends entry, as this wait confirms.
        waitFor("the friends", () -> shown(main) instanceof Friends_list && !names(main).isEmpty());
        ((ListView) shown(main).getView().findViewById(R.id.listvw)).performItemClick(null, 0, 0);
        // The adapter condition keeps the gallery count below from being read before the photos
        // are set.
        waitFor("Bob's profile", () -> shown(main) instanceof FriendsProfile
                && text(main, R.id.name_age).equals("BOB SMITH | 30")
                && ((ViewPager) shown(main).getView().findViewById(R.id.photogallery)).getAdapter() != null);
        assertEquals("4 LAKE VIEW", text(main, R.id.location));
        assertEquals("Traveling | Cooking ", text(main, R.id.hobby));
        assertEquals("Wants to date with Friendship 22 - 32 ", text(main, R.id.tv_chat_with));
        assertEquals(1, ((ViewPager) shown(main).getView().findViewById(R.id.photogallery)).getAdapter().getCount());
    }

    @Test
    public void heartTogglesTheFavouriteOnTheServer() throws Exception {
        Main_Activity main = main();
        // Read after main() so that only this profile's loads and the two taps count.
        long threads = volleyThreads();
        open(main, "2", "BOB SMITH | 30");
        click(main, R.id.fav_button);
        // The heart starts on, since user 2 is already a favourite, so the first tap asks before
        // removing.
        answer("Remove from Favourite", DialogInterface.BUTTON_POSITIVE);
        waitFor("the removal", () -> favouriteRequests() == 1);
        assertEquals("", listed("myFavouriteList"));

        click(main, R.id.fav_button);
        waitFor("the adding", () -> favouriteRequests() == 2);
        assertEquals("Bob Smith", listed("myFavouriteList"));
        // one request queue serves the screen's loads and both taps
        assertTrue(volleyThreads() - threads <= 4);
    }

    @Test
    public void theFriendsStripIsWholeAgainBackFromAPhoto() {
        Main_Activity main = profile("2", "BOB SMITH | 30");
        // Waiting for two friends and one photo view first establishes the full strip, so the
        // final count shows whether it survived the trip to the photo and back.
        waitFor("Bob's friends and photo", () -> pager(main, R.id.friendsgallery).getAdapter().getCount() == 2
                && pager(main, R.id.photogallery).getChildCount() == 1);
        pager(main, R.id.photogallery).getChildAt(0).performClick();
        waitFor("the photo", () -> shown(main) instanceof Photos_View);
        main.onBackPressed();
        waitFor("Bob's profile", () -> shown(main) instanceof FriendsProfile && text(main, R.id.name_age).equals("BOB SMITH | 30"));
        // settle() before the last read gives any reload after returning time to change the strip,
        // so a shrunken count is caught.
        settle();
        assertEquals(2, pager(main, R.id.friendsgallery).getAdapter().getCount());
    }

    @Test
    public void tapsOnAProfileThatFailedToLoadDoNothing() {
        Main_Activity main = main();
        // With the server stopped, the profile load fails and shows the error dialog; the three
        // buttons then must neither leave the screen nor fail.
        stopServer();
        show(main, "2");
        waitForDialog("Error from server");
        for (int id : new int[]{R.id.chat, R.id.profile_pic, R.id.remove_btn}) {
            click(main, id);
        }
        assertTrue(shown(main) instanceof FriendsProfile);
    }

    @Test
    public void keepingAFavouriteSendsNothingAndLeavesTheHeartOn() {
        Main_Activity main = profile("2", "BOB SMITH | 30");
        click(main, R.id.fav_button);
        answer("Remove from Favourite", DialogInterface.BUTTON_NEGATIVE);
        // still on: a second tap asks again instead of adding
        click(main, R.id.fav_button);
        waitForDialog("Remove from Favourite");
        assertEquals(0, favouriteRequests());
    }

    @Test
    public void aSeedUserLoggedInThroughLoginUnfriendsAfterConfirming() throws Exception {
        // Gives seed user 4 a package, so the login goes to Main_Activity rather than
        // Upgrade_Account.
        post("action", "paymentsave", "package_id", "1", "user_id", "4");
        assertEquals(Main_Activity.class.getName(),
                nextStarted(logIn("dan@example.com", "password4")).getComponent().getClassName());
        // Menu entry 1 opens the friends list.
        Main_Activity main = openMenu(1);
        waitFor("Dan's friends", () -> shown(main) instanceof Friends_list && names(main).equals("Ann Lee"));
        ((ListView) shown(main).getView().findViewById(R.id.listvw)).performItemClick(null, 0, 0);
        waitFor("Ann's profile", () -> shown(main) instanceof FriendsProfile
                && text(main, R.id.name_age).equals("ANN LEE | 27"));
        click(main, R.id.remove_btn);
        answer("Do you want to UnFriend this User", DialogInterface.BUTTON_POSITIVE);
        waitFor("the toast", () -> "Un-Friend Successfull".equals(ShadowToast.getTextOfLatestToast()));
        // The friend list read back no longer holds the user who unfriended, so the removal
        // reached the server.
        assertEquals("Bob Smith, Carl Jones", listed("friend"));
    }

    @Test
    public void declinedUnfriendLeavesTheHeartOff() throws Exception {
        // User 3 is a friend but not a favourite, so its heart starts off.
        Main_Activity main = profile("3", "CARL JONES | 35");
        click(main, R.id.remove_btn);
        answer("Do you want to UnFriend this User", DialogInterface.BUTTON_NEGATIVE);
        // still off: a tap adds Carl at once, with no removal question
        click(main, R.id.fav_button);
        waitFor("the adding", () -> favouriteRequests() == 1);
        // Adding the favourite leaves the friend list unchanged.
        assertEquals("Bob Smith, Carl Jones", listed("myFavouriteList"));
        assertEquals("Bob Smith, Carl Jones", listed("friend"));
    }

    @Test
    public void unfriendIsRefusedForSomeoneNotAFriend() throws Exception {
        // User 5 is not a friend, so the button refuses at once with a toast and shows no dialog.
        Main_Activity main = profile("5", "EVA GREEN | 24");
        click(main, R.id.remove_btn);
        assertEquals("Not Your Friend", ShadowToast.getTextOfLatestToast());

        // Bob's screen still takes him for a friend after he is removed elsewhere: the server refuses
        open(main, "2", "BOB SMITH | 30");
        // Removes the friendship on the backend behind the screen's back; 1001 and 1002 are the
        // chat ids of users 1 and 2.
        post("action", "removeFriend", "login_quickbloxID", "1001", "friend_quickbloxID", "1002");
        click(main, R.id.remove_btn);
        answer("Do you want to UnFriend this User", DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "You are not friends".equals(ShadowToast.getTextOfLatestToast()));
    }
}
