package com.galmemex.net.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.galmemex.net.R;

/**
 * App-wide settings and the small dialogs and checks shared by the screens.
 */
public class Global {

    /** Backend address; every request POSTs here with the field "action". Tests point it at their own server. */
    public static String URL = "http://127.0.0.1:8080/";

    /** Chat service (QuickBlox) settings. */
    public static String app_id = "app_id";
    public static String auth_key = "auth_key";
    public static String auth_secret = "auth_secret";
    public static String acc_key = "acc_key";

    /** Used with String.matches on the email fields. */
    public static String emailPattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}";

    /** True when the device has a connected network. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The no-internet dialog. */
    public static void showDialog(Context context) {
        msgDialog(context, "No Internet Connection");
    }

    /** Shows msg in a dialog titled with the app name and an OK button. */
    public static void msgDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void GlobalDialog(Context context, String msg) {
        msgDialog(context, msg);
    }

    /** Drops the replies still on their way and stops the queue: a screen calls it at destroy, when the screen they would fill is gone. */
    public static void release(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** True when the text is not blank. */
    public static boolean validatename(String name) {
        return name.trim().length() > 0;
    }
}
