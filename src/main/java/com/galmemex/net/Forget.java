/*
 * Lets a user ask the server to reset a forgotten password by email. onCreate wires the toolbar
 * back arrow and the login and cancel buttons to close the screen. It binds the request button to
 * forgotMethod, which checks the typed address and posts it through AQuery. The reply goes to
 * jsonCallback, which shows the server message in a dialog.
 */
package com.galmemex.net;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Forget extends AppCompatActivity {
    private AQuery aQuery;
    ProgressWheel progress_wheel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        aQuery = new AQuery(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text);
        mTitle.setText("forget password");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        // The login and cancel buttons both just close this screen, returning to whatever activity
        // opened it.
        aQuery.id(R.id.login).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        aQuery.id(R.id.cancel_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // AQuery looks the handler up by the method name given here, so forgotMethod must stay
        // public and keep this exact name.
        aQuery.id(R.id.req_new_pass).clicked(this, "forgotMethod");
    }
    public void forgotMethod() {
        // The empty check comes first so a blank field gets its own message instead of the
        // invalid-address one.
        if (aQuery.id(R.id.email_add).getText().toString().length() < 1) {
            Toast.makeText(this, "Please enter Email address", Toast.LENGTH_SHORT).show();
        } else if (!aQuery.id(R.id.email_add).getText().toString().matches(Global.emailPattern)) {
            Toast.makeText(this, "Please enter a valid Email address", Toast.LENGTH_SHORT).show();
        }else{
            if (InternetConnection.isInternetOn(this)) {
                Map<String, Object> params = new HashMap<String, Object>();
                // The action value and the emailId key form the request the server reads, so their
                // spelling must be kept as is.
                params.put("action", "forgatpassword");
                params.put("emailId", aQuery.id(R.id.email_add).getText().toString());
                progress_wheel.setVisibility(View.VISIBLE);
                // AQuery shows the progress view while the request runs and hides it when it ends.
                // It then calls jsonCallback by name with the parsed reply.
                aQuery.progress(R.id.progress_wheel).ajax(Global.URL, params, JSONObject.class, this, "jsonCallback");
            } else {
                Global.showDialog(this);
            }
        }
    }
    /**
     * json is null when the request fails or the reply is not JSON, and the user then sees a
     * generic dialog. A reply missing status or msg throws inside the try, and that is only
     * printed, so no dialog appears.
     */
    public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
        System.out.println(json);
        if (json != null) {
            try {
                if (json.getString("status").equals("Success")) {
                    Global.GlobalDialog(Forget.this, json.getString("msg"));
                    // The field is cleared only on success, so after a failure the user can fix
                    // the address and send it again.
                    aQuery.id(R.id.email_add).text("");
                } else {
                    Global.GlobalDialog(Forget.this, json.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Global.GlobalDialog(Forget.this, "Server is not responding");
        }
    }
}
