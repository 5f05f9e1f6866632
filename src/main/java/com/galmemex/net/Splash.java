/*
 * Shows the splash layout, gets the app's runtime permissions requested, then after a two-second
 * delay opens either the main screen or the login screen, depending on the saved login state. On
 * API 23 and up, onCreate calls checkAndRequestPermissions. If nothing is missing, onCreate
 * schedules navigation at once; otherwise the answer to the system dialog comes back through
 * onRequestPermissionsResult, which schedules it. sendIntent creates the Timer and onDestroy
 * cancels it, so the delayed task cannot outlive the activity.
 */
package com.galmemex.net;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galmemex.net.Qchat.ui.activities.base.BaseActivity;
import com.galmemex.net.global.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends BaseActivity {

    /**
     * Default shared preferences of the app, loaded in onCreate and read by the delayed task to
     * choose the next screen.
     */
    SharedPreferences prefs;
    /**
     * Set to true only on API 23 and up, once every tested permission was already held and
     * navigation was scheduled straight from onCreate.
     */
    boolean permission = false;
    /**
     * Request code sent with the batched permission request. Its value 1 is what case 1 in
     * onRequestPermissionsResult matches, so changing one means changing the other.
     */
    int PERMISSION_ALL = 1;
    /**
     * Holds the Timer created by sendIntent so onDestroy can cancel it. It is null until
     * sendIntent runs, for example while the permission dialog is still open.
     */
    Timer timer;

    @Override
    protected int getContentResId() {

        return R.layout.splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before sendIntent can fire its task, since that task
        // reads them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Runtime permission requests exist only from API 23 (M). Below that, permissions are
        // granted at install time, so navigation is scheduled directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permission){
                // True means nothing was missing. False means a request dialog is pending, and
                // navigation waits for onRequestPermissionsResult.
                if (checkAndRequestPermissions()) {
                    sendIntent();
                    permission = true;
                }
            }
        }
        else {

            sendIntent();
        }
    }

    /**
     * Checks permissions with ContextCompat.checkSelfPermission and uses the if chain below to
     * collect the names whose status isn't PERMISSION_GRANTED. If any are collected, it fires one
     * batched request under PERMISSION_ALL and returns false; it returns true only when the list
     * stays empty. For example, with only CAMERA and RECORD_AUDIO not granted, a two-name array is
     * requested, false comes back, and onCreate does not navigate.
     */
    private boolean checkAndRequestPermissions() {
        int INTERNET = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int WRITE_EXTERNAL = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READ_EXTERNAL = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int CAMERA = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int CAPTURE_VIDEO_OUTPUT = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAPTURE_VIDEO_OUTPUT);
        int RECORD_AUDIO = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int ACCESS_WIFI_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int CHANGE_NETWORK_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int ACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int WAKE_LOCK = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        int RECEIVE_SMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int READ_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int MODIFY_AUDIO_SETTINGS = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int VIBRATE = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        int GET_TASKS = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_TASKS);

        // Names are appended in the order of the if chain, and that is the order they are passed
        // to the request.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (INTERNET != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (WRITE_EXTERNAL != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (READ_EXTERNAL != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (CAMERA != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (CAPTURE_VIDEO_OUTPUT != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAPTURE_VIDEO_OUTPUT);
        if (RECORD_AUDIO != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        if (ACCESS_WIFI_STATE != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        if (ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        if (CHANGE_NETWORK_STATE != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CHANGE_NETWORK_STATE);
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (WAKE_LOCK != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        if (READ_CONTACTS != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        if (MODIFY_AUDIO_SETTINGS != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (VIBRATE != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.VIBRATE);
        if (GET_TASKS != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.GET_TASKS);
        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        // An empty list means every tested permission is already held, so no dialog is shown and
        // the caller may navigate at once.
        if (!listPermissionsNeeded.isEmpty()) {
            // The request is asynchronous: this method returns before the user answers, and the
            // outcome arrives later in onRequestPermissionsResult with request code
            // PERMISSION_ALL.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_ALL);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        // Request code 1 is PERMISSION_ALL. grantResults is not read, so navigation is scheduled
        // whatever the user chose; any other request code closes the splash instead.
        switch (requestCode) {
            case 1: {
                sendIntent();
                break;
            }
            default: {
                finish();
            }
        }
    }
    /**
     * Schedules a one-shot task that, after the delay, picks the next screen from the saved login
     * state and closes the splash. It is called either from onCreate or from the permission
     * callback, and each call replaces timer with a new Timer.
     */
    void sendIntent(){
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // SessionManager.get_check_login reads the preferences loaded in onCreate: true
                // leads to Main_Activity, false to Login.
                if (SessionManager.get_check_login(prefs)){
                    Intent i = new Intent(Splash.this, Main_Activity.class);
                    startActivity(i);
                    // Finishing right after starting the next screen removes the splash from the
                    // back stack, so Back from that screen does not return here.
                    finish();
                }
                else {
                    Intent i = new Intent(Splash.this, Login.class);
                    startActivity(i);
                    finish();
                }

            }
        };

        // The delay is in milliseconds, so 2000 is 2 s. The Timer is cancelled when the splash is
        // destroyed, which ends its thread and drops the task if the splash closes first.
        timer = new Timer();
        timer.schedule(task, 2000 );
    }

    @Override
    protected void onDestroy() {
        // timer is still null if the splash closes before sendIntent ran, hence the check.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
