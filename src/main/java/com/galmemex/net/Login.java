/*
 * A login screen that checks the typed email and password, signs the user in to QuickBlox, then
 * posts the same credentials to the app server and stores the returned profile and package data in
 * shared preferences. The steps run strictly in sequence: loginMethod validates the fields,
 * qBLogin opens a QuickBlox session and signs in, and only that sign-in's success callback calls
 * logIn. The server response then decides between Upgrade_Account and Main_Activity. The EditText
 * contents are read again at each step, so each call uses whatever the fields hold at that moment.
 * The Volley queue is created on the first server login and handed to Global.release in onDestroy.
 */
package com.galmemex.net;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends Activity {

    LinearLayout forgot_password;
    EditText username, pass;
    RelativeLayout relative_bottom;
    Button btn_login;
    ProgressWheel progress_wheel;
    /**
     * Stays null until the first logIn call creates it, and is then reused by later attempts on
     * this screen.
     */
    RequestQueue queue;
    /**
     * Default shared preferences that every SessionManager read and write on this screen goes
     * through.
     */
    SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        forgot_password = (LinearLayout) findViewById(R.id.forgot_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        username = (EditText) findViewById(R.id.username);
        pass = (EditText) findViewById(R.id.pass);


        relative_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-up link goes straight to Signup only when the stored agreement flag is
                // true; otherwise User_Agreement is opened first.
                if (SessionManager.get_check_agreement(prefs) == true) {
                    Intent i = new Intent(Login.this, Signup.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(Login.this, User_Agreement.class);
                    startActivity(i);
                }

            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Forget.class);
                startActivity(i);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMethod();
            }
        });


    }

    public void loginMethod() {
        if (username.getText().toString().length() < 1) {

            Toast.makeText(Login.this, "Please enter a valid Email address", Toast.LENGTH_SHORT).show();

        } else if (pass.getText().toString().length() < 1) {

            Toast.makeText(Login.this, "Please enter password", Toast.LENGTH_SHORT).show();

        } else if (pass.getText().toString().length() < 8) {

            Toast.makeText(Login.this, "Password must be minimum 8 characters", Toast.LENGTH_SHORT).show();

        } else {

            if (username.getText().toString().matches(Global.emailPattern)) {

                // When offline, neither QuickBlox nor the server is contacted; Global.showDialog
                // is shown and the wheel stays hidden.
                if (Global.isOnline(Login.this) == true) {
                    progress_wheel.setVisibility(View.VISIBLE);
                    qBLogin();
                } else {
                    Global.showDialog(Login.this);
                }

            } else {
                Toast.makeText(Login.this, "Please enter a valid Email address", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every attempt re-initialises QuickBlox with the credentials in Global and clears the current
     * AppSession before creating a new session. The user sign-in is nested inside the session's
     * success callback, so it runs only after a session exists. A failure at either stage hides
     * the wheel and shows a dialog.
     */
    public void qBLogin() {

        QBSettings.getInstance().init(this, Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);
        AppSession.getSession().closeAndClear();

        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle bundle) {
                final QBUser user = new QBUser();

                user.setEmail(username.getText().toString());
                user.setPassword(pass.getText().toString());


                QBUsers.signIn(user, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        // The user returned by signIn is recorded in the AppSession and its id is
                        // saved before the typed password is set on it and the whole user is
                        // stored.
                        AppSession.getSession().updateUser(user);

                        SessionManager.save_quickbloxID(prefs, String.valueOf(user.getId()));

                        System.out.println("String.valueOf(user.getId()) = "+user.getId());
                        user.setPassword(pass.getText().toString());
                        SessionManager.saveQbUser(prefs, user);



                        SessionManager.save_quickbloxID(prefs, String.valueOf(user.getId()));
                        SessionManager.save_emailid(prefs,username.getText().toString());
                        SessionManager.save_password(prefs,pass.getText().toString());

                        System.out.println("quickbox id " + user.getId());

                        progress_wheel.setVisibility(View.VISIBLE);

                        // The server login is reached only through a successful QuickBlox sign-in;
                        // a QuickBlox failure never calls logIn.
                        logIn(Global.URL);

                    }

                    @Override
                    public void onError(QBResponseException errors) {

                        progress_wheel.setVisibility(View.GONE);
                        System.out.println("Quickblox login error ");

                        // A null error becomes an empty message, which falls into the middle
                        // branch below.
                        String msg = errors == null ? "" : errors.getMessage();

                        // The exact connection-failure text, and any message that starts with the
                        // timeout text, lead to the same no_internet_connection dialog. An empty
                        // message shows that same text through the second branch, and any other
                        // message is shown on a new line after the prefix.
                        boolean no_internet_connection = "Connection failed. Please check your internet connection.".equals(msg);
                        boolean no_internet_timeout = msg.startsWith("No response received within reply timeout.");
                        if (no_internet_connection || no_internet_timeout) {
                            Global.msgDialog(Login.this, "QuickBlox Login Failed . no_internet_connection");

                        } else if (msg.equals("")) {
                            Global.msgDialog(Login.this, "QuickBlox Login Failed . " + "no_internet_connection");

                        } else {
                            Global.msgDialog(Login.this, "QuickBlox Login Failed . " + "\n" + msg);

                        }



                        errors.printStackTrace();

                    }
                });
            }

            @Override
            public void onError(QBResponseException errors) {
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(Login.this, "QuickBlox Login Failed . " + "\n" + errors.getMessage());
                errors.printStackTrace();

            }
        });
    }


    /**
     * Posts the login as form parameters built in getParams, then parses the JSON reply in the
     * listener. On success the reply is copied into preferences and the next screen opens; a
     * "Fail" status, unexpected JSON or a network error each end in a dialog while this screen
     * stays open.
     */
    public void logIn(String url) {
        if (queue == null) queue = Volley.newRequestQueue(Login.this);

        StringRequest up = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hiding the wheel is the first statement inside the try, so it also happens when
                // parsing fails and the catch shows "Error in server".
                try {
                    progress_wheel.setVisibility(View.GONE);
                    final JSONObject obj = new JSONObject(response);

                    // The status comparison is case-sensitive: only "Success" and "Fail" are
                    // handled specifically, and any other value gives the generic server error.
                    if (obj.getString("status").equals("Success")) {
                        // Each key is read with getString or getJSONObject, so a missing key
                        // throws into the catch. Values saved before that point stay written, and
                        // no navigation happens.
                        JSONObject a = obj.getJSONObject("response");


                        SessionManager.save_name(prefs, a.getString("firstName"));

                        System.out.println(a.getString("firstName"));

                        // Overwrites the email saved from the typed username during the QuickBlox
                        // step with the value the server returns.
                        SessionManager.save_emailid(prefs, a.getString("emailId"));

                        System.out.println(a.getString("emailId"));

                        SessionManager.save_user_id(prefs, a.getString("id"));

                        System.out.println(a.getString("id"));

                        SessionManager.save_dob(prefs, a.getString("dob"));

                        System.out.println(a.getString("dob"));
                        System.out.println(SessionManager.get_dob(prefs));
                        SessionManager.save_gender(prefs, a.getString("gender"));

                        System.out.println(a.getString("gender"));

                        System.out.println(a.getString("address"));

                        // Address is stored as city and state joined by " | ", so city "Austin"
                        // and state "TX" give "Austin | TX". The "address" field itself is only
                        // printed.
                        SessionManager.save_address(prefs, a.getString("city") + " | " + a.getString("state"));

                        SessionManager.save_image(prefs, a.getString("image"));

                        System.out.println(a.getString("image"));

                        SessionManager.save_noti_val(prefs, a.getString("enableDisablePushNotification"));

                        SessionManager.save_profile_val(prefs, a.getString("visibility"));

                        SessionManager.save_age(prefs, a.getString("age"));

                        // Replaces the typed password saved during the QuickBlox step with the
                        // server's "password2" value.
                        SessionManager.save_password(prefs, a.getString("password2"));

                        SessionManager.save_about_me(prefs, a.getString("about_me"));


                        SessionManager.save_about_person(prefs, a.getString("about_persone_to_meet"));

                        SessionManager.save_match_age_from(prefs, a.getString("match_desired_age_from"));

                        SessionManager.save_match_age_to(prefs, a.getString("match_desired_age_to"));


                        SessionManager.save_pet_peeves(prefs, a.getString("pet_peeves"));

                        SessionManager.save_looking_for(prefs, a.getString("looking_for"));

                        SessionManager.save_here_for(prefs, a.getString("here_for"));

                        SessionManager.save_sex_orientation(prefs, a.getString("sexula_orientation"));

                        SessionManager.save_status(prefs, a.getString("your_status"));

                        // Package details come from the nested UserPackage object and are saved
                        // before paymentStatus is checked.
                        JSONObject b = a.getJSONObject("UserPackage");

                        SessionManager.save_packageName(prefs, b.getString("packageName"));

                        SessionManager.save_packageamount(prefs, b.getString("packageamount"));

                        SessionManager.save_expDate(prefs, b.getString("expire_date"));

                        SessionManager.save_subcription_date(prefs, b.getString("subcription_date"));

                        SessionManager.save_packageStatus(prefs, b.getString("packageStatus"));

                        SessionManager.save_packageValid_month(prefs, b.getString("packageValid_month"));

                        SessionManager.save_packagedecriptions(prefs, b.getString("packagedecriptions"));


                        // A paymentStatus of "0" opens Upgrade_Account without setting the login
                        // flag; any other value marks the user as logged in and opens
                        // Main_Activity. Both paths finish this activity so that Back does not
                        // return to it.
                        if (b.getString("paymentStatus").equalsIgnoreCase("0")) {

                            Intent intent = new Intent(Login.this, Upgrade_Account.class);
                            startActivity(intent);
                            finish();


                        } else {

                            // This is the only place on this screen that sets the check_login flag
                            // to true.
                            SessionManager.save_check_login(prefs, true);

                            Intent intent = new Intent(Login.this, Main_Activity.class);
                            startActivity(intent);
                            finish();
                        }


                    }

                    else if (obj.getString("status").equals("Fail")) {

                        // On "Fail" the server's own msg text is shown, and the user stays here to
                        // try again.
                        Global.msgDialog(Login.this, obj.getString("msg"));


                    } else {

                        Global.msgDialog(Login.this, "Error in server");

                    }

                } catch (Exception e) {


                    e.printStackTrace();
                    Global.msgDialog(Login.this, "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Covers a network failure, a timeout after all retries, or an HTTP error status;
                // the wheel is hidden and a generic dialog is shown.
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);

                Global.msgDialog(Login.this, "Error from server");


            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                String refreshedToken;
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "login");
                params.put("emailId", username.getText().toString());
                params.put("password", pass.getText().toString());
                params.put("device", "android");

                try {
                        // A null token is sent as an empty string. If obtaining the token throws,
                        // the deviceToken key is left out entirely and the request still goes
                        // ahead.
                        refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        if (refreshedToken == null)refreshedToken = "";
                        params.put("deviceToken", refreshedToken);
                        Log.i("TAG", "GCM Registration Token: " + refreshedToken);
                } catch (Exception e) {
                    Log.d("TAG", "Failed to complete token refresh", e);
                }

                // only the parameter names are logged, the values hold the password
                Log.e("TAG", params.keySet().toString());


                return params;
            }
        };
        // Sets a 30000 ms initial timeout with Volley's default retry count and backoff
        // multiplier; a retry sends the whole login POST again.
        up.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(up);

    }

    @Override
    protected void onDestroy() {
        // The queue is null here if no server login was attempted, and Global.release receives it
        // as it is.
        Global.release(queue);
        super.onDestroy();
    }


}
