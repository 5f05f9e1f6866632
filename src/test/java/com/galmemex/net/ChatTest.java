/*
 * Signs in to the chat library's session through Chat_inner, using the email and password saved in
 * the preferences. It then opens the chat MainActivity and checks the local friend-request store
 * reached through DataManager. chatInner saves the login, starts the screen and idles the looper
 * until the screen finishes or shows a toast, then hands back whatever screen it started. The chat
 * session lives for the whole process, so the @After method clears it and each test signs in from
 * nothing.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.galmemex.net.Qchat.ui.activities.main.MainActivity;
import com.galmemex.net.fragment.Chat;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.qb.commands.friend.QBAddFriendCommand;
import com.quickblox.q_municate_db.managers.DataManager;
import com.quickblox.q_municate_db.managers.UserRequestDataManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chat_inner's sign-in to the chat stand-in, the chat screen, and service_inner's friend requests. */
public class ChatTest extends AppTest {

    @After
    public void signOutOfChat() {
        // the chat session is shared by every test of the run
        AppSession.getSession().closeAndClear();
    }

    /** Starts Chat_inner with this saved login; gives the screen it opens, or null once it has answered no. */
    private Intent chatInner(String email, String password) {
        SessionManager.save_emailid(prefs, email);
        SessionManager.save_password(prefs, password);
        Chat_inner screen = start(Chat_inner.class);
        // Either condition ends the wait: finishing covers the path that moves on, and a toast
        // covers the refusal, which starts nothing and makes getNextStartedActivity give null.
        waitFor("the sign-in", () -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The store is process-wide rather than per screen, so what one sign-in leaves in it is still
     * visible to the next.
     */
    private static UserRequestDataManager requests() {
        return DataManager.getInstance().getUserRequestDataManager();
    }

    @Test
    public void signsInAndOpensTheChatPage() {
        Intent next = chatInner("bob@example.com", "password2");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppSession.getSession().isLoggedIn());
        MainActivity chat = start(MainActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Chat);
        assertEquals("CHAT", ((TextView) chat.findViewById(R.id.text_toolbar)).getText().toString());
    }

    @Test
    public void keepsLocalChatDataForTheSameAccountOnly() {
        chatInner("bob@example.com", "password2");
        // Adds a local friend request for user 7 while the first account is signed in, giving the
        // later sign-ins something to keep or clear.
        QBAddFriendCommand.start(RuntimeEnvironment.getApplication(), 7);
        assertTrue(requests().existsByUserId(7));

        // a wrong password is refused, and the owner's data stays
        ShadowToast.reset();
        assertNull(chatInner("bob@example.com", "wrongpass"));
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        // A refused sign-in for the same email must not touch that account's stored requests.
        assertTrue(requests().existsByUserId(7));

        chatInner("carl@example.com", "password3");
        // Signing in as a different account must clear the earlier account's local requests.
        assertFalse(requests().existsByUserId(7));
    }

    @Test
    public void serviceInnerStoresAFriendRequestButNotForNoUser() {
        MainActivity chat = start(MainActivity.class);
        // Id 0 runs second, so the last toast is its refusal, while the request stored for 7 just
        // before stays in place.
        for (int userId : new int[]{7, 0}) {
            service_inner fragment = new service_inner();
            Bundle args = new Bundle();
            args.putInt("userId", userId);
            fragment.setArguments(args);
            // commitNow attaches the fragment at once, so it reads its userId argument and stores
            // the request before the looper is idled.
            chat.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(requests().existsByUserId(7));
        assertEquals("The friend request could not be saved", ShadowToast.getTextOfLatestToast());
        // Deleting the request keeps the shared store empty of this test's data for the tests
        // after it.
        requests().deleteByUserId(7);
        assertFalse(requests().existsByUserId(7));
    }
}
