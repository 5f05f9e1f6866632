/*
 * Lets the signed-in user view and change their profile. onCreateView wires the form and calls
 * getProfile, whose reply fills the fields, mirrors the profile into SessionManager and only then
 * loads the country and gender spinners from the same server URL. The country, state and city
 * spinners cascade: each selection stores an id and fetches the next level's list. Saving runs
 * editMethod, which validates the form and compares the name and photo with the values getProfile
 * loaded; when either changed it first updates the QuickBlox user (uploading a new photo when
 * needed), and every successful path ends in the editProfile task, which posts a multipart
 * editprofile request. Photos come from the gallery or the camera through onActivityResult, which
 * only records image_path and shows a preview; the upload waits until the user saves.
 */
package com.galmemex.net.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.galmemex.net.Models.ModelHistory;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;
import com.galmemex.net.global.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields double as state shared between the asynchronous callbacks. The s_ strings and gen are
 * snapshots that the editProfile task reads off the main thread, and the *_string ids are written
 * by the spinner listeners and read when the request is built.
 */
public class EditProfile extends Fragment {

    /**
     * Option spinners filled from string-array resources; onCreateView hides them, but getProfile
     * still sets their selection and editMethod still reads their selected labels.
     */
    Spinner looking_for, here_for, sex_orientation, status;
    SharedPreferences prefs;

    /**
     * Photo-source dialog, rebuilt on each tap of the picture; kept as a field so onActivityResult
     * can dismiss it when the gallery or camera returns.
     */
    Dialog dialog_camera;
    /**
     * Request codes that let onActivityResult tell a gallery pick (100) from a camera capture
     * (2015); results with any other code are ignored.
     */
    private static final int PICK_IMAGE = 100;
    private static final int CAMERA_REQUEST = 2015;
    EditText username, edttxt_ag, edttxt_location;
    Button buton_Update;
    CircleImageView profile_pic;
    LinearLayout adv_options;
    EditText age_from, age_to, edttxt_pet_Peeves, about_me, about_person;
    /**
     * Form snapshots taken in editMethod and again in the QuickBlox success callbacks, so
     * doInBackground sends plain strings instead of touching views off the main thread; gen holds
     * the server gender id, not its label.
     */
    String gen, s_status, susername, s_ag, s_location, s_age_from, s_age_to, s_edttxt_pet_Peeves, s_about_me, s_about_person, s_looking_for, s_here_for, s_sex_orientation;

    /**
     * Gallery lookup state used by onActivityResult: the picked content URI, the cursor over its
     * DATA column and that column's index.
     */
    Uri selectedImage;
    Cursor cursor;
    int columnindex;
    Uri URI = null;
    /**
     * MediaStore row created in openCamera before the camera starts; onActivityResult reads the
     * saved file's path back through it.
     */
    Uri mCapturedImageURI;
    /**
     * Both start as a single space, length 1, so the length check in doInBackground, which needs
     * more than 1, treats them as no picture. getProfile then sets image_path to the stored image
     * URL, equal to old_pic, until a new photo is picked.
     */
    String file_path = " ", image_path = " ";

    /**
     * Shared by every Volley request in this fragment and created only when absent; onDestroy
     * hands it to Global.release.
     */
    RequestQueue queue;
    /**
     * Shown while a network step runs; the chained QuickBlox callbacks hide it and show it again
     * between steps, and getProfile and editProfile hide it when their replies are handled.
     */
    ProgressWheel progress_wheel;

    // Rotates the bitmap according to the EXIF orientation of the image file
    public static Bitmap rotateImage(Bitmap bitmap, String mImagePath) {
        // A null bitmap is returned unchanged. Otherwise the EXIF orientation tag is mapped to
        // degrees and a filtered, rotated copy is built; any tag other than 90, 180 or 270,
        // including mirrored tags and a failed read, gives 0 degrees.
        if (bitmap != null) {
            int orientation = 0;
            try {
                // The tag is read from the file path because a decoded Bitmap carries no EXIF
                // data; a missing tag counts as ORIENTATION_NORMAL.
                ExifInterface exif = new ExifInterface(mImagePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // unreadable EXIF data: the image is left unrotated
            }
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            // The whole bitmap is the source rectangle. Example: a 4000x3000 capture tagged
            // ROTATE_90 comes back as a 3000x4000 bitmap, while rotate 0 yields a copy of the same
            // size.
            int cropw = bitmap.getWidth();
            int croph = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cropw, croph, mtx, true);
        }
        return bitmap;
    }

    /**
     * Inflates the form, finds the views, fills the option spinners and registers the listeners.
     * Profile data arrives later through getProfile's response, so the fields stay empty and the
     * progress wheel stays visible until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.edit_profile, container,
                false);

        // The toolbar lives in the host activity's layout, so this fragment needs an activity that
        // provides R.id.toolbar with an R.id.text_toolbar child; the title is the edit_profile
        // string in upper case.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.text_toolbar);
        toolbar_title.setText(getResources().getString(R.string.edit_profile).toUpperCase());
        setHasOptionsMenu(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Built only when absent, so recreating the view on the same fragment instance keeps one
        // queue.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        progress_wheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        username = (EditText) rootView.findViewById(R.id.username);
        edttxt_ag = (EditText) rootView.findViewById(R.id.edttxt_ag);
        edttxt_location = (EditText) rootView.findViewById(R.id.edttxt_location);
        // The country, state, city and gender spinner fields are declared next to their loaders at
        // the end of the class.
        gender = (Spinner) rootView.findViewById(R.id.gender);
        buton_Update = (Button) rootView.findViewById(R.id.buton_Update);
        profile_pic = (CircleImageView) rootView.findViewById(R.id.profile_pic);
        adv_options = (LinearLayout) rootView.findViewById(R.id.adv_options);
        age_from = (EditText) rootView.findViewById(R.id.age_from);
        age_to = (EditText) rootView.findViewById(R.id.age_to);
        edttxt_pet_Peeves = (EditText) rootView.findViewById(R.id.edttxt_pet_Peeves);
        about_me = (EditText) rootView.findViewById(R.id.about_me);
        about_person = (EditText) rootView.findViewById(R.id.about_person);
        looking_for = (Spinner) rootView.findViewById(R.id.looking_for);
        here_for = (Spinner) rootView.findViewById(R.id.here_for);
        sex_orientation = (Spinner) rootView.findViewById(R.id.sex_orientation);
        status = (Spinner) rootView.findViewById(R.id.status);
        country = (Spinner) rootView.findViewById(R.id.country);
        state = (Spinner) rootView.findViewById(R.id.state);
        city = (Spinner) rootView.findViewById(R.id.city);

        // Labels come from resources; getProfile later selects entries by matching server strings
        // against these labels through getIndex.
        ArrayAdapter<String> arrayAdapter_looking_for = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_text, getResources().getStringArray(
                        R.array.looking_for));
        looking_for.setAdapter(arrayAdapter_looking_for);

        ArrayAdapter<String> arrayAdapter_here_for = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_text, getResources().getStringArray(
                        R.array.here_for));
        here_for.setAdapter(arrayAdapter_here_for);

        ArrayAdapter<String> arrayAdapter_sex_orientation = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_text, getResources().getStringArray(
                        R.array.sex_orientation));
        sex_orientation.setAdapter(arrayAdapter_sex_orientation);

        ArrayAdapter<String> arrayAdapter_status = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_text, getResources().getStringArray(
                        R.array.status));
        status.setAdapter(arrayAdapter_status);

        // Hidden from the user, though their selected values are still read when saving.
        looking_for.setVisibility(View.GONE);
        here_for.setVisibility(View.GONE);
        sex_orientation.setVisibility(View.GONE);
        status.setVisibility(View.GONE);

        // Stays visible until getProfile's response or error handler hides it.
        progress_wheel.setVisibility(View.VISIBLE);
        // Starts the load chain: getProfile's success handler is what requests countries and
        // genders, so those spinners stay empty when the profile call fails.
        getProfile(Global.URL);

        // Tapping the picture opens a title-less, non-cancelable dialog, so it closes only through
        // Cancel or through onActivityResult after the gallery or camera returns.
        profile_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_camera = new Dialog(getActivity());
                dialog_camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_camera.setContentView(R.layout.custom_profile_camera_dialog);
                dialog_camera.setCancelable(false);

                Button cancel = (Button) dialog_camera.findViewById(R.id.cancel);
                Button camera = (Button) dialog_camera.findViewById(R.id.camera);
                Button gallery = (Button) dialog_camera.findViewById(R.id.gallery);

                // Neither the camera nor the gallery button dismisses the dialog itself;
                // onActivityResult does that once the other activity finishes.
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_camera.dismiss();
                    }
                });
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery();
                    }
                });
                dialog_camera.show();
            }
        });

        // Validation and the choice between a QuickBlox update and a server-only save all happen
        // in editMethod.
        buton_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMethod();
            }
        });

        // Opens the advanced editor in place of this fragment and adds the change to the back
        // stack, so Back returns here. It passes the option ids parsed by getProfile; before that
        // response arrives, profile_options is still null.
        adv_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fr_edit_adv = new EditAdvanceProfile();
                Bundle bdl = new Bundle();
                bdl.putStringArrayList("profile_options", profile_options);
                System.out.println("profile_options == " + profile_options);
                fr_edit_adv.setArguments(bdl);
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fr_edit_adv).addToBackStack(null).commit();
            }
        });

        // Position 0 is the "Select Country" label and is ignored. A real choice stores the
        // country id, clears the chosen state and city ids so old ones are not sent, and requests
        // that country's states, whose response replaces the state spinner's adapter.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    country_string = countrylist.get(position).getCountryid();
                    state_string = "";
                    city_string = "";
                    getstate(Global.URL, countrylist.get(position).getCountryid());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same pattern one level down. The size check skips the lookup when the last getstate
        // reply left statelist empty, which happens when the server reports no states.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    if(statelist.size() > 0) {
                        state_string = statelist.get(position).getStateid();
                        city_string = "";
                        getcity(Global.URL, statelist.get(position).getStateid());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Unlike the country and state listeners, anything other than a real city in a non-empty
        // list resets city_string to empty, so choosing the placeholder again clears the stored
        // id.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    if(citylist.size()>0) {
                        city_string = citylist.get(position).getCityid();
                    }
                    else{
                        city_string = "";
                    }
                }
                else{
                    city_string = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    gender_string = genderlist.get(position).getCountryid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * Posts action=getgender and rebuilds gendername and genderlist from the "data" array without
     * checking the reply's status. Both lists are cleared before parsing, so a parse error leaves
     * them empty while the spinner keeps its previous adapter; an empty array installs an empty
     * adapter.
     */
    public void getGender(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String genderResponse) {
                try {
                    Log.e("countryResponse: ", genderResponse);
                    JSONObject obj = new JSONObject(genderResponse.toString());
                    genderlist.clear();
                    gendername.clear();

                    // Setup Network Response
                    JSONArray genderData = obj.getJSONArray("data");
                    for (int i = 0; i < genderData.length(); i++) {
                        ModelHistory helper = new ModelHistory();
                        JSONObject genderArray = genderData.getJSONObject(i);

                        //setting Header title
                        if (i == 0) {
                            // A separate placeholder object with empty id and name is inserted
                            // once, before the first server item, so index i+1 holds server item i
                            // and spinner positions map straight onto genderlist.
                            ModelHistory helper_head = new ModelHistory();
                            helper_head.setGenderid("");
                            helper_head.setGendername("");
                            genderlist.add(helper_head);
                            gendername.add("Select Gender");
                        }
                        helper.setGenderid(genderArray.getString("id"));
                        helper.setGendername(genderArray.getString("name"));
                        genderlist.add(helper);
                        gendername.add(genderArray.getString("name"));
                    }
                    // After the adapter is set, the gender name saved by getProfile picks the
                    // position. Example: data [Male, Female] gives ["Select Gender", "Male",
                    // "Female"], and a saved "female" selects 2; no match falls back to 0, which
                    // editMethod rejects.
                    ArrayAdapter<String> genderarrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, gendername);
                    gender.setAdapter(genderarrayAdapter);
                    gender.setSelection(getIndex(gender, SessionManager.get_gender(prefs)));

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
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Puting parameters
                params.put("action", "getgender");
                System.out.println("data   " + params);

                return params;
            }

        };
        // Each attempt may take 30 s, with Volley's default retry count and backoff multiplier;
        // every request in this class uses the same policy.
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
    }

    /**
     * Option ids parsed from profileOption by getProfile and handed to EditAdvanceProfile; null
     * until that response has been handled.
     */
    ArrayList<String> profile_options;

    /**
     * Posts action=profileDetails with the stored userId. On status Success it mirrors the profile
     * into SessionManager, fills the form, records old_name and old_pic as the baseline editMethod
     * compares against, and then loads countries and genders. "Fail" shows the server's msg and
     * any other status shows a generic error; a JSON error is only printed, leaving the fields
     * after the failing key unset.
     */
    public void getProfile(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(response);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("Success")) {

                        JSONObject response_array_object = obj.getJSONObject("response");
                        // Writing the login flag and the profile values here keeps preferences in
                        // step with the server before the form reads them back.
                        SessionManager.save_check_login(prefs, true);

                        System.out.println(response_array_object.getString("firstName"));
                        SessionManager.save_name(prefs, response_array_object.getString("firstName"));

                        System.out.println(response_array_object.getString("dob"));
                        SessionManager.save_dob(prefs, response_array_object.getString("dob"));

                        System.out.println(response_array_object.getString("gender"));
                        SessionManager.save_gender(prefs, response_array_object.getString("gender"));

                        System.out.println(response_array_object.getString("address"));
                        // The stored address joins the city and state fields with " | ", so city
                        // "A" and state "B" give "A | B", while the location field below shows the
                        // raw address value.
                        SessionManager.save_address(prefs, response_array_object.getString("city") + " | " + response_array_object.getString("state"));

                        System.out.println(response_array_object.getString("image"));
                        SessionManager.save_image(prefs, response_array_object.getString("image"));

                        SessionManager.save_age(prefs, response_array_object.getString("age"));

                        SessionManager.save_about_me(prefs, response_array_object.getString("about_me"));

                        // get profile_options
                        JSONArray profile_option_array = response_array_object.getJSONArray("profileOption");
                        // Rebuilt on each response, keeping only each entry's option_id in server
                        // order.
                        profile_options = new ArrayList<>();
                        for (int l = 0; l < profile_option_array.length(); l++) {
                            JSONObject profile_option_object = profile_option_array.getJSONObject(l);
                            String id = profile_option_object.getString("option_id");
                            profile_options.add(id);
                        }

                        // The baseline is read back from preferences just after saving, so it
                        // equals the server's firstName and image; editMethod compares the current
                        // name and image_path against these two.
                        old_name = SessionManager.get_name(prefs);

                        old_pic = SessionManager.get_image(prefs);
                        // image_path starts equal to old_pic, meaning "no new photo", until
                        // onActivityResult replaces it with a local file path.
                        image_path = old_pic;

                        username.setText(response_array_object.getString("firstName"));
                        edttxt_ag.setText(response_array_object.getString("age"));
                        edttxt_location.setText(response_array_object.getString("address"));

                        SessionManager.save_about_me(prefs, response_array_object.getString("about_me"));
                        SessionManager.save_about_person(prefs, response_array_object.getString("about_persone_to_meet"));

                        SessionManager.save_match_age_from(prefs, response_array_object.getString("match_desired_age_from"));
                        SessionManager.save_match_age_to(prefs, response_array_object.getString("match_desired_age_to"));

                        SessionManager.save_pet_peeves(prefs, response_array_object.getString("pet_peeves"));
                        SessionManager.save_looking_for(prefs, response_array_object.getString("looking_for"));
                        SessionManager.save_here_for(prefs, response_array_object.getString("here_for"));
                        SessionManager.save_sex_orientation(prefs, response_array_object.getString("sexula_orientation"));
                        SessionManager.save_status(prefs, response_array_object.getString("your_status"));
                        // Country, state and city names are stored so getcountry, getstate and
                        // getcity can preselect them by name through getIndex.
                        SessionManager.save_country(prefs,response_array_object.getString("country"));
                        SessionManager.save_state(prefs,response_array_object.getString("state"));
                        SessionManager.save_city(prefs,response_array_object.getString("city"));
                        SessionManager.save_gender(prefs,response_array_object.optString("gender"));

                        about_me.setText(response_array_object.getString("about_me"));
                        about_person.setText(response_array_object.getString("about_persone_to_meet"));

                        age_from.setText(response_array_object.getString("match_desired_age_from"));
                        age_to.setText(response_array_object.getString("match_desired_age_to"));

                        edttxt_pet_Peeves.setText(response_array_object.getString("pet_peeves"));

                        // getIndex compares labels ignoring case and falls back to 0 when the
                        // server value is not among the resource labels.
                        int looking_for_index = getIndex(looking_for, response_array_object.getString("looking_for"));
                        looking_for.setSelection(looking_for_index);

                        int here_for_index = getIndex(here_for, response_array_object.getString("here_for"));
                        here_for.setSelection(here_for_index);

                        int sex_orientation_index = getIndex(sex_orientation, response_array_object.getString("sexula_orientation"));
                        sex_orientation.setSelection(sex_orientation_index);

                        int status_index = getIndex(status, response_array_object.getString("your_status"));
                        status.setSelection(status_index);

                        //Assigning Default
                        susername = username.getText().toString();
                        s_ag = edttxt_ag.getText().toString();
                        s_location = edttxt_location.getText().toString();

                        // Glide loads the remote image URL into the circular view and shows
                        // placeholder_user while it loads.
                        Glide.with(getActivity()).load(response_array_object.getString("image"))
                                .placeholder(R.drawable.placeholder_user)
                                .into(profile_pic);

                        // Positions 1 and 2 correspond to the order of the list getGender builds;
                        // getGender selects again by the saved name once its adapter is set.
                        if(response_array_object.getString("gender").equals("Male")){
                            gender.setSelection(1);
                        }
                        else if(response_array_object.getString("gender").equals("Female")){
                            gender.setSelection(2);
                        }
                        else{
                            gender.setSelection(0);
                        }

                        // Both lookups start only after the profile is saved, because their
                        // handlers preselect entries from the values just written to preferences.
                        getcountry(Global.URL);
                        getGender(Global.URL);

                    } else if (obj.getString("status").equals("Fail")) {
                        Global.msgDialog(getActivity(), obj.getString("msg"));
                    } else {
                        Global.msgDialog(getActivity(), "Error in server");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failure: the wheel is hidden, a generic dialog is shown, and
            // countries and genders are not requested.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "Error from server");
            }
        }) {
            // Volley calls this when building the form-encoded POST body; userId comes from the
            // login stored in preferences.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Puting parameters
                params.put("action", "profileDetails");
                params.put("userId", SessionManager.get_user_id(prefs));

                return params;
            }

        };
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
    }

    /**
     * Name and image URL as loaded by getProfile; null until that response succeeds.
     */
    String old_name, old_pic;

    /**
     * Checks the fields in a fixed order and toasts only the first problem; a spinner at position
     * 0 counts as unselected. With a connection it snapshots the form and picks a save path by
     * comparing with old_pic and old_name: a new photo, with or without a new name, goes through
     * qBEditProfileImage; no change goes straight to the editProfile task; a name-only change goes
     * through qBEditProfile.
     */
    public void editMethod() {

        if (username.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter your Name",
                    Toast.LENGTH_SHORT).show();
        } else if (edttxt_ag.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter Age",
                    Toast.LENGTH_SHORT).show();
        } else if (gender.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(),
                    "Please select Gender",
                    Toast.LENGTH_SHORT).show();
        }
        else if (country.getSelectedItemPosition()==0) {
            Toast.makeText(getActivity(),
                    "Please Select Country",
                    Toast.LENGTH_SHORT).show();
        }
        else if (state.getSelectedItemPosition()==0) {
            Toast.makeText(getActivity(),
                    "Please Select State",
                    Toast.LENGTH_SHORT).show();
        }
        else if (city.getSelectedItemPosition()==0) {
            Toast.makeText(getActivity(),
                    "Please Select City",
                    Toast.LENGTH_SHORT).show();
        }
        else if (age_from.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter Age From",
                    Toast.LENGTH_SHORT).show();
        } else if (age_to.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter Age To",
                    Toast.LENGTH_SHORT).show();
        } else if (about_me.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter About Yourself",
                    Toast.LENGTH_SHORT).show();
        } else if (about_person.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter About Person Looking For",
                    Toast.LENGTH_SHORT).show();
        } else if (edttxt_pet_Peeves.getText().toString().length() < 1) {
            Toast.makeText(getActivity(),
                    "Please enter Pet Peeves",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Offline, nothing is saved and the connection dialog is shown instead.
            if (InternetConnection.isInternetOn(getActivity())) {
                // genderlist and the gender spinner share positions, so the selected position
                // yields the server's gender id.
                gen = genderlist.get(gender.getSelectedItemPosition()).getGenderid();
                susername = username.getText().toString();
                s_ag = edttxt_ag.getText().toString();
                s_location = edttxt_location.getText().toString();

                s_age_from = age_from.getText().toString();
                s_age_to = age_to.getText().toString();
                s_edttxt_pet_Peeves = edttxt_pet_Peeves.getText().toString();
                s_about_me = about_me.getText().toString();
                s_about_person = about_person.getText().toString();
                // These labels come from the hidden spinners' resource adapters.
                s_looking_for = looking_for.getSelectedItem().toString();
                s_here_for = here_for.getSelectedItem().toString();
                s_sex_orientation = sex_orientation.getSelectedItem().toString();
                s_status = status.getSelectedItem().toString();

                // Compares numerically and swaps a reversed range, so from "40" and to "25" are
                // sent as 25 and 40; equal values stay as they are.
                if(Integer.valueOf(s_age_from) > Integer.valueOf(s_age_to)){
                    String temp = s_age_from;
                    s_age_from = s_age_to;
                    s_age_to = temp;
                }

                // Photo and name both changed: a single QuickBlox update after the upload sets the
                // new file id and the current name together.
                if(!old_pic.equals(image_path) && !old_name.equals(username.getText().toString())) {
                    progress_wheel.setVisibility(View.VISIBLE);
                    qBEditProfileImage(image_path);
                }
                else if(old_pic.equals(image_path) && old_name.equals(username.getText().toString())){

                    // Neither the name nor the photo changed, so QuickBlox needs no update and the
                    // server save starts at once.
                    progress_wheel.setVisibility(View.VISIBLE);
                    gen = genderlist.get(gender.getSelectedItemPosition()).getGenderid();
                    new editProfile().execute();
                }
                else if(!old_pic.equals(image_path)) {
                    // Photo changed, name unchanged: the upload path also writes the full name
                    // from the field, so the QuickBlox record stays in step.
                    progress_wheel.setVisibility(View.VISIBLE);
                    qBEditProfileImage(image_path);
                }
                else{
                    // Only the name changed, so just the QuickBlox full name is updated before the
                    // server save.
                    qBEditProfile();
                }
            } else {
                Global.showDialog(getActivity());
            }
        }
    }

    // Choose method From Gallery
    private void openGallery() {
        // ACTION_PICK on the external images collection, wrapped in a chooser; the result comes
        // back to onActivityResult under PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(chooser, PICK_IMAGE);

    }

    // Choose method From Camera
    private void openCamera() {
        // Inserts an empty MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the
        // camera app writes the full-size photo into that row; onActivityResult reads the file
        // path back from it. Any exception, such as no camera app being available, is printed and
        // nothing opens.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "profile.jpg");
            mCapturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never assigned in this class, so decodeFile receives null and decodes at full size with
     * default settings.
     */
    BitmapFactory.Options options;

    /**
     * Only the two request codes above are handled. Both resolve a file path through the
     * MediaStore DATA column and, unless the result is cancelled, store it in image_path and show
     * a preview; nothing is uploaded until the user presses Update.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICK_IMAGE) {
            try {
                // If data is null this call throws, and the catch below dismisses the dialog.
                selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null,
                        null, null);
                cursor.moveToFirst();

                columnindex = cursor.getColumnIndex(filePathColumn[0]);
                file_path = cursor.getString(columnindex);
                URI = Uri.parse("file://" + file_path);
                // image_path is assigned before the result code is checked.
                image_path = file_path;
                cursor.close();
                Log.e("TAG", "1234789" + image_path);

                if (resultCode == Activity.RESULT_CANCELED) {
                    dialog_camera.dismiss();
                } else {
                    dialog_camera.dismiss();
                    System.out.println("cccccccc   " + image_path);
                    // The gallery preview is decoded as stored, without passing through
                    // rotateImage.
                    Bitmap bt = BitmapFactory.decodeFile(image_path, options);
                    profile_pic.setImageBitmap(bt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog_camera.dismiss();
            }
        } else if (requestCode == CAMERA_REQUEST) {
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                // managedQuery hands the cursor's lifecycle to the activity, which is why this
                // cursor is not closed here.
                Cursor cursor = getActivity().managedQuery(mCapturedImageURI, projection, null,
                        null, null);
                int column_index_data = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String capturedImageFilePath = cursor.getString(column_index_data);
                // On cancel, the row inserted by openCamera stays in MediaStore and image_path
                // keeps its previous value.
                if (resultCode == Activity.RESULT_CANCELED) {
                    dialog_camera.dismiss();
                } else {
                    dialog_camera.dismiss();
                    image_path = capturedImageFilePath;
                    Bitmap bt = BitmapFactory.decodeFile(image_path, options);
                    profile_pic.setImageBitmap(bt);
                    // The rotated bitmap replaces the one set just before, so the preview follows
                    // the EXIF orientation, while image_path still names the original file for
                    // upload.
                    profile_pic.setImageBitmap(rotateImage(bt, image_path));
                    System.out.println("cccccccc   " + image_path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name-only change. The QuickBlox SDK is initialised with the keys from Global, a session is
     * created, the user stored in preferences signs in, and its full name is updated; success
     * saves the returned user and runs editProfile. Each failure stage hides the wheel and shows a
     * dialog, and the server save does not run.
     */
    public void qBEditProfile() {
        progress_wheel.setVisibility(View.VISIBLE);
        //call to init SDK
        QBSettings.getInstance().init(getActivity(), Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);
        //create session SDK
        QBAuth.createSession(new QBEntityCallback<QBSession>() {

            @Override
            public void onSuccess(QBSession session, Bundle arg1) {
                progress_wheel.setVisibility(View.GONE);
                System.out.println(" Creat New session Succes");
                //Update user
                QBUser qbUser1 = SessionManager.getQbUser(prefs);
                // Signs in with the user object kept in preferences; the update below is made on
                // the user this call returns.
                QBUsers.signIn(qbUser1, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle bundle) {

                        // The id is set from the QuickBlox id saved at login; Integer.valueOf
                        // needs that stored value to be numeric.
                        user.setId(Integer.valueOf(SessionManager.get_quickbloxID(prefs)));
                        user.setFullName(username.getText().toString());
                        progress_wheel.setVisibility(View.VISIBLE);
                        QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
                            @Override
                            public void onSuccess(QBUser user, Bundle bundle) {
                                progress_wheel.setVisibility(View.GONE);
                                System.out.println(" Update user Success");
                                SessionManager.saveQbUser(prefs, user);

                                progress_wheel.setVisibility(View.VISIBLE);
                                // Fields are read again here so the task sends the form as it
                                // stands after the asynchronous QuickBlox calls.
                                gen = genderlist.get(gender.getSelectedItemPosition()).getGenderid();
                                susername = username.getText().toString();
                                s_ag = edttxt_ag.getText().toString();
                                s_location = edttxt_location.getText().toString();

                                new editProfile().execute();
                            }

                            @Override
                            public void onError(QBResponseException errors) {
                                System.out.println("Quickblox reg error ");

                                System.out.println(" Update user Fail");

                                // A null error or an empty message, the SDK's connection-failure
                                // text, or a reply timeout all produce the no-connection dialog;
                                // any other message is appended to the failure prefix.
                                String et;
                                if (errors == null) {
                                    et = "";
                                } else {
                                    et = errors.getMessage();
                                }
                                if ("Connection failed. Please check your internet connection.".equals(et)
                                        || et.startsWith("No response received within reply timeout.")) {
                                    Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . no_internet_connection");

                                } else if (et.equals("")) {
                                    Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . no_internet_connection");

                                } else {
                                    et = "QuickBlox Change Profile Failed . " + "\n" + et;
                                    Global.msgDialog(getActivity(), et);

                                }

                                progress_wheel.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Sign-in failed: the message is shown, and neither the QuickBlox update nor
                    // the server save runs.
                    @Override
                    public void onError(QBResponseException errors) {
                        progress_wheel.setVisibility(View.GONE);
                        Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . " + "\n" + errors.getMessage());
                    }
                });
            }

            // Session creation failed, so none of the later steps run.
            @Override
            public void onError(QBResponseException errors) {
                progress_wheel.setVisibility(View.GONE);
                System.out.println(" Creat New session  failed  ");
                Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . " + "\n" + errors.getMessage());
            }
        });
    }

    /**
     * Photo change. Uses the same session and sign-in steps as qBEditProfile, then uploads the
     * local file at path as a public QuickBlox file. The user is updated with that file id, the
     * current name and custom data holding the file's public URL, and only then does editProfile
     * post to the server; path must be a local file, which holds once onActivityResult has
     * replaced image_path.
     */
    public void qBEditProfileImage(final String path) {

        //call to init SDK
        QBSettings.getInstance().init(getActivity(), Global.app_id, Global.auth_key, Global.auth_secret);
        QBSettings.getInstance().setAccountKey(Global.acc_key);

        //create session SDK
        QBAuth.createSession(new QBEntityCallback<QBSession>() {

            @Override
            public void onSuccess(QBSession session, Bundle arg1) {
                progress_wheel.setVisibility(View.GONE);
                System.out.println(" Creat New session Succes ");

                QBUser qbUser1 = SessionManager.getQbUser(prefs);
                progress_wheel.setVisibility(View.VISIBLE);
                QBUsers.signIn(qbUser1, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle arg1) {
                        progress_wheel.setVisibility(View.GONE);
                        // Only the size is logged; a path with no file behind it reports length 0.
                        File file = new File(path);
                        System.out.println("avatar file size = " + file.length());

                        // Uploaded as public so getPublicUrl on the result can be stored as
                        // avatar_url.
                        Boolean fileIsPublic = true;
                        progress_wheel.setVisibility(View.VISIBLE);
                        QBContent.uploadFileTask(file, fileIsPublic, null, new QBEntityCallback<QBFile>() {
                            @Override
                            public void onSuccess(QBFile qbFile, Bundle params) {
                                // A new QBUser carries only the fields to change, with the id
                                // taken from the user stored in preferences rather than from the
                                // signed-in object.
                                QBUser user = new QBUser();
                                user.setId(SessionManager.getQbUser(prefs).getId());
                                user.setFileId(qbFile.getId());
                                user.setFullName(username.getText().toString());

                                // Custom data becomes JSON such as {"avatar_url":"<public url>"};
                                // if building it throws, the update still runs without custom
                                // data.
                                JSONObject obj_avatar = new JSONObject();
                                try {
                                    obj_avatar.put("avatar_url", qbFile.getPublicUrl());
                                    user.setCustomData(obj_avatar.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
                                    @Override
                                    public void onSuccess(QBUser user, Bundle args) {
                                        progress_wheel.setVisibility(View.GONE);
                                        // The returned user replaces the stored one, so the next
                                        // getQbUser call sees the updated record.
                                        SessionManager.saveQbUser(prefs, user);

                                        // Snapshots are refreshed here for the same reason as in
                                        // qBEditProfile before the server save starts.
                                        gen = genderlist.get(gender.getSelectedItemPosition()).getGenderid();
                                        susername = username.getText().toString();
                                        s_ag = edttxt_ag.getText().toString();
                                        s_location = edttxt_location.getText().toString();

                                        new editProfile().execute();
                                    }

                                    @Override
                                    public void onError(QBResponseException errors) {
                                        System.out.println("Quickblox reg error ");

                                        // Same error-to-message mapping as in qBEditProfile.
                                        String et;
                                        if (errors == null) {
                                            et = "";
                                        } else {
                                            et = errors.getMessage();
                                        }
                                        if ("Connection failed. Please check your internet connection.".equals(et)
                                                || et.startsWith("No response received within reply timeout.")) {
                                            Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . no_internet_connection");

                                        } else if (et.equals("")) {

                                            Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . no_internet_connection");

                                        } else {
                                            et = "QuickBlox Change Profile Failed . " + "\n" + et;
                                            Global.msgDialog(getActivity(), et);

                                        }

                                        progress_wheel.setVisibility(View.GONE);
                                    }

                                });
                            }

                            // Upload failed: the user record is not updated and the server save
                            // does not run.
                            @Override
                            public void onError(QBResponseException e) {
                                progress_wheel.setVisibility(View.GONE);
                                e.printStackTrace();
                                Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . " + "\n" + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        progress_wheel.setVisibility(View.GONE);
                        Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . " + "\n" + errors.getMessage());
                    }
                });
            }

            @Override
            public void onError(QBResponseException errors) {
                progress_wheel.setVisibility(View.GONE);
                System.out.println(" Creat New session  failed  ");
                Global.msgDialog(getActivity(), "QuickBlox Change Profile Failed . " + "\n" + errors.getMessage());
            }
        });
    }

    /**
     * Sends the edited profile as multipart/form-data to Global.URL on a background thread behind
     * a blocking progress dialog. doInBackground reads the snapshot fields set before execute;
     * onPostExecute interprets the JSON reply on the main thread, updates preferences and switches
     * to the dashboard. An AsyncTask runs only once, so each save creates a new instance.
     */
    private class editProfile extends AsyncTask<Void, String, String> {
        /**
         * Built from getActivity when the task is constructed, so the task must be created while
         * the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        String response = "";
        StringBuilder builder = new StringBuilder();

        @Override
        protected void onPreExecute() {
            // Not cancelable, so Back cannot dismiss the dialog while the upload runs.
            dialog.setMessage("Updating...");
            dialog.setIndeterminate(false);
            dialog.show();
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The FileBody is built for any path but is attached below only for a real, new
                // path.
                FileBody fileBody = new FileBody(new File(image_path));
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(Global.URL);
                MultipartEntity entity = new MultipartEntity();

                // Attaches the image only when the path is longer than one character and differs
                // from the loaded URL: the initial single space and an unchanged old_pic both skip
                // it.
                if (image_path.length() > 1) {
                    if(!old_pic.equals(image_path)) {
                        entity.addPart("image", fileBody);
                    }
                }

                // Text parts sent on every save; the location ids come from the spinner listeners
                // and the rest from the snapshot fields.
                entity.addPart("action", new StringBody("editprofile"));
                entity.addPart("userId", new StringBody(SessionManager.get_user_id(prefs)));
                entity.addPart("firstName", new StringBody(susername));
                entity.addPart("age", new StringBody(s_ag));
                entity.addPart("address", new StringBody(s_location));
                entity.addPart("country_id", new StringBody(country_string));
                entity.addPart("city_id", new StringBody(city_string));
                entity.addPart("state_id", new StringBody(state_string));
                // gen is the id looked up in genderlist, not the spinner label.
                entity.addPart("gender", new StringBody(gen));

                entity.addPart("about_me", new StringBody(s_about_me));
                entity.addPart("about_persone_to_meet", new StringBody(s_about_person));
                entity.addPart("match_desired_age_from", new StringBody(s_age_from));
                entity.addPart("match_desired_age_to", new StringBody(s_age_to));
                entity.addPart("pet_peeves", new StringBody(s_edttxt_pet_Peeves));

                System.out.println("susername x " + susername);
                System.out.println("s_ag x " + s_ag);
                System.out.println("s_location x " + s_location);
                System.out.println("gen x " + gen);
                System.out.println("s_age_from x " + s_age_from);
                System.out.println("s_age_to x " + s_age_to);

                post.setEntity(entity);

                // Runs synchronously, which is possible because doInBackground is off the main
                // thread.
                HttpResponse response1 = client.execute(post);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response1.getEntity().getContent(), "UTF-8"));
                String sResponse;

                // Lines are joined without separators, which does not change how the JSON parses.
                while ((sResponse = reader.readLine()) != null) {
                    builder = builder.append(sResponse);
                }
                reader.close();
                // Shutting down the connection manager closes this single-use client's
                // connections.
                client.getConnectionManager().shutdown();
                // Status 200 returns the body; other statuses return a fixed error string with the
                // code appended, and an exception returns its toString, which fails JSON parsing
                // and ends in "Error in server".
                if (response1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return builder.toString();
                } else {
                    return "{\"status\":\"false\",\"message\":\"Some error occurred\"}" + response1.getStatusLine().getStatusCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                builder = new StringBuilder(e.toString());
                return builder.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // doInBackground returns a non-null string on each path, so this branch is reached by
            // an empty 200 body.
            if (result == null || result.equals("")) {
                Global.GlobalDialog(getActivity(), "Server is not responding");
            } else {

                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(result);
                    JSONObject obj = new JSONObject(result);
                    // Success mirrors the saved profile into preferences, including account fields
                    // such as the email and user id that the reply carries, then opens the
                    // dashboard.
                    if (obj.getString("status").equals("Success")) {

                        JSONObject response_array_object = obj.getJSONObject("response");
                        Global.msgDialog(getActivity(), "Profile Updated Successfully");

                        System.out.println(response_array_object.getString("firstName"));
                        SessionManager.save_name(prefs, response_array_object.getString("firstName"));

                        System.out.println(response_array_object.getString("emailId"));
                        SessionManager.save_emailid(prefs, response_array_object.getString("emailId"));

                        SessionManager.save_password(prefs, response_array_object.getString("password2"));

                        System.out.println(response_array_object.getString("id"));
                        SessionManager.save_user_id(prefs, response_array_object.getString("id"));

                        System.out.println(response_array_object.getString("age"));
                        SessionManager.save_age(prefs, response_array_object.getString("age"));

                        System.out.println(response_array_object.getString("image"));
                        SessionManager.save_image(prefs, response_array_object.getString("image"));

                        System.out.println(response_array_object.getString("gender"));
                        SessionManager.save_gender(prefs, response_array_object.getString("gender"));

                        SessionManager.save_hear_about(prefs, response_array_object.getString("hear_about"));
                        SessionManager.save_about_me(prefs, response_array_object.getString("about_me"));
                        SessionManager.save_about_person(prefs, response_array_object.getString("about_persone_to_meet"));

                        SessionManager.save_match_age_from(prefs, response_array_object.getString("match_desired_age_from"));
                        SessionManager.save_match_age_to(prefs, response_array_object.getString("match_desired_age_to"));

                        SessionManager.save_pet_peeves(prefs, response_array_object.getString("pet_peeves"));
                        SessionManager.save_looking_for(prefs, response_array_object.getString("looking_for"));
                        SessionManager.save_here_for(prefs, response_array_object.getString("here_for"));
                        SessionManager.save_sex_orientation(prefs, response_array_object.getString("sexula_orientation"));
                        SessionManager.save_status(prefs, response_array_object.getString("your_status"));

                        System.out.println(response_array_object.getString("address"));
                        SessionManager.save_address(prefs, response_array_object.getString("city") + " | " + response_array_object.getString("state"));
                        SessionManager.save_country(prefs,response_array_object.getString("country"));
                        SessionManager.save_state(prefs,response_array_object.getString("state"));
                        SessionManager.save_city(prefs,response_array_object.getString("city"));

                        // This replace is not added to the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new Dashboard()).commit();

                    } else if (obj.getString("status").equals("Fail")) {
                        Global.msgDialog(getActivity(), obj.getString("msg"));
                    } else {
                        Global.msgDialog(getActivity(), "Error in server");
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or lacks any key read above, lands here.
                    e.printStackTrace();
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        }
    }

    /**
     * Linear search over the spinner's current adapter items by toString, ignoring case. Returns
     * the first match, or 0 when nothing matches, the spinner has no items or myString is null.
     * Example: items ["Select City", "Alpha", "Beta"] with "beta" give 2.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Spinners

    Spinner country, state, city, gender;
    /**
     * countrylist and countryname are parallel: the same index is the same spinner position.
     */
    ArrayList<ModelHistory> countrylist = new ArrayList<>();
    ArrayList<String> countryname = new ArrayList<>();
    /**
     * Id of the chosen country, set by the country listener and sent as country_id; empty until a
     * country is chosen.
     */
    String country_string = "";

    /**
     * Posts action=country and rebuilds both lists only when the status is Success; otherwise the
     * lists are left cleared and the server's msg is toasted. The saved country name then selects
     * the spinner entry, and a non-zero selection reaching the country listener loads that
     * country's states.
     */
    public void getcountry(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String countryResponse) {
                try {
                    JSONObject obj = new JSONObject(countryResponse.toString());
                    countrylist.clear();
                    countryname.clear();
                    if (obj.getString("status").equals("Success")) {
                        // Setup Network Response
                        JSONArray countryData = obj.getJSONArray("data");
                        for (int i = 0; i < countryData.length(); i++) {
                            ModelHistory helper = new ModelHistory();
                            JSONObject countryArray = countryData.getJSONObject(i);

                            // A "Select Country" label goes in before the first item, so spinner
                            // position n reads countrylist.get(n) and position 0 stays the prompt.
                            if (i == 0) {
                                helper.setCountryid("");
                                helper.setCountryname("");
                                countrylist.add(helper);
                                countryname.add("Select Country");
                            }

                            helper.setCountryid(countryArray.getString("id"));
                            helper.setCountryname(countryArray.getString("name"));
                            countrylist.add(helper);
                            countryname.add(countryArray.getString("name"));
                        }
                        ArrayAdapter<String> countryarrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, countryname);
                        country.setAdapter(countryarrayAdapter);
                        country.setSelection(getIndex(country, SessionManager.get_country(prefs)));
                    } else {
                        Toast.makeText(getActivity(), "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Puting parameters
                params.put("action", "country");
                System.out.println("data   " + params);

                return params;
            }

        };
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
    }

    ArrayList<ModelHistory> statelist = new ArrayList<>();
    ArrayList<String> statename = new ArrayList<>();
    /**
     * Id of the chosen state; cleared whenever a new country is chosen.
     */
    String state_string = "";

    /**
     * Same flow as getcountry for the states of country cid. On a non-Success reply an adapter
     * holding only "Select State" is still installed, so the state spinner resets to the prompt
     * and editMethod blocks saving until a state is available.
     */
    public void getstate(String url, String cid) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String stateResponse) {
                try {
                    JSONObject obj = new JSONObject(stateResponse.toString());
                    statelist.clear();
                    statename.clear();
                    if (obj.getString("status").equals("Success")) {
                        // Setup Network Response
                        JSONArray stateData = obj.getJSONArray("data");
                        for (int i = 0; i < stateData.length(); i++) {
                            ModelHistory helper = new ModelHistory();
                            JSONObject stateArray = stateData.getJSONObject(i);

                            if (i == 0) {
                                helper.setStateid("");
                                helper.setStatename("");
                                statelist.add(helper);
                                statename.add("Select State");
                            }

                            helper.setStateid(stateArray.getString("id"));
                            helper.setStatename(stateArray.getString("name"));
                            statelist.add(helper);
                            statename.add(stateArray.getString("name"));
                        }

                        ArrayAdapter<String> statearrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, statename);
                        state.setAdapter(statearrayAdapter);
                        // Preselects the saved state by name; if that name is not in this
                        // country's list, position 0 remains and no city lookup follows.
                        state.setSelection(getIndex(state, SessionManager.get_state(prefs)));
                    } else {
                        statename.add("Select State");
                        ArrayAdapter<String> statearrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, statename);
                        state.setAdapter(statearrayAdapter);

                        Toast.makeText(getActivity(), "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Puting parameters
                params.put("action", "state");
                params.put("country_id", cid);
                System.out.println("data   " + params);

                return params;
            }

        };
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
    }

    /**
     * Id of the chosen city; reset by country or state changes and by choosing the prompt.
     */
    String city_string = "";
    ArrayList<ModelHistory> citylist = new ArrayList<>();
    ArrayList<String> cityname = new ArrayList<>();

    /**
     * Same flow as getstate for the cities of state sid; a non-Success reply leaves only "Select
     * City", so position 0 remains and editMethod asks for a city.
     */
    public void getcity(String url, String sid) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String cityResponse) {
                try {
                    JSONObject obj = new JSONObject(cityResponse.toString());
                    citylist.clear();
                    cityname.clear();
                    if (obj.getString("status").equals("Success")) {
                        // Setup Network Response
                        JSONArray cityData = obj.getJSONArray("data");
                        for (int i = 0; i < cityData.length(); i++) {
                            ModelHistory helper = new ModelHistory();
                            JSONObject cityArray = cityData.getJSONObject(i);

                            if (i == 0) {
                                helper.setCityid("");
                                helper.setCityname("");
                                citylist.add(helper);
                                cityname.add("Select City");
                            }

                            helper.setCityid(cityArray.getString("id"));
                            helper.setCityname(cityArray.getString("name"));
                            citylist.add(helper);
                            cityname.add(cityArray.getString("name"));
                        }

                        ArrayAdapter<String> cityarrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, cityname);
                        city.setAdapter(cityarrayAdapter);
                        // Preselects the saved city by name, which also sets city_string through
                        // the city listener when the match is not position 0.
                        city.setSelection(getIndex(city, SessionManager.get_city(prefs)));
                    } else {
                        cityname.add("Select City");
                        ArrayAdapter<String> cityarrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, cityname);
                        city.setAdapter(cityarrayAdapter);

                        Toast.makeText(getActivity(), "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Puting parameters
                params.put("action", "city");
                params.put("state_id", sid);
                System.out.println("data   " + params);

                return params;
            }

        };
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
    }

    String gender_string = "";
    /**
     * Filled by getGender with a placeholder at index 0, so these lists line up with the gender
     * spinner's positions.
     */
    ArrayList<ModelHistory> genderlist = new ArrayList<>();
    ArrayList<String> gendername = new ArrayList<>();

    /**
     * The shared request queue is handed to Global.release before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

}
