/*
 * Collects name, email and password, plus a gallery picture path, and checks them in signupMethod
 * in a fixed order, showing a toast for the first failure only. The picker result arrives in
 * onActivityResult, which stores the file path in image_path and previews the picture.
 * signupMethod checks that path last, so nobody moves on without a picture. Input that passes goes
 * to Update_Profile as the extras name, email, pass and image_path.
 */
package com.galmemex.net;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galmemex.net.global.Global;

/**
 * First step of sign-up: name, email, password and a profile picture from the gallery. After
 * the same checks as Login it hands them to Update_Profile, which registers the user.
 */
public class Signup extends AppCompatActivity {
    /**
     * Request code that onActivityResult compares against, so results of other requests are
     * ignored.
     */
    private static final int PICK_IMAGE = 100;
    EditText edttxt_name, edttxt_email, edttxt_pass;
    ImageView profile_pic;
    Button btn_signup;
    /**
     * An empty string means no picture has been picked, and the TextUtils.isEmpty check in
     * signupMethod treats it as missing.
     */
    String image_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tints the stock back arrow white; SRC_ATOP keeps the arrow's shape but replaces its
        // colour.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text);
        mTitle.setText(getResources().getString(R.string.signup_title).toUpperCase());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edttxt_name = (EditText) findViewById(R.id.edttxt_name);
        edttxt_email = (EditText) findViewById(R.id.edttxt_email);
        edttxt_pass = (EditText) findViewById(R.id.edttxt_pass);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        btn_signup = (Button) findViewById(R.id.btn_signup);

        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signupMethod();
            }
        });
    }

    public void signupMethod() {
        // The name is trimmed before the length test, so a name of only spaces trims to length 0
        // and is rejected.
        if (edttxt_name.getText().toString().trim().length() < 1) {
            Toast.makeText(Signup.this, "Please enter Name", Toast.LENGTH_SHORT).show();
        } else if (!edttxt_email.getText().toString().matches(Global.emailPattern)) {
            Toast.makeText(Signup.this, "Please enter a valid Email address", Toast.LENGTH_SHORT).show();
        } else if (edttxt_pass.getText().toString().length() < 1) {
            Toast.makeText(Signup.this, "Please enter password", Toast.LENGTH_SHORT).show();
        } else if (edttxt_pass.getText().toString().length() < 8) {
            Toast.makeText(Signup.this, "Password must be minimum 8 characters", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(image_path)) {
            Toast.makeText(Signup.this, "Please select a profile picture", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Signup.this, Update_Profile.class);
            // Only the name is sent trimmed; email and password go exactly as typed.
            intent.putExtra("name", edttxt_name.getText().toString().trim());
            intent.putExtra("email", edttxt_email.getText().toString());
            intent.putExtra("pass", edttxt_pass.getText().toString());
            intent.putExtra("image_path", image_path);
            startActivity(intent);
        }
    }

    // Choose method From Gallery
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(chooser, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves image_path and the preview as they were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // Looks up the picked item's DATA column to get a file path. Any exception here is
                // printed and leaves image_path at its last value.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null,
                        null, null);
                cursor.moveToFirst();
                // If the column holds null, image_path becomes null, and the isEmpty check in
                // signupMethod treats that as no picture.
                image_path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                Log.e("TAG", "image path " + image_path);
                // decodeFile returns null for a file it cannot read, which leaves the preview
                // empty.
                Bitmap bt = BitmapFactory.decodeFile(image_path);
                profile_pic.setImageBitmap(bt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
