package com.galmemex.net.Qchat.ui.activities.authorization;

import android.os.Bundle;

import com.galmemex.net.Qchat.ui.activities.base.BaseActivity;
import com.galmemex.net.Qchat.ui.activities.main.MainActivity;
import com.galmemex.net.global.Global;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_db.managers.DataManager;
import com.quickblox.q_municate_db.models.User;
import com.quickblox.q_municate_db.utils.ErrorUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Base of the screens that sign in to the chat service.
 */
public abstract class BaseAuthActivity extends BaseActivity {

    /**
     * Signs in to the chat service. On success the user becomes the session user and the owner in
     * the local database, and the chat screen opens in place of this one; on failure the error is
     * shown.
     */
    public void login(final String email, final String password) {
        // The progress dialog stays up until one of the three callbacks below hides it; each of
        // them does.
        showProgress();
        // The app's keys from Global are set before every attempt, because the session request
        // depends on these settings.
        QBSettings.getInstance().init(this, Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);
        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                QBUser user = new QBUser();
                user.setEmail(email);
                user.setPassword(password);
                // Sign-in runs only inside the success callback of session creation, so it is
                // always made within a live app session.
                QBUsers.signIn(user, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle params) {
                        hideProgress();
                        // The session user and the local database record are both written before
                        // MainActivity starts, so they are in place when it opens.
                        AppSession.getSession().updateUser(qbUser);
                        DataManager.getInstance().getUserDataManager()
                                .createOrUpdate(new User(qbUser.getId(), qbUser.getEmail(), true));
                        MainActivity.start(BaseAuthActivity.this);
                        // Finishing removes this sign-in screen, so Back from the chat screen does
                        // not return to it.
                        finish();
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        hideProgress();
                        ErrorUtils.showError(BaseAuthActivity.this, e);
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgress();
                ErrorUtils.showError(BaseAuthActivity.this, e);
            }
        });
    }
}
