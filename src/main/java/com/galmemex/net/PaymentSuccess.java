/*
 * Shows a confirmation screen with the package name and expiry date, read from the default
 * preferences through SessionManager and formatted into string resources. Its single button starts
 * Login with NEW_TASK and CLEAR_TASK, so every activity in the task, this one included, is removed
 * and Back from Login leaves the app.
 */
package com.galmemex.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galmemex.net.global.SessionManager;

/**
 * Shown once a package has been saved (opened with path "reg"). It shows the saved package's
 * name and expiry; its button opens Login on a cleared back stack.
 */
public class PaymentSuccess extends AppCompatActivity {
    SharedPreferences prefs;
    TextView package_name, exp_date;
    Button btn_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_success);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own text view shows the uppercased
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_text = (TextView) toolbar.findViewById(R.id.text_toolbar);
        toolbar_text.setText(getResources().getString(R.string.payment_success_title).toUpperCase());

        package_name = (TextView) findViewById(R.id.package_name);
        exp_date = (TextView) findViewById(R.id.exp_date);
        btn_continue = (Button) findViewById(R.id.btn_continue);
        // getString with a format argument puts the stored value into the resource's placeholder;
        // whatever SessionManager returns, even null, is formatted as it is.
        package_name.setText(getResources().getString(R.string.payment_success_package, SessionManager.get_packageName(prefs)));
        exp_date.setText(getResources().getString(R.string.payment_success_expiry, SessionManager.get_expDate(prefs)));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSuccess.this, Login.class);
                // CLEAR_TASK only takes effect together with NEW_TASK, which is why both flags are
                // set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
