/*
 * Static helpers that report errors to the user as long toasts or to the log. Exception messages
 * that are null or empty are turned into an empty log message, or into no toast at all.
 */
package com.quickblox.q_municate_db.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ErrorUtils {


    public static void showError(Context context, Exception exception) {
        // With a null or empty message no toast is shown, but the stack trace is still printed.
        String errorMessage = !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : null;

        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        exception.printStackTrace();
    }

    public static void showError(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    public static Toast getErrorToast(Context context, String errorMessage) {
        return Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
    }

    public static void logError(String tag, Exception exception) {
        // Log.e gets an empty string instead of null, and the exception is passed along so its
        // stack trace is logged too.
        String errorMessageText = !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : "";
        Log.e(tag, errorMessageText, exception);
    }

    public static void logError(String tag, String errorMessage) {
        String errorMessageText = TextUtils.isEmpty(errorMessage) ? "" : errorMessage;
        Log.e(tag, errorMessageText);
    }

    public static void logError(Exception exception) {
        // This prints to standard error with no tag, unlike the tagged overloads that go through
        // Log.
        exception.printStackTrace();
    }
}
