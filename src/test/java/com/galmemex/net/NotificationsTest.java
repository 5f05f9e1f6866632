/*
 * Drives Main_Activity with a saved user id and a friend-request notification type so that it
 * opens the notification list, then checks that list against the backend's seeded users.
 * openAfterAFriendRequest is the shared setup each test calls once, and it keeps the activity in
 * main for later lookups.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmemex.net.Models.UserModel;
import com.galmemex.net.fragment.FriendsProfile;
import com.galmemex.net.global.SessionManager;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** Notification_list, which the Dashboard opens after a friend-request notification. */
public class NotificationsTest extends AppTest {

    private Main_Activity main;

    /**
     * Both session values are saved before start, since the activity acts on them while opening.
     * The wait ends only once the list exists and the progress wheel is gone, so counts read
     * afterwards reflect the finished load.
     */
    private ListView openAfterAFriendRequest(String userId) {
        SessionManager.save_user_id(prefs, userId);
        SessionManager.save_notification_type(prefs, "friendReq");
        main = start(Main_Activity.class);
        waitFor("the requests", () -> main.findViewById(R.id.listvw) != null
                && main.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        return main.findViewById(R.id.listvw);
    }

    @Test
    public void listsWhoSentARequestAndATapOpensTheirProfile() {
        ListView list = openAfterAFriendRequest("1");
        assertEquals(1, list.getCount());
        assertEquals("Eva Green", ((UserModel) list.getItemAtPosition(0)).getFirstName());

        shadowOf(list).performItemClick(0);
        // The wait needs both the upper-cased name in the container and the list gone, so the
        // fragment lookup below finds the profile and not the list.
        waitFor("Eva's profile", () -> contains(main.findViewById(R.id.frame_container), "EVA GREEN")
                && main.findViewById(R.id.listvw) == null);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(FriendsProfile.class, shown.getClass());
        // The tapped row's user id reaches the profile as its id argument.
        assertEquals("5", shown.getArguments().getString("id"));
    }

    @Test
    public void withoutRequestsItSaysSo() {
        // User 3 has no pending requests in the seeded data, so the empty-state text is expected.
        ListView list = openAfterAFriendRequest("3");
        assertEquals(0, list.getCount());
        TextView notfound = main.findViewById(R.id.notfound);
        assertEquals(View.VISIBLE, notfound.getVisibility());
        assertEquals(main.getString(R.string.notification_list_notfound), notfound.getText().toString());
    }
}
