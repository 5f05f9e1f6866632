package com.galmemex.net;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Base of the dashboard, friends and profile tests: user 1 (Ann) signed in, Main_Activity open,
 * and a backend that records every form it answers and whose card charge pays.
 */
public abstract class SocialTest extends AppTest {

    /** The forms the backend has answered, in order. */
    protected final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    @Override
    protected BackendServer newServer() {
        return new BackendServer(0) {
            @Override
            protected boolean charge(Map<String, String> p) {
                return true;
            }

            @Override
            public Response serve(IHTTPSession session) {
                Response r = super.serve(session);
                posts.add(new HashMap<>(session.getParms()));
                return r;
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
        SessionManager.save_user_id(prefs, "1");
        SessionManager.save_name(prefs, "Ann Lee");
        SessionManager.save_emailid(prefs, "ann@example.com");
        SessionManager.save_password(prefs, "password1");
        SessionManager.save_quickbloxID(prefs, "1001");
        SessionManager.save_check_login(prefs, true);
        Main_Activity main = start(Main_Activity.class);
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

    /** The pages asked for by the backend action, in order, with the given searchkey (null: none). */
    protected List<String> pages(String action, String searchkey) {
        return posts.stream().filter(p -> action.equals(p.get("action"))
                        && Objects.equals(searchkey, p.get("searchkey")))
                .map(p -> p.get("page")).collect(Collectors.toList());
    }

    /** Posts a form to the backend as the app does, and gives its reply. */
    protected JSONObject post(String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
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
