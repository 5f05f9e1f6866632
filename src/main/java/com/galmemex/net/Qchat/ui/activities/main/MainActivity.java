/*
 * Puts the Chat fragment on screen below a toolbar that serves as the action bar with its title
 * hidden. getContentResId returns the chat layout, which holds the toolbar and the frame the
 * fragment fills.
 */
package com.galmemex.net.Qchat.ui.activities.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.galmemex.net.Qchat.ui.activities.base.BaseActivity;
import com.galmemex.net.R;
import com.galmemex.net.fragment.Chat;

/**
 * The chat screen: the app toolbar over the Chat page.
 */
public class MainActivity extends BaseActivity {

    /**
     * Opens the screen with a plain Intent and no extras, so onCreate always starts from the same
     * state.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_main_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this call
        // must come after it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // On re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new Chat())
                    .commit();
        }
    }
}
