/*
 * Shows the agreement text, with a white back arrow that closes the screen and buttons to accept
 * or decline. Accept records the agreement through SessionManager in the default shared
 * preferences, then starts Signup. Decline and the back arrow both only finish.
 */
package com.galmemex.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galmemex.net.global.SessionManager;

/**
 * Shows the user agreement before sign-up. Accept saves the agreement flag (Login then opens
 * Signup directly) and opens Signup; Decline only closes this screen.
 */
public class User_Agreement extends AppCompatActivity {
    SharedPreferences prefs;
    Button accept, decline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        // Must be set here, before any click, because the accept handler writes through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text);
        mTitle.setText(getResources().getString(R.string.user_agreement_title).toUpperCase());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        accept = (Button) findViewById(R.id.accept);
        decline = (Button) findViewById(R.id.decline);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before Signup starts, so it stays set even if sign-up is later
                // abandoned.
                SessionManager.save_check_agreement(prefs, true);
                Intent i = new Intent(User_Agreement.this, Signup.class);
                startActivity(i);
                // Finishing removes this screen from the back stack, so Back from Signup does not
                // return to the agreement.
                finish();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved, so declining behaves the same as the back arrow.
                finish();
            }
        });
    }
}
