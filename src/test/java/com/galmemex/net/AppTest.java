package com.galmemex.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, started on a free
 * loopback port with Global.URL pointed at it. Replies arrive on the main looper, which the
 * helpers idle until what a test waits for has come.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected SharedPreferences prefs;
    /** The forms the backend has answered, in order (when it is a {@link Recording}). */
    protected final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    /** The activities this test started, destroyed at its end. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = newServer();
        server.start();
        Global.URL = server.url();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The backend a test runs against; a test may hand in one whose card charge pays. */
    protected BackendServer newServer() {
        return new Recording();
    }

    /** A backend that adds every form it answers to posts. */
    protected class Recording extends BackendServer {
        protected Recording() {
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response r = super.serve(session);
            posts.add(new HashMap<>(session.getParms()));
            return r;
        }
    }

    /** The pages asked for by the backend action, in order, with the given searchkey (null: none). */
    protected List<String> pages(String action, String searchkey) {
        return posts.stream().filter(p -> action.equals(p.get("action"))
                        && Objects.equals(searchkey, p.get("searchkey")))
                .map(p -> p.get("page")).collect(Collectors.toList());
    }

    /** Destroys the activities the test started, so their screens cancel the replies still on their way, then stops the backend. */
    @After
    public void stopBackend() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        stopServer();
    }

    /**
     * Stops the backend. stop() waits for its listener to end; a connection the listener accepted while
     * stopping is only registered then, so closing the connections once more ends it too, and no later
     * request can ride it kept alive.
     */
    protected void stopServer() {
        server.stop();
        server.closeAllConnections();
    }

    /** Idles the main looper until the condition holds, for 15 s at most. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Saves the session a login of seed user 1 (Ann) saves and starts Main_Activity. */
    protected Main_Activity startAsAnn() {
        SessionManager.save_user_id(prefs, "1");
        SessionManager.save_emailid(prefs, "ann@example.com");
        SessionManager.save_password(prefs, "password1");
        SessionManager.save_quickbloxID(prefs, "1001");
        SessionManager.save_check_login(prefs, true);
        return start(Main_Activity.class);
    }

    /** Starts Main_Activity and opens the side-menu entry at this position. */
    protected Main_Activity openMenu(int position) {
        Main_Activity main = start(Main_Activity.class);
        shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens Login, types the email and password and taps the login button. */
    protected Login logIn(String email, String password) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Posts a form straight to the backend, as the app or another device would, and gives its reply. */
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

    /** Registers an account on the backend and the chat stand-in, as sign-up does, and gives its id. */
    protected String register(String email, String password) throws Exception {
        String id = registerOnBackend(email, password);
        signUpOnChat(email, password);
        return id;
    }

    /** Registers an account on the backend only (not on the chat stand-in) and gives its id. */
    protected String registerOnBackend(String email, String password) throws Exception {
        return post("action", "registration", "firstName", "Tess", "emailId", email, "password", password)
                .getJSONObject("response").getString("id");
    }

    /** Makes the chat account of this email, as the app's sign-up does. */
    protected void signUpOnChat(String email, String password) {
        QBUser chat = new QBUser("Tess", password);
        chat.setEmail(email);
        boolean[] made = {false};
        QBUsers.signUp(chat, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle params) {
                made[0] = true;
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError("chat sign-up of " + email, e);
            }
        });
        waitFor("the chat account", () -> made[0]);
    }

    /** The media store: an item's DATA is its uri's path; an insert (camera shot) names a file not yet written. */
    public static class Picked extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri.buildUpon().path(new File(System.getProperty("java.io.tmpdir"), "unshot.jpg").getPath()).build();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real image file in the device gallery, as the gallery app hands it back. */
    static Intent picked(String suffix) throws IOException {
        File file = File.createTempFile("picked", suffix);
        file.deleteOnExit();
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4UbEAK2IYWhIA7Xp4AVAsCAIAAAAASUVORK5CYII="));
        Robolectric.setupContentProvider(Picked.class, "picked");
        return new Intent().setData(Uri.parse("content://picked" + file.getAbsolutePath()));
    }

    /** Waits until the activity starts another one, and gives that intent. */
    protected Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a dialog showing the given text anywhere in it. */
    protected Dialog waitForDialog(String text) {
        waitFor("a dialog saying " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The Volley network dispatcher threads alive now; each request queue starts four and keeps them until stopped. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** True when the view or one of its descendants shows the text. */
    protected static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
