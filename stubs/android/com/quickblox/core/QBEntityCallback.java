// Stand-in for the QuickBlox Android SDK's QBEntityCallback (not served): the result callback of
// every stand-in QuickBlox call, answered on the main thread.
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
