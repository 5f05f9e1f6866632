// Stand-in for the QuickBlox Android SDK's QBContent (not served): an "upload" that checks the
// file exists and gives it a numeric id, with the file's own file:// URI as its public URL.
// Answers on the main thread.
package com.quickblox.content;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;

import java.io.File;

public class QBContent {

    private static int lastFileId = 0;

    public static void uploadFileTask(File file, boolean publicAccess, String tags, QBEntityCallback<QBFile> callback) {
        uploadFileTask(file, publicAccess, tags, callback, null);
    }

    public static void uploadFileTask(final File file, boolean publicAccess, String tags,
                                      final QBEntityCallback<QBFile> callback, final QBProgressCallback progressCallback) {
        final QBFile uploaded;
        if (file != null && file.isFile()) {
            synchronized (QBContent.class) {
                uploaded = new QBFile(++lastFileId, Uri.fromFile(file).toString());
            }
        } else {
            uploaded = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uploaded == null) {
                    callback.onError(new QBResponseException("File not found: " + file));
                    return;
                }
                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(100);
                }
                callback.onSuccess(uploaded, new Bundle());
            }
        });
    }
}
