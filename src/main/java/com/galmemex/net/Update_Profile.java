/*
 * Collects a user's optional profile details (age, gender, country, state, city and a location
 * text) and registers the account both with QuickBlox and with the app server. On creation it
 * requests gender and country lists from Global.URL. Picking a country loads its states, and
 * picking a state loads its cities, each filling a spinner whose position 0 is a placeholder. The
 * name, email, password and image path arrive as intent extras and feed every later request. Both
 * buttons run the same chain: QuickBlox session, sign-up, sign-in, avatar upload and profile
 * update, then a multipart registration post, then a post linking the QuickBlox id to the server
 * user id, and finally Upgrade_Account opens.
 */
package com.galmemex.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.galmemex.net.Models.ModelHistory;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;
import com.galmemex.net.global.MultipartRequest;
import com.galmemex.net.global.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are shared by the many asynchronous callbacks below. Volley delivers its listeners on
 * the main thread, so the Volley handlers only read and write the spinner lists there, after
 * onCreate has returned.
 */
public class Update_Profile extends AppCompatActivity {
    /**
     * Looks up views by id for the two click handlers and for reading the age and location text
     * boxes.
     */
    private AQuery aQuery;
    /**
     * Default shared preferences handed to every SessionManager call. The chain writes the
     * QuickBlox id, server user id and profile fields here, and quick_blox_Sign_up later reads two
     * of them back.
     */
    SharedPreferences prefs;
    /**
     * One Volley queue that every request in this activity is added to. It is created in onCreate
     * and passed to Global.release in onDestroy.
     */
    RequestQueue queue;
    ProgressWheel progress_wheel;
    Spinner country,state,city,gender;
    /**
     * countrylist and countryname are parallel. After a successful load both hold a placeholder at
     * index 0 and then one entry per server row, so a spinner position indexes the model list
     * directly. For example, three countries give four entries each, and position 2 maps to the
     * second country.
     */
    ArrayList<ModelHistory> countrylist = new ArrayList<>();
    ArrayList<String> countryname = new ArrayList<>();
    /**
     * Id of the chosen country, written by the country listener. Choosing a new country resets the
     * state and city ids to "".
     */
    String country_string = "";
    /**
     * Parallel state lists. When the state request reports a non-Success status, statename holds
     * only the placeholder and statelist stays empty, which the state listener checks before
     * indexing.
     */
    ArrayList<ModelHistory> statelist = new ArrayList<>();
    ArrayList<String> statename = new ArrayList<>();
    String state_string ="";
    /**
     * Parallel city lists with the same placeholder rule. After a non-Success city response,
     * citylist is empty while cityname holds only "Select City".
     */
    ArrayList<ModelHistory> citylist = new ArrayList<>();
    ArrayList<String> cityname = new ArrayList<>();
    /**
     * Gender lists filled by getGender. Index 0 is a separate placeholder object with empty id and
     * name.
     */
    ArrayList<ModelHistory> genderlist = new ArrayList<>();
    ArrayList<String> gendername = new ArrayList<>();
    String gender_string = "";
    String city_string = "";
    /**
     * Values copied from the launching intent in onCreate. name is the QuickBlox login and full
     * name, pass is the password for both services, and image_path is both the avatar upload and
     * the "image" part of the server post.
     */
    String name,email,pass,image_path;
    /**
     * Sets up the toolbar, looks up the spinners, queues the gender and country requests, reads
     * the extras and wires every listener. Nothing here waits for a network reply; each spinner
     * gets its adapter later, when its response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_profile);
        aQuery = new AQuery(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On a fresh activity the queue is always null here. quick_blox_Sign_up repeats the same
        // lazy creation before it uses the queue.
        if (queue == null) queue = Volley.newRequestQueue(this);
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // SRC_ATOP tints only the arrow's opaque pixels, so the back arrow keeps its shape but is
        // drawn in white.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title_text = (TextView) toolbar.findViewById(R.id.text);
        title_text.setText("Update Profile");
        // The navigation arrow closes the screen without starting any registration step.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        country = (Spinner)findViewById(R.id.country);
        state = (Spinner)findViewById(R.id.state);
        city = (Spinner)findViewById(R.id.city);
        // getGender is queued before the gender spinner is looked up further down. This still
        // works because the Volley response can only be delivered on the main thread after
        // onCreate returns, and by then the gender field is set.
        getGender(Global.URL);
        getcountry(Global.URL);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        email= intent.getStringExtra("email");
        pass= intent.getStringExtra("pass");
        image_path= intent.getStringExtra("image_path");
        System.out.println(name);
        System.out.println(email);
        System.out.println(image_path);
        gender = (Spinner)findViewById(R.id.gender);
        // Skip does no field validation and no connectivity check. It runs the full QuickBlox
        // chain with "skip", which ends in Sign_up_withimage posting blank age, address and
        // gender.
        aQuery.id(R.id.skip).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_wheel.setVisibility(View.VISIBLE);
                qBRegester("skip");
            }
        });
        // Update goes through updateMethod, which validates the form and checks connectivity
        // before starting the chain.
        aQuery.id(R.id.buton_Update).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMethod();
            }
        });
        // Position 0 is the "Select Country" placeholder and is ignored. A real country clears the
        // stored state and city ids, because they belonged to the previous country, and then
        // requests the states for the new country id.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position!=0)
                {
                    country_string = countrylist.get(position).getCountryid();
                    state_string = "";
                    city_string = "";
                    getstate(Global.URL,countrylist.get(position).getCountryid());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The size check covers a non-Success state response, where the spinner shows only the
        // placeholder but statelist is empty, so indexing it would fail. A real state clears the
        // city id and requests that state's cities.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position!=0&&statelist.size()>0)
                {
                    state_string = statelist.get(position).getStateid();
                    city_string = "";
                    getcity(Global.URL,statelist.get(position).getStateid());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // city_string is set only for a real row of a loaded list. Picking the placeholder, or any
        // position after a failed city load left citylist empty, stores "".
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position!=0)
                {
                    if (citylist.size()>0)
                    {
                        city_string = citylist.get(position).getCityid();
                    }
                    else {
                        city_string = "";
                    }

                }
                else
                {
                    city_string = "";
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 0 is the "Select Gender" placeholder and leaves gender_string unchanged.
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position!=0)
                {
                    gender_string = genderlist.get(position).getCountryid();
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    /**
     * Checks run in a fixed order and stop at the first failure with a toast. For example, with
     * age filled and a gender chosen but the country spinner still at 0, only "Please Select
     * Country" is shown, and state and city are not checked. Spinner position 0 always means the
     * placeholder. Only when every check passes and InternetConnection reports a connection does
     * the chain start with "update"; otherwise Global.showDialog is shown instead.
     */
    public void updateMethod() {
        // Any text of length one or more passes, including spaces or non-digits; the value is
        // posted as typed.
        if (aQuery.id(R.id.edttxt_ag).getText().toString().length()<1)
        {
            Toast.makeText(this,"Please enter Age",Toast.LENGTH_SHORT).show();
        }
        else if (gender.getSelectedItemPosition()==0)
        {
            Toast.makeText(this,"Please select Gender",Toast.LENGTH_SHORT).show();
        }
        else if (country.getSelectedItemPosition()==0)
        {
            Toast.makeText(this,"Please Select Country",Toast.LENGTH_SHORT).show();
        }
        else if (state.getSelectedItemPosition()==0)
        {
            Toast.makeText(this,"Please Select State",Toast.LENGTH_SHORT).show();
        }
        else if (city.getSelectedItemPosition()==0)
        {
            Toast.makeText(this,"Please Select City",Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (InternetConnection.isInternetOn(this) == true)
            {
                progress_wheel.setVisibility(View.VISIBLE);
                qBRegester("update");
            }
            else
            {
                Global.showDialog(this);
            }
        }
    }
    /**
     * entry chooses the last server step: "skip" leads to Sign_up_withimage, and any other value
     * leads to Sign_up_withupdate. QuickBlox is initialised from the Global credentials on every
     * call, before createSession, so the settings are in place before the first SDK request. Each
     * success callback starts the next step, and each failure shows a dialog and stops the chain.
     */
    public void qBRegester(final String entry)
    {
        QBSettings.getInstance().init(this, Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);
        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {
                // The display name doubles as the QuickBlox login, and pass is the QuickBlox
                // password.
                final QBUser user = new QBUser(name, pass);
                user.setEmail(email);
                user.setFullName(name);
                QBUsers.signUp(user, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle bundle) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            // The QuickBlox id must be saved before quick_blox_Sign_up, which
                            // reads it back from prefs with get_quickbloxID.
                            SessionManager.save_quickbloxID(prefs,String.valueOf(user.getId()));
                            // The password is set on the returned user before it is saved, so the
                            // user read back from prefs and passed to signIn carries pass.
                            user.setPassword(pass);
                            SessionManager.saveQbUser(prefs, user);
                            System.out.println("quickbox id "+user.getId());
                            SessionManager.save_emailid(prefs,email);
                            SessionManager.save_password(prefs,pass);
                            QBUser userqb = SessionManager.getQbUser(prefs);
                            progress_wheel.setVisibility(View.VISIBLE);
                            QBUsers.signIn(userqb, new QBEntityCallback<QBUser>() {
                                @Override
                                public void onSuccess(QBUser user, Bundle args) {
                                    progress_wheel.setVisibility(View.GONE);
                                    // The avatar is read from the path passed in the intent and
                                    // uploaded as a public file, so the upload result has a public
                                    // URL to store.
                                    File imageFile = new File(image_path);
                                    System.out.println("avatar file size = "+imageFile.length());
                                    final Boolean fileIsPublic = true;
                                    progress_wheel.setVisibility(View.VISIBLE);
                                    QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallback<QBFile>() {
                                        @Override
                                        public void onSuccess(QBFile avatarFile, Bundle params) {
                                            // Link uploaded file to user profile.
                                            QBUser finishUser = new QBUser();
                                            // The update carries only the id of the saved
                                            // QuickBlox user, the uploaded file id and the custom
                                            // data.
                                            finishUser.setId(SessionManager.getQbUser(prefs).getId());
                                            finishUser.setFileId(avatarFile.getId());

                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                // Custom data becomes a JSON string such as
                                                // {"avatar_url":"<public url>"}. If building it
                                                // throws, the exception is printed and the update is
                                                // still sent, just without custom data.
                                                jsonObject.put("avatar_url", avatarFile.getPublicUrl());
                                                String customData = jsonObject.toString();
                                                finishUser.setCustomData(customData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            QBUsers.updateUser(finishUser, new QBEntityCallback<QBUser>() {
                                                @Override
                                                public void onSuccess(QBUser qbUser, Bundle args) {
                                                    progress_wheel.setVisibility(View.GONE);
                                                    System.out.println("Profile picture updated");
                                                    progress_wheel.setVisibility(View.VISIBLE);
                                                    // Runs only after the QuickBlox profile update
                                                    // succeeds. The wheel stays visible while the server
                                                    // post is in flight.
                                                    if (entry.equals("skip"))
                                                    {
                                                        Sign_up_withimage(Global.URL,image_path);
                                                    }
                                                    else {
                                                        Sign_up_withupdate(Global.URL,image_path);
                                                    }
                                                }

                                                @Override
                                                public void onError(QBResponseException e) {
                                                    System.out.println("Quickblox reg error ");
                                                    // A null exception counts as an empty message. The
                                                    // connection-failed text, the timeout prefix and an
                                                    // empty message all show the no-connection dialog;
                                                    // any other message is shown as it is. For example,
                                                    // "No response received within reply timeout. 30s"
                                                    // matches the prefix.
                                                    String message = (e == null) ? "" : e.getMessage();
                                                    boolean isNoConnectionException = "Connection failed. Please check your internet connection.".equals(message);
                                                    // startsWith on the empty string returns false, so
                                                    // the null-exception case reaches the empty-message
                                                    // branch.
                                                    boolean isTimeOutException = message.startsWith("No response received within reply timeout.");
                                                    if (isNoConnectionException || isTimeOutException) {
                                                        Global.msgDialog(Update_Profile.this,"QuickBlox Change Profile Failed . no_internet_connection");
                                                    } else if (message.equals("")) {
                                                        Global.msgDialog(Update_Profile.this,"QuickBlox Change Profile Failed . no_internet_connection");
                                                    } else {
                                                        Global.msgDialog(Update_Profile.this,"QuickBlox Change Profile Failed . \n"+message);
                                                    }
                                                    progress_wheel.setVisibility(View.GONE);
                                                }
                                            });

                                        }

                                        // Upload failure hides the wheel and shows the SDK
                                        // message; the profile update and the server posts are
                                        // never sent.
                                        @Override
                                        public void onError(QBResponseException errors) {
                                            progress_wheel.setVisibility(View.GONE);
                                            Global.msgDialog(Update_Profile.this,"QuickBlox Change Profile Failed . \n"+errors.getMessage());
                                            errors.printStackTrace();
                                        }
                                    }, new QBProgressCallback() {
                                        @Override
                                        public void onProgressUpdate(int progress) {
                                        }
                                    });

                                }

                                // Sign-in failure stops the chain before any upload, although the
                                // QuickBlox id and user were already saved to prefs.
                                @Override
                                public void onError(QBResponseException errors) {
                                    progress_wheel.setVisibility(View.GONE);
                                    Global.msgDialog(Update_Profile.this,"QuickBlox Login Failed . \n"+errors.getMessage());
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Sign-up failure uses the same message classification as the profile-update
                    // error, with registration wording.
                    @Override
                    public void onError(QBResponseException e) {
                        progress_wheel.setVisibility(View.GONE);
                        System.out.println("Quickblox reg error ");
                        String message = (e == null) ? "" : e.getMessage();
                        boolean isNoConnectionException = "Connection failed. Please check your internet connection.".equals(message);
                        boolean isTimeOutException = message.startsWith("No response received within reply timeout.");
                        if (isNoConnectionException || isTimeOutException) {
                            Global.msgDialog(Update_Profile.this,"QuickBlox Registration Failed . no_internet_connection");
                        } else if (message.equals("")) {
                            Global.msgDialog(Update_Profile.this,"QuickBlox Registration Failed . no_internet_connection");
                        } else {
                            Global.msgDialog(Update_Profile.this,"QuickBlox Registration Failed . \n"+message);
                        }
                        e.printStackTrace();
                    }
                });
            }

            // Session creation failure hides the wheel and shows the raw SDK message.
            @Override
            public void onError(QBResponseException e) {
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(Update_Profile.this,"QuickBlox Registration Failed . \n"+e.getMessage());
                e.printStackTrace();
            }
        });
    }
    /**
     * Builds the multipart registration for the skip path: name, email and password, with age,
     * address and gender sent as empty strings, and no country, state or city ids. On a Success
     * reply it saves the returned profile and continues to quick_blox_Sign_up.
     */
    public void Sign_up_withimage(final String url, String path) {
        try {
            File file = new File(path);
            System.out.println("File Path ="+path);
            // The FileBody is built even when the path is empty, but it is attached only when the
            // path is non-empty.
            FileBody bin = new FileBody(file);
            System.out.println("file body = "+bin.getContentLength());
            MultipartEntity reqEntity = new MultipartEntity();
            // Both registration methods send the same action value; they differ only in which
            // profile fields they include.
            reqEntity.addPart("action", new StringBody("registration"));
            reqEntity.addPart("firstName", new StringBody(name));
            reqEntity.addPart("emailId", new StringBody(email));
            reqEntity.addPart("password", new StringBody(pass));
            reqEntity.addPart("age", new StringBody(""));
            reqEntity.addPart("address", new StringBody(""));
            reqEntity.addPart("gender", new StringBody(""));
            if (!path.equals("")) {
                reqEntity.addPart("image", bin);
            }
            MultipartRequest multipartRequest = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        progress_wheel.setVisibility(View.GONE);
                        System.out.println(s);
                        // The reply must be JSON with a "status" key. "Success" saves the profile,
                        // "Fail" shows the server's "msg", and any other status shows "Error in
                        // server". getString throws when a key is missing, which lands in the
                        // catch below with "Error in server"; any fields saved before the missing
                        // key stay in prefs.
                        JSONObject jsonRootObject = new JSONObject(s);
                        if (jsonRootObject.getString("status").equals("Success"))
                        {
                            JSONObject object = jsonRootObject.getJSONObject("response");
                            System.out.println(object.getString("firstName"));
                            SessionManager.save_name(prefs,object.getString("firstName"));
                            System.out.println(object.getString("emailId"));
                            SessionManager.save_emailid(prefs,object.getString("emailId"));
                            // The stored password is replaced with the server's "password2" value,
                            // overwriting the one saved after QuickBlox sign-up.
                            SessionManager.save_password(prefs,object.getString("password2"));
                            System.out.println(object.getString("id"));
                            // The server user id has to be in prefs before quick_blox_Sign_up,
                            // whose parameters read it back.
                            SessionManager.save_user_id(prefs,object.getString("id"));
                            System.out.println(object.getString("dob"));
                            SessionManager.save_dob(prefs,object.getString("dob"));
                            System.out.println(object.getString("gender"));
                            SessionManager.save_gender(prefs,object.getString("gender"));
                            System.out.println(object.getString("address"));
                            // The address is stored as city, a space-pipe-space separator, then
                            // state. For example, city "X" and state "Y" give "X | Y". The printed
                            // "address" value is not stored.
                            SessionManager.save_address(prefs,object.getString("city")+" | "+object.getString("state"));
                            quick_blox_Sign_up(Global.URL);
                        }
                        else
                        {
                            if (jsonRootObject.getString("status").equals("Fail"))
                            {
                                Global.msgDialog(Update_Profile.this, jsonRootObject.getString("msg"));
                            }
                            else
                            {
                                Global.msgDialog(Update_Profile.this,"Error in server");
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Global.msgDialog(Update_Profile.this,"Error in server");
                    }
                }
            }, new Response.ErrorListener() {

                // Network failures only hide the wheel and print the trace, with no message to the
                // user.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progress_wheel.setVisibility(View.GONE);
                    volleyError.printStackTrace();
                }
            }, reqEntity);

            // The request times out after 30000 ms and is retried once. Volley adds timeout times
            // the 1.0 multiplier, so the retry waits up to 60000 ms.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            queue.add(multipartRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the full registration from the form. Every id is read from a model list at the
     * spinner's current position, which relies on updateMethod having rejected position 0 and on
     * each list matching the adapter it was loaded with.
     */
    public void Sign_up_withupdate(final String url, String path) {
        try {
            File file = new File(path);
            System.out.println("File Path ="+path);
            FileBody bin = new FileBody(file);
            System.out.println("file body = "+bin.getContentLength());
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("action", new StringBody("registration"));
            reqEntity.addPart("firstName", new StringBody(name));
            reqEntity.addPart("emailId", new StringBody(email));
            reqEntity.addPart("password", new StringBody(pass));
            // Age and location are sent exactly as typed.
            reqEntity.addPart("age", new StringBody(aQuery.id(R.id.edttxt_ag).getText().toString()));
            reqEntity.addPart("address", new StringBody(aQuery.id(R.id.edttxt_location).getText().toString()));
            // For example, a country spinner at position 2 sends countrylist.get(2)'s id, which is
            // the second country returned by the server.
            reqEntity.addPart("country_id", new StringBody(countrylist.get(country.getSelectedItemPosition()).getCountryid()));
            // If the last city request returned non-Success, citylist is empty and this get
            // throws. The catch below then prints the error and nothing is sent.
            reqEntity.addPart("city_id", new StringBody(citylist.get(city.getSelectedItemPosition()).getCityid()));
            reqEntity.addPart("state_id", new StringBody(statelist.get(state.getSelectedItemPosition()).getStateid()));
            int pos = gender.getSelectedItemPosition();
            // The gender id comes from genderlist at the same position as the chosen gender name.
            reqEntity.addPart("gender", new StringBody(genderlist.get(pos).getGenderid()));
            if (!path.equals("")) {
                reqEntity.addPart("image", bin);
            }
            MultipartRequest multipartRequest = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        progress_wheel.setVisibility(View.GONE);
                        System.out.println(s);
                        JSONObject jsonRootObject = new JSONObject(s);
                        // Uses the same status handling as the skip path, but also stores image,
                        // age, country, state and city. Every one of these keys must be present,
                        // or the catch below shows "Error in server".
                        if (jsonRootObject.getString("status").equals("Success"))
                        {
                            JSONObject object = jsonRootObject.getJSONObject("response");
                            System.out.println(object.getString("firstName"));
                            SessionManager.save_name(prefs,object.getString("firstName"));
                            System.out.println(object.getString("emailId"));
                            SessionManager.save_emailid(prefs,object.getString("emailId"));
                            System.out.println(object.getString("image"));
                            SessionManager.save_image(prefs,object.getString("image"));
                            SessionManager.save_password(prefs,object.getString("password2"));
                            System.out.println(object.getString("id"));
                            SessionManager.save_user_id(prefs,object.getString("id"));
                            System.out.println(object.getString("dob"));
                            SessionManager.save_dob(prefs,object.getString("dob"));
                            System.out.println(object.getString("age"));
                            SessionManager.save_age(prefs,object.getString("age"));
                            System.out.println(object.getString("gender"));
                            SessionManager.save_gender(prefs,object.getString("gender"));
                            System.out.println(object.getString("address"));
                            SessionManager.save_address(prefs,object.getString("city")+" | "+object.getString("state"));
                            SessionManager.save_country(prefs,object.getString("country"));
                            SessionManager.save_state(prefs,object.getString("state"));
                            SessionManager.save_city(prefs,object.getString("city"));
                            // The wheel is shown again because the QuickBlox link request is about
                            // to run.
                            progress_wheel.setVisibility(View.VISIBLE);
                            quick_blox_Sign_up(Global.URL);
                        }
                        else
                        {
                            if (jsonRootObject.getString("status").equals("Fail"))
                            {
                                Global.msgDialog(Update_Profile.this, jsonRootObject.getString("msg"));
                            }
                            else
                            {
                                Global.msgDialog(Update_Profile.this,"Error in server");
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Global.msgDialog(Update_Profile.this,"Error in server");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progress_wheel.setVisibility(View.GONE);
                    volleyError.printStackTrace();
                }
            }, reqEntity);

            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            queue.add(multipartRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Tells the server which QuickBlox id belongs to which user. It must run after both the
     * QuickBlox id (saved at sign-up) and the user id (saved from the registration reply) are in
     * prefs. Success needs status "Success" and a "response" object; then it opens Upgrade_Account
     * and finishes this screen, so Back does not return here.
     */
    public void quick_blox_Sign_up(final String url) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println("qbsighnup res = " + response);
                    JSONObject jsonRootObject = new JSONObject(response);
                    if (jsonRootObject.getString("status").equals("Success")) {
                        // getJSONObject throws when "response" is absent. In that case, even a
                        // Success status ends in the "Error in server" dialog and no navigation.
                        JSONObject object = jsonRootObject.getJSONObject("response");
                        Intent intent = new Intent(Update_Profile.this, Upgrade_Account.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        if (jsonRootObject.getString("status").equals("Fail"))
                        {
                            Global.msgDialog(Update_Profile.this, jsonRootObject.getString("msg"));
                        }
                        else
                        {
                            Global.msgDialog(Update_Profile.this, "Error in server");
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Global.msgDialog(Update_Profile.this, "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            // Unlike the registration posts, a network failure here shows a dialog as well as
            // hiding the wheel.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(Update_Profile.this, "Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("action", "registerQuicbox");
                data.put("quickbloxID", SessionManager.get_quickbloxID(prefs));
                data.put("userId", SessionManager.get_user_id(prefs));
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * The queue is handed to Global.release before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

    /**
     * Loads the gender choices. Unlike the location loaders it does not check "status"; it only
     * needs a "data" array of objects with "id" and "name". Both lists are cleared first, so a
     * repeated call replaces rather than appends.
     */
    public void getGender(final String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("countryResponse: ", response);
                    JSONObject main_object = new JSONObject(response.toString());
                    genderlist.clear();
                    gendername.clear();
                    JSONArray jsonArray = main_object.getJSONArray("data");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ModelHistory modelHistory = new ModelHistory();
                        JSONObject response_object = jsonArray.getJSONObject(j);
                        // The placeholder goes in before the first row only, so an empty "data"
                        // array leaves both lists empty and the spinner with an empty adapter. For
                        // example, two genders give three entries, with "Select Gender" at 0.
                        if (j==0)
                        {
                            ModelHistory modelHistory1 = new ModelHistory();
                            modelHistory1.setGenderid("");
                            modelHistory1.setGendername("");
                            genderlist.add(modelHistory1);
                            gendername.add("Select Gender");
                        }
                        modelHistory.setGenderid(response_object.getString("id"));
                        modelHistory.setGendername(response_object.getString("name"));
                        genderlist.add(modelHistory);
                        gendername.add(response_object.getString("name"));
                    }
                    // Spinner positions map onto genderlist because both lists were filled in the
                    // same order.
                    ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, gendername);
                    gender.setAdapter(aa);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("action", "getgender");
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(request);
    }
    /**
     * Loads the countries. The lists are cleared before the status is checked, so a non-Success
     * reply leaves them empty and shows the server's "msg" as a toast without setting a new
     * adapter.
     */
    public void getcountry(final String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject main_object = new JSONObject(response.toString());
                    countrylist.clear();
                    countryname.clear();
                    if (main_object.getString("status").equals("Success"))
                    {
                        JSONArray jsonArray = main_object.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            ModelHistory modelHistory = new ModelHistory();
                            JSONObject response_object = jsonArray.getJSONObject(j);
                            // The placeholder is added only on the first row, keeping countryname
                            // and countrylist the same length (rows plus one), so positions line
                            // up.
                            if (j==0)
                            {
                                modelHistory.setCountryid("");
                                modelHistory.setCountryname("");
                                countrylist.add(modelHistory);
                                countryname.add("Select Country");
                            }
                            modelHistory.setCountryid(response_object.getString("id"));
                            modelHistory.setCountryname(response_object.getString("name"));
                            countrylist.add(modelHistory);
                            countryname.add(response_object.getString("name"));
                        }
                        ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, countryname);
                        country.setAdapter(aa);
                    }
                    else {
                        // Concatenating with "" turns the message into a string for the toast.
                        Toast.makeText(Update_Profile.this,"" + main_object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures, such as a missing "status" or "data" key, are only printed,
                    // and the spinner is left unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("action", "country");
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(request);
    }
    /**
     * countryId is captured for getParams, which sends it as "country_id" alongside the "state"
     * action.
     */
    public void getstate(final String url, final String countryId) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject main_object = new JSONObject(response.toString());
                    statelist.clear();
                    statename.clear();
                    if (main_object.getString("status").equals("Success"))
                    {
                        JSONArray jsonArray = main_object.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            ModelHistory modelHistory = new ModelHistory();
                            JSONObject response_object = jsonArray.getJSONObject(j);

                            // Same placeholder rule as the countries: index 0 is "Select State",
                            // and positions from 1 onward match the server rows.
                            if (j==0)
                            {
                                modelHistory.setStateid("");
                                modelHistory.setStatename("");
                                statelist.add(modelHistory);
                                statename.add("Select State");
                            }
                            modelHistory.setStateid(response_object.getString("id"));
                            modelHistory.setStatename(response_object.getString("name"));
                            statelist.add(modelHistory);
                            statename.add(response_object.getString("name"));
                        }
                        ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, statename);
                        state.setAdapter(aa);
                    }
                    else
                    {
                        // On a non-Success reply only the name list gets the placeholder, so the
                        // spinner shows just "Select State" while statelist stays empty. The state
                        // listener's size check relies on this. The server's "msg" is then
                        // toasted.
                        statename.add("Select State");
                        ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, statename);
                        state.setAdapter(aa);
                        Toast.makeText(Update_Profile.this,"" + main_object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("action","state");
                data.put("country_id", countryId);
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(request);
    }
    /**
     * Mirrors getstate for cities, sending stateId as "state_id" with the "city" action and
     * rebuilding both city lists from the reply.
     */
    public void getcity(final String url, final String stateId) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject main_object = new JSONObject(response.toString());
                    citylist.clear();
                    cityname.clear();
                    if (main_object.getString("status").equals("Success"))
                    {
                        JSONArray jsonArray = main_object.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            ModelHistory modelHistory = new ModelHistory();
                            JSONObject response_object = jsonArray.getJSONObject(j);
                            // Placeholder "Select City" at index 0 keeps cityname and citylist
                            // aligned on a Success reply.
                            if (j==0)
                            {
                                modelHistory.setCityid("");
                                modelHistory.setCityname("");
                                citylist.add(modelHistory);
                                cityname.add("Select City");
                            }
                            modelHistory.setCityid(response_object.getString("id"));
                            modelHistory.setCityname(response_object.getString("name"));
                            citylist.add(modelHistory);
                            cityname.add(response_object.getString("name"));
                        }
                        ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, cityname);
                        city.setAdapter(aa);
                    }
                    else {
                        // A failed city load leaves citylist empty with a one-item spinner. This
                        // makes the city listener store "", and validation stops at "Please Select
                        // City" because the only position is 0.
                        cityname.add("Select City");
                        ArrayAdapter aa = new ArrayAdapter(Update_Profile.this, R.layout.simple_spinner_item, cityname);
                        city.setAdapter(aa);
                        Toast.makeText(Update_Profile.this,"" + main_object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("action","city");
                data.put("state_id", stateId);
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(request);
    }
}
