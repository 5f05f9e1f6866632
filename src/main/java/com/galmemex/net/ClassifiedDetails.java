/*
 * Shows one classified listing handed over in the launching intent. onCreate sets up a toolbar
 * whose tinted back arrow closes the screen, then looks up the text and image views. It reads a
 * parcelable ClassifiedsModel from the extras and fills in the location, category, expiry date and
 * flyer image.
 */
package com.galmemex.net;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Models.ClassifiedsModel;

public class ClassifiedDetails extends AppCompatActivity {
    TextView prty_location,party_title,exp_date;
    ImageView picture;
    ClassifiedsModel model;
    SharedPreferences prefs;
    RequestQueue queue;
    ProgressWheel progress_wheel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classifields_details);
        prefs = PreferenceManager.getDefaultSharedPreferences(ClassifiedDetails.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text);
        mTitle.setText("CLASSIFIEDS DETAILS");
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP paints white only over the arrow's opaque pixels, so its shape and transparency
        // stay as they were.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The system title is hidden because the TextView inside the toolbar already shows the
        // heading set above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        party_title = (TextView) findViewById(R.id.party_title);
        prty_location = (TextView) findViewById(R.id.prty_location);
        exp_date = (TextView) findViewById(R.id.exp_date);
        picture = (ImageView) findViewById(R.id.picture);

        // Callers must put the listing into the intent extras under the key "data" before starting
        // this activity. A failed read is only printed, and every line after it uses model
        // directly.
        try {
            model=getIntent().getExtras().getParcelable("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For city Austin, state Texas and country USA this shows "Austin , Texas , USA", with
        // spaces on both sides of each comma.
        prty_location.setText(model.getCity() + " , " + model.getState() + " , " + model.getCountry());
        party_title.setText(model.getCategory());
        exp_date.setText("Expiry Date : " + model.getExpiredate());
        // Glide loads the flyer off the main thread and shows the loading drawable in the
        // ImageView until the image arrives.
        Glide.with(ClassifiedDetails.this).load(model.getFlyer())
                .placeholder(R.drawable.loading).into(picture);

    }
}
