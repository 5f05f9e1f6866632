/*
 * Starts a chat session from saved credentials. On creation it reads the email and password from
 * the default shared preferences and wipes all local database tables when that email is not the
 * stored owner. It then calls the inherited login and flags the login as saved in preferences.
 */
package com.galmemex.net;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quickblox.q_municate_db.managers.DataManager;
import com.galmemex.net.Qchat.ui.activities.authorization.BaseAuthActivity;
import com.galmemex.net.global.SessionManager;

public class Chat_inner extends BaseAuthActivity {
    SharedPreferences prefs;
    @Override
    public void checkShowingConnectionError() {

    }
    @Override
    protected int getContentResId() {
        return R.layout.chat_inner;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(Chat_inner.this);
        // The owner check runs before login, so a different account starts with empty tables
        // rather than the previous user's rows.
        if (!DataManager.getInstance().getUserDataManager().isUserOwner(SessionManager.get_emailid(prefs))) {
            DataManager.getInstance().clearAllTables();
        }

        login(SessionManager.get_emailid(prefs), SessionManager.get_password(prefs));
        System.out.println("SessionManager.get_emailid(prefs) "+SessionManager.get_emailid(prefs));
        SessionManager.setSave_Login(prefs, true);

    }
}
