// Stand-in for the QuickBlox Android SDK's QBUsers (not served): sign-in, sign-up and profile
// update against users kept in memory, found by email (or by login when no email is given). It
// holds the accounts the chat service would: the users of the backend's seed file (seed.json on
// the class path, chat id = their quickbloxID) and those that sign-up makes, numbered after the
// highest seeded id. A sign-in for an unknown email or with a wrong password is refused.
// Answers on the main thread.
package com.quickblox.users;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class QBUsers {

    private static final List<QBUser> USERS = new ArrayList<>();
    private static int lastId = 0;

    static {
        try (InputStream in = QBUsers.class.getResourceAsStream("/seed.json")) {
            JSONArray seed = in == null ? new JSONArray()
                    : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("users");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject u = seed.getJSONObject(i);
                QBUser user = new QBUser(u.getString("firstName"), u.getString("password"));
                user.setEmail(u.getString("emailId"));
                user.setFullName(u.getString("firstName"));
                user.setId(u.getInt("quickbloxID"));
                USERS.add(user);
                lastId = Math.max(lastId, user.getId());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the chat users of seed.json", e);
        }
    }

    public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (USERS) {
            if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getLogin())) {
                answer(callback, null, "Email or login is required");
                return;
            }
            if (TextUtils.isEmpty(user.getPassword())) {
                answer(callback, null, "Password is required");
                return;
            }
            QBUser stored = find(user);
            if (stored == null || !stored.getPassword().equals(user.getPassword())) {
                answer(callback, null, "Unauthorized");
                return;
            }
            answer(callback, new QBUser(stored), null);
        }
    }

    public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (USERS) {
            if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getLogin())) {
                answer(callback, null, "Email or login is required");
            } else if (TextUtils.isEmpty(user.getPassword())) {
                answer(callback, null, "Password is required");
            } else if (find(user) != null) {
                answer(callback, null, "email has already been taken");
            } else {
                answer(callback, new QBUser(register(user)), null);
            }
        }
    }

    /**
     * Updates the stored user with this id from the fields that are set. A new password needs the
     * old one (setOldPassword), and a given old password must match.
     */
    public static void updateUser(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (USERS) {
            QBUser stored = null;
            for (QBUser candidate : USERS) {
                if (candidate.getId().equals(user.getId())) {
                    stored = candidate;
                }
            }
            if (stored == null) {
                answer(callback, null, "User not found");
                return;
            }
            boolean newPassword = user.getPassword() != null && !user.getPassword().equals(stored.getPassword());
            if ((newPassword || user.getOldPassword() != null) && !stored.getPassword().equals(user.getOldPassword())) {
                answer(callback, null, "Old password is incorrect");
                return;
            }
            if (!TextUtils.isEmpty(user.getEmail()) && !user.getEmail().equals(stored.getEmail())) {
                QBUser byEmail = new QBUser();
                byEmail.setEmail(user.getEmail());
                if (find(byEmail) != null) {
                    answer(callback, null, "email has already been taken");
                    return;
                }
                stored.setEmail(user.getEmail());
            }
            if (user.getLogin() != null) {
                stored.setLogin(user.getLogin());
            }
            if (user.getPassword() != null) {
                stored.setPassword(user.getPassword());
            }
            if (user.getFullName() != null) {
                stored.setFullName(user.getFullName());
            }
            if (user.getCustomData() != null) {
                stored.setCustomData(user.getCustomData());
            }
            if (user.getFileId() != null) {
                stored.setFileId(user.getFileId());
            }
            answer(callback, new QBUser(stored), null);
        }
    }

    /** The stored user with the email of this one, or with its login when it has no email. */
    private static QBUser find(QBUser user) {
        for (QBUser stored : USERS) {
            if (!TextUtils.isEmpty(user.getEmail())
                    ? user.getEmail().equalsIgnoreCase(stored.getEmail())
                    : user.getLogin().equals(stored.getLogin())) {
                return stored;
            }
        }
        return null;
    }

    private static QBUser register(QBUser user) {
        QBUser stored = new QBUser(user);
        stored.setOldPassword(null);
        stored.setId(++lastId);
        USERS.add(stored);
        return stored;
    }

    /** Posts the result (error when message is set) to the main thread. */
    private static void answer(final QBEntityCallback<QBUser> callback, final QBUser result, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    callback.onError(new QBResponseException(message));
                } else {
                    callback.onSuccess(result, new Bundle());
                }
            }
        });
    }
}
