/*
 * Lets the signed-in user change their password in two stages: first on the QuickBlox user
 * account, then on the app's own server. A button click runs changeMethod, which checks the two
 * fields and the connection, then calls qBchangePassword2 straight away when an AppSession is
 * logged in, or qBchangePassword, which first re-initialises QuickBlox, opens a session and signs
 * in. Both paths call QBUsers.updateUser and, on success, store the returned user with the new
 * password and call changePassword. changePassword saves the new password locally only when the
 * server also reports success. The progress wheel, both EditText fields and the preferences are
 * shared by these asynchronous callbacks, which read the fields when they run.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;
import com.galmemex.net.global.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends Fragment {
    Button change_pass;
    /**
     * Read again inside each callback and in getParams, so text edited while a request is in
     * flight changes what is sent and saved.
     */
    EditText new_pass,old_pass;
    ProgressWheel progress_wheel;
    /**
     * Created on the first changePassword call and reused for later ones; it stays null if no
     * request was ever sent, and it is handed to Global.release in onDestroy.
     */
    RequestQueue queue;
    /**
     * Default preferences that SessionManager reads for the stored QuickBlox user, its QuickBlox
     * id and the app user id, and writes the updated user and password to.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_password, container,
                false);

        // The toolbar belongs to the host activity's layout, not this fragment's, so it is looked
        // up through getActivity().
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tb_title = (TextView) toolbar.findViewById(R.id.text_toolbar);

        tb_title.setText(getResources().getString(R.string.chang_password).toUpperCase());

        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progress_wheel =(ProgressWheel)rootView.findViewById(R.id.progress_wheel);
        old_pass = (EditText)rootView.findViewById(R.id.old_pass);
        new_pass = (EditText)rootView.findViewById(R.id.new_pass);

        change_pass = (Button)rootView.findViewById(R.id.change_pass);
        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMethod();
            }
        });
        return rootView;
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: an empty old password,
     * an empty new password, then identical passwords. For example, old "abc" and new "abc" pass
     * both length checks but stop at the equality test. Nothing is trimmed, so a single space
     * counts as a valid entry.
     */
    public void changeMethod(){
        if (old_pass.getText().toString().length()<1){
            Toast.makeText(getActivity(), "Please enter old Password", Toast.LENGTH_SHORT).show();
        }else if (new_pass.getText().toString().length()<1){
            Toast.makeText(getActivity(), "Please enter new Password", Toast.LENGTH_SHORT).show();
        }else if (old_pass.getText().toString().equals(new_pass.getText().toString())){
            Toast.makeText(getActivity(), "Passwords must not be Same", Toast.LENGTH_SHORT).show();
        }else {

            // The wheel is shown only when a request will actually start; without a connection
            // only Global.showDialog runs.
            if (InternetConnection.isInternetOn(getActivity())) {
                progress_wheel.setVisibility(View.VISIBLE);
                // A live session allows the shorter path that skips settings initialisation and
                // sign-in.
                if (AppSession.getSession().isLoggedIn()) {
                    qBchangePassword2();
                } else {
                    qBchangePassword();
                }
            } else {
                Global.showDialog(getActivity());
            }
        }

    }

    /**
     * Runs three nested asynchronous steps: create a session, sign in with the stored user, then
     * update that user. The step after each one starts only from the previous step's onSuccess,
     * and each onError hides the wheel and shows a dialog instead.
     */
    public void qBchangePassword(){
        QBSettings.getInstance().init(getActivity(), Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);
        // The current session is cleared before a new one is created, so the sign-in below starts
        // from a fresh session.
        AppSession.getSession().closeAndClear();
        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(final QBSession qbSession, Bundle params) {
                // Signs in with the user object rebuilt from preferences, so that stored user must
                // still hold valid login details.
                QBUsers.signIn(SessionManager.getQbUser(prefs), new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        progress_wheel.setVisibility(View.VISIBLE);

                        QBUser user = SessionManager.getQbUser(prefs);
                        System.out.println("user old id detail " + user.getId());
                        // Replaces the id with the separately stored QuickBlox id. Integer.valueOf
                        // throws NumberFormatException if that stored string is not a plain
                        // integer, for example "12a".
                        user.setId(Integer.valueOf(SessionManager.get_quickbloxID(prefs)));
                        String old_pass1 = old_pass.getText().toString();
                        String new_pass1 = new_pass.getText().toString();

                        System.out.println("user session id detail " + Integer.valueOf(SessionManager.get_quickbloxID(prefs)));
                        System.out.println("user detail id " + user.getId());
                        System.out.println("user detail " + user.getFullName());
                        System.out.println("user detail " + user.getEmail());
                        // The update request carries both the current password and the one to
                        // switch to.
                        user.setOldPassword(old_pass1);

                        user.setPassword(new_pass1);

                        QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
                            @Override
                            public void onSuccess(QBUser qbUser, Bundle bundle) {
                                progress_wheel.setVisibility(View.GONE);
                                // The new password is put on the returned user before it is saved,
                                // so a later sign-in in qBchangePassword uses the new credentials.
                                qbUser.setPassword(new_pass.getText().toString());
                                SessionManager.saveQbUser(prefs, qbUser);
                                // The app server is contacted only after QuickBlox has accepted
                                // the change, so a QuickBlox failure leaves the server untouched.
                                changePassword(Global.URL);
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                System.out.println("Quickblox reg error ");
                                // A null exception becomes an empty message. An empty message, the
                                // exact connection-failure text, or any message starting with the
                                // timeout text all show the no-connection dialog. For example, "No
                                // response received within reply timeout. 30000" matches the
                                // startsWith test. Any other message is appended after a line
                                // break.
                                String errorMessage = e == null ? "" : e.getMessage();
                                boolean networkError = "Connection failed. Please check your internet connection.".equals(errorMessage);
                                boolean serverConnectionError = errorMessage.startsWith("No response received within reply timeout.");
                                if (networkError || serverConnectionError) {
                                    Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . no_internet_connection");
                                } else {
                                    if (errorMessage.equals("")) {
                                        Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . no_internet_connection");
                                    } else {
                                        Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . \n" + errorMessage);
                                    }
                                }
                                progress_wheel.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        progress_wheel.setVisibility(View.GONE);
                        System.out.println("Quickblox login error ");
                        // Same message classification as the update error, but with login wording,
                        // because this branch covers a failed sign-in.
                        String errorMessage = e == null ? "" : e.getMessage();
                        boolean networkError = "Connection failed. Please check your internet connection.".equals(errorMessage);
                        boolean serverConnectionError = errorMessage.startsWith("No response received within reply timeout.");

                        if (networkError || serverConnectionError) {
                            Global.msgDialog(getActivity(), "QuickBlox Login Failed . no_internet_connection");
                        } else {
                            if (errorMessage.equals("")) {
                                Global.msgDialog(getActivity(), "QuickBlox Login Failed . no_internet_connection");
                            } else {
                                Global.msgDialog(getActivity(), "QuickBlox Login Failed . \n" + errorMessage);
                            }
                        }
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onError(QBResponseException errors) {
                // Session creation failed, so neither sign-in nor update was attempted.
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "QuickBlox Login Failed . \n" + errors.getMessage());
                errors.printStackTrace();
            }
        });
    }

    /**
     * Assumes the logged-in session can update this user, so it goes straight to the same update
     * and save steps as the signed-in path of qBchangePassword.
     */
    public void qBchangePassword2(){

        QBUser user = SessionManager.getQbUser(prefs);
        System.out.println("user old id detail " + user.getId());
        user.setId(Integer.valueOf(SessionManager.get_quickbloxID(prefs)));
        String old_pass1 = old_pass.getText().toString();
        String new_pass1 = new_pass.getText().toString();

        user.setOldPassword(old_pass1);

        user.setPassword(new_pass1);

        System.out.println("user session id detail " + Integer.valueOf(SessionManager.get_quickbloxID(prefs)));
        System.out.println("user detail id " + user.getId());
        System.out.println("user detail " + user.getFullName());
        System.out.println("user detail " + user.getEmail());

        QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                progress_wheel.setVisibility(View.GONE);
                qbUser.setPassword(new_pass.getText().toString());
                SessionManager.saveQbUser(prefs, qbUser);
                // Stores the returned user, now carrying the new password, so later sign-ins use
                // the new credentials.
                SessionManager.saveQbUser(prefs, qbUser);
                changePassword(Global.URL);
            }

            @Override
            public void onError(QBResponseException e) {
                System.out.println("Quickblox reg error ");
                String errorMessage = e == null ? "" : e.getMessage();
                boolean networkError = "Connection failed. Please check your internet connection.".equals(errorMessage);
                boolean serverConnectionError = errorMessage.startsWith("No response received within reply timeout.");
                if (networkError || serverConnectionError) {
                    Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . no_internet_connection");
                } else {
                    if (errorMessage.equals("")) {
                        Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . no_internet_connection");
                    } else {
                        Global.msgDialog(getActivity(), "QuickBlox Change Password Failed . \n" + errorMessage);
                    }
                }
                progress_wheel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the form parameters from getParams to url and reads a JSON body. A "status" of
     * "Success" saves the new password and confirms the change, "Fail" shows the server's "msg",
     * and any other status shows "Error in server". A network or HTTP failure shows "Error from
     * server" instead.
     */
    public void changePassword(String url){
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(response);
                    JSONObject jobj=new JSONObject(response);
                    if (jobj.getString("status").equals("Success")) {
                        // Only a confirmed server success overwrites the stored password, so a
                        // failure here leaves the previously saved one in place.
                        SessionManager.save_password(prefs,new_pass.getText().toString());
                        Global.msgDialog(getActivity(), "Password Changed Sucessfully");

                    }
                    else if(jobj.getString("status").equals("Fail")) {
                        Global.msgDialog(getActivity(),jobj.getString("msg"));
                    }
                    else{
                        Global.msgDialog(getActivity(),"Error in server");
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or that lacks "status" or "msg", lands here and
                    // gets the generic server error.
                    e.printStackTrace();
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(),"Error from server");

            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body, so the field values are
                // read when the request is sent, not when the request object was created.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "changePassword");
                // This is the app's own user id, separate from the QuickBlox id used for the
                // QuickBlox update.
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("oldPassword", old_pass.getText().toString());
                params.put("newPassword", new_pass.getText().toString());
                return params;
            }
        };

        // Waits up to 30000 ms per attempt, using Volley's default retry count and backoff
        // multiplier; each retry sends the same request again.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);

    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }



}
