// Stand-in for the QuickBlox Android SDK's QBProgressCallback (not served): upload progress in
// percent.
package com.quickblox.core;

public interface QBProgressCallback {

    void onProgressUpdate(int progress);
}
