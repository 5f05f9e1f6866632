// Stand-in for the QuickBlox Android SDK's QBAuth (not served): opens a session once QBSettings
// has been initialised. Answers on the main thread.
package com.quickblox.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;

public class QBAuth {

    public static void createSession(final QBEntityCallback<QBSession> callback) {
        final boolean initialized = QBSettings.getInstance().isInitialized();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    callback.onSuccess(new QBSession(), new Bundle());
                } else {
                    callback.onError(new QBResponseException("QBSettings is not initialised"));
                }
            }
        });
    }
}
