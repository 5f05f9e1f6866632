// Stand-in for the QuickBlox Android SDK's QBSettings (not served): keeps the application
// credentials the app passes in; QBAuth.createSession needs init to have run.
package com.quickblox.core;

import android.content.Context;

public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;
    private String accountKey;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public synchronized void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    /** True once init has been given an application id. */
    public synchronized boolean isInitialized() {
        return applicationId != null;
    }
}
