/*
 * Shows a classified listing passed in the launching intent, in a layout that has location and
 * poster fields. onCreate builds a toolbar whose tinted back arrow finishes the activity and looks
 * up the views. It reads a ClassifiedsModel parcelable and fills in city and state, the poster
 * name and the flyer image.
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

public class ClassifiedDetailsStripper extends AppCompatActivity {
    TextView prty_location,prty_posted_by;
    ImageView picture;
    ClassifiedsModel model;
    SharedPreferences prefs;
    RequestQueue queue;
    ProgressWheel progress_wheel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses a layout different from the other details screen, so the view ids looked up
        // below must exist in classifields_details_stripper.
        setContentView(R.layout.classifields_details_stripper);
        prefs = PreferenceManager.getDefaultSharedPreferences(ClassifiedDetailsStripper.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text);
        mTitle.setText("CLASSIFIEDS DETAILS");
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        prty_location = (TextView) findViewById(R.id.prty_location);
        prty_posted_by = (TextView) findViewById(R.id.prty_posted_by);
        picture = (ImageView) findViewById(R.id.picture);

        try {
            // The listing must arrive as a parcelable extra under "data". An exception here is
            // only printed before the fields below read from model.
            model=getIntent().getExtras().getParcelable("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only city and state are shown here. For example, Austin and Texas give "Austin , Texas".
        prty_location.setText(model.getCity() + " , " + model.getState());
        prty_posted_by.setText("Posted By : " + model.getPostby());

        // The loading drawable stays visible until Glide finishes fetching the flyer.
        Glide.with(ClassifiedDetailsStripper.this).load(model.getFlyer())
                .placeholder(R.drawable.loading).into(picture);

    }
}
