package com.quickblox.q_municate_core.models;

import com.quickblox.users.model.QBUser;

/**
 * The one chat session of the app: the user signed in to the chat service, if any.
 */
public class AppSession {

    private static final AppSession SESSION = new AppSession();

    private QBUser user;

    public static AppSession getSession() {
        return SESSION;
    }

    public synchronized void updateUser(QBUser user) {
        this.user = user;
    }

    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    public synchronized void closeAndClear() {
        user = null;
    }
}
