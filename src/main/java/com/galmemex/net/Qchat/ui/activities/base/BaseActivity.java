package com.galmemex.net.Qchat.ui.activities.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galmemex.net.global.Global;
import com.quickblox.q_municate_core.core.command.Command;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the chat screens. It shows the layout of getContentResId() and runs a named Command
 * when a broadcast with that name (action) reaches it; the Command gets the broadcast's extras.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final Map<String, Command> broadcastCommandMap = new HashMap<>();
    private BroadcastReceiver actionsReceiver;
    private Dialog progressDialog;

    protected abstract int getContentResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkShowingConnectionError();
    }

    @Override
    protected void onDestroy() {
        unregisterActionsReceiver();
        hideProgress();
        super.onDestroy();
    }

    /**
     * Runs command for every later broadcast of this action; the receiver is registered again at
     * once, so the action is heard from now on.
     */
    public void addAction(String action, Command command) {
        broadcastCommandMap.put(action, command);
        updateBroadcastActionList();
    }

    /** The action is no longer run; updateBroadcastActionList also stops listening for it. */
    public void removeAction(String action) {
        broadcastCommandMap.remove(action);
    }

    /** Registers the receiver again for exactly the current action names (none: unregistered). */
    public void updateBroadcastActionList() {
        unregisterActionsReceiver();
        if (broadcastCommandMap.isEmpty()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : broadcastCommandMap.keySet()) {
            filter.addAction(action);
        }
        actionsReceiver = new ActionsReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionsReceiver, filter);
        }
    }

    /**
     * True when the device is online; otherwise tells the user there is no connection.
     */
    public boolean checkNetworkAvailableWithError() {
        boolean online = Global.isOnline(this);
        if (!online) {
            Global.showDialog(this);
        }
        return online;
    }

    /** Run on every resume: tells the user when there is no connection. */
    public void checkShowingConnectionError() {
        checkNetworkAvailableWithError();
    }

    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void unregisterActionsReceiver() {
        if (actionsReceiver != null) {
            unregisterReceiver(actionsReceiver);
            actionsReceiver = null;
        }
    }

    private class ActionsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Command command = broadcastCommandMap.get(intent.getAction());
            if (command != null) {
                Bundle extras = intent.getExtras();
                command.execute(extras != null ? extras : new Bundle());
            }
        }
    }
}
