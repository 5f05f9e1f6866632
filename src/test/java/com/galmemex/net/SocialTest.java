package com.galmemex.net;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

import org.json.JSONArray;
import org.junit.After;

import java.util.Map;

/**
 * Base of the dashboard, friends and profile tests: user 1 (Ann) signed in, Main_Activity open,
 * and a backend that records every form it answers and whose card charge pays.
 */
public abstract class SocialTest extends AppTest {

    @Override
    protected BackendServer newServer() {
        return new Recording() {
            @Override
            protected boolean charge(Map<String, String> p) {
                return true;
            }
        };
    }

    /** A chat sign-in made by a test is static state: it must not reach the next test. */
    @After
    public void leaveChat() {
        AppSession.getSession().closeAndClear();
    }

    /** Saves Ann's session as Login does, opens Main_Activity and waits for its Dashboard to load. */
    protected Main_Activity main() {
        SessionManager.save_name(prefs, "Ann Lee");
        Main_Activity main = startAsAnn();
        waitFor("the dashboard", () -> text(main, R.id.photocount).equals("3")
                && text(main, R.id.tv_chat_with).startsWith("Wants to date"));
        return main;
    }

    protected static Fragment shown(Main_Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static String text(Main_Activity main, int id) {
        return ((TextView) shown(main).getView().findViewById(id)).getText().toString();
    }

    /** The names in the list of the shown screen. */
    protected static String names(Main_Activity main) {
        ListView list = shown(main).getView().findViewById(R.id.listvw);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((UserModel) list.getAdapter().getItem(i)).getFirstName());
        }
        return s.toString();
    }

    /** Idles the main looper for half a second, so replies still on their way are handled. */
    protected void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("the replies on their way", () -> System.currentTimeMillis() > end);
    }

    /** The names the backend lists for user 1 under the action (friend, myFavouriteList), first page. */
    protected String listed(String action) throws Exception {
        JSONArray a = post("action", action, "userId", "1", "page", "1").getJSONArray("response");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            s.append(i == 0 ? "" : ", ").append(a.getJSONObject(i).getString("firstName"));
        }
        return s.toString();
    }
}
