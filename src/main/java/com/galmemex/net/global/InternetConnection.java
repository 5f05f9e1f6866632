package com.galmemex.net.global;

import android.content.Context;

public class InternetConnection {

    /** Same check as {@link Global#isOnline(Context)}. */
    public static boolean isInternetOn(Context context) {
        return Global.isOnline(context);
    }
}
