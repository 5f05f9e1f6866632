package com.galmemex.net;

import android.app.Application;

import com.quickblox.q_municate_db.managers.DataManager;

/**
 * The application: opens the local chat database at start.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
    }
}
