/*
 * Shows the signed-in user's own dashboard: name, age, address, chat preferences, hobbies, profile
 * picture and a staggered photo grid, with entry points to the profile, upload, chat and
 * favourites screens. onCreateView first fills the views from values cached in the default
 * SharedPreferences through SessionManager. It then sends two Volley POSTs to Global.URL:
 * profileDetail refreshes those cached values and the text views, and gallery loads the photo list
 * into the grid. Both requests share one lazily created RequestQueue, which onDestroy hands to
 * Global.release. The chat and favourites buttons work only when checkPackage passes, which reads
 * the package status that profileDetail stores, and otherwise show the upgrade dialog.
 */
package com.galmemex.net.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.q_municate_core.models.AppSession;
import com.galmemex.net.Adapters.StaggeredAdapter;
import com.galmemex.net.Chat_inner;
import com.galmemex.net.Upgrade_Account;
import com.galmemex.net.Models.ImagesVideoModel;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.Qchat.ui.activities.main.MainActivity;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;
import com.galmemex.net.global.SessionManager;
import com.galmemex.net.global.StaggeredGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends Fragment {

    private TextView uname, uage, notfound, address, photos_of, tv_chat_with, hobyes, photocount;
    private LinearLayout profile, photo;
    private ImageView chat, fav_button;
    private CircleImageView profile_pic;
    private StaggeredGridView gridView;
    /**
     * Rebuilt from scratch by every successful gallery response and handed to a new grid adapter;
     * null until the first such response arrives.
     */
    private ArrayList<ImagesVideoModel> images_Model_list;
    ProgressWheel progress_wheel;
    /**
     * Created on first use by whichever of gallery or profileDetail runs first and reused by the
     * other; onDestroy releases it.
     */
    RequestQueue queue;
     /**
      * Assigned at the start of onCreateView; every SessionManager read and write in this fragment
      * goes through it, including the ones inside request callbacks.
      */
     SharedPreferences prefs;
    /**
     * Hobby text built by profileDetail from the profile options, in the form "A | B"; it is empty
     * when no matching option exists.
     */
    private String S_hobby = "";

    /**
     * The lookups of gridView and photocount come after gallery is called. This works because
     * Volley delivers responses on the main thread, so no callback can touch those fields before
     * this method returns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dashboard, container, false);

        // This only warns. The requests below are still queued without a connection, and their
        // error listeners then report the failure.
        if (!InternetConnection.isInternetOn(getActivity())) {
            Global.showDialog(getActivity());
        }

        // The toolbar is part of the host activity's layout, not this fragment's view, so the
        // title is set through getActivity(); the host must contain both ids.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tv = (TextView) mToolbar.findViewById(R.id.text_toolbar);
        tv.setText(getResources().getString(R.string.dashboard_string).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        uname = (TextView) rootView.findViewById(R.id.uname);
        uage = (TextView) rootView.findViewById(R.id.uage);
        notfound = (TextView) rootView.findViewById(R.id.notfound);
        address = (TextView) rootView.findViewById(R.id.address);
        photos_of = (TextView) rootView.findViewById(R.id.photos_of);
        tv_chat_with = (TextView) rootView.findViewById(R.id.tv_chat_with);
        hobyes = (TextView) rootView.findViewById(R.id.hobyes);
        profile_pic = (CircleImageView) rootView.findViewById(R.id.profile_pic);
        progress_wheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        fav_button = (ImageView) rootView.findViewById(R.id.fav_button);



        // Sent before the cached values are drawn; its response later overwrites the
        // chat-preference and hobby texts with server data.
        profileDetail(Global.URL);

        // Cached values are shown at once so the screen is filled while both requests are in
        // flight.
        Glide.with(getActivity()).load(SessionManager.get_image(prefs)).into(profile_pic);
        uname.setText(SessionManager.get_name(prefs).toUpperCase());
        uage.setText(SessionManager.get_age(prefs));
        address.setText(SessionManager.get_address(prefs));
        photos_of.setText("Photos of "+SessionManager.get_name(prefs));
        // When no preference is cached, the layout's default text stays. Example: looking_for
        // "women", from 25, to 30 gives "Wants to chat with women 25 - 30 ".
        if (!SessionManager.get_looking_for(prefs).equals(""))

        {
            tv_chat_with.setText("Wants to chat with " + SessionManager.get_looking_for(prefs) + " " +
                    SessionManager.get_match_age_from(prefs) + " - " + SessionManager.get_match_age_to(prefs) + " ");
        }

        if (!SessionManager.get_hobby(prefs).equals("")) {
            hobyes.setText(SessionManager.get_hobby(prefs));
        }

        // Hidden again by whichever response or error callback of the two requests arrives first,
        // not by the last one.
        progress_wheel.setVisibility(View.VISIBLE);

        gallery(Global.URL);

        gridView = (StaggeredGridView) rootView.findViewById(R.id.staggeredGridView1);
        photocount = (TextView) rootView.findViewById(R.id.photocount);


        chat=(ImageView)rootView.findViewById(R.id.chat);

        // Passes the tapped position as "selection" and the current user id as "id" to
        // Photos_View, which replaces this fragment and is left again with Back.
        gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                Fragment photo_fragment = new Photos_View();
                Bundle args = new Bundle();
                args.putInt("selection", position);
                args.putString("id", SessionManager.get_user_id(prefs));
                photo_fragment.setArguments(args);
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, photo_fragment).addToBackStack(null).commit();
            }
        });

        // A pending "friendReq" notification type redirects straight to the notification list. The
        // stored type is then cleared, so the redirect happens once and not on every later return
        // to the dashboard.
        if(SessionManager.get_notification_type(prefs).equals("friendReq")) {
            Notification_list Notifyfragment_object = new Notification_list();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, Notifyfragment_object).addToBackStack(null).commit();
            SessionManager.save_notification_type(prefs,"");
        }

        profile = (LinearLayout) rootView.findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    UserProfile profile_preview = new UserProfile();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, profile_preview).addToBackStack(null).commit();
            }
        });

        photo = (LinearLayout) rootView.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadPhotos photo_upload = new UploadPhotos();
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, photo_upload).addToBackStack(null).commit();
            }
        });


        // Shows the cached profile image in a full-screen, cancelable dialog; the del image closes
        // it, as does Back.
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.profiledialog);
                dialog.setCancelable(true);
                ImageView image_view = (ImageView) dialog.findViewById(R.id.image_view);
                ImageView del=(ImageView)dialog.findViewById(R.id.del);
                del.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                Glide.with(getActivity()).load(SessionManager.get_image(prefs)).placeholder(R.drawable.loading).into(image_view);

                dialog.show();
                // dialog end

            }
        });


        // Chat requires an active package. If AppSession already reports a logged-in chat session,
        // the chat main screen opens directly; otherwise checkChatSession starts Chat_inner.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPackage()) {

                    if ( AppSession.getSession().isLoggedIn()){
                        MainActivity.start(getActivity());
                    }else {
                        checkChatSession();
                    }
                }
                else {
                    showUpgradeDialog();
                }
            }
        });

        // Favourites use the same package check and fall back to the same upgrade prompt.
        fav_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPackage()) {
                    Favourite_list Favfragment_object = new Favourite_list();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, Favfragment_object).addToBackStack(null).commit();
                }
                else {
                    showUpgradeDialog();
                }
            }
        });

        return rootView;
    }


    /**
     * Posts action "getGallary" with the user id and fills the grid. The reply must be JSON with a
     * "status" field. "Success" carries a "response" array of objects with "image" and
     * "galleryId". "Fail" carries a "msg" shown as a toast. Any other status or any parse error
     * shows a generic dialog.
     */
    public void gallery(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String responses) {
                try {
                    // Hidden before parsing, so the wheel also stops when the reply is malformed.
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(responses);
                    JSONObject object=new JSONObject(responses);
                    String status=object.getString("status");
                    if(status.equals("Success")) {

                        JSONArray arr=object.getJSONArray("response");

                        images_Model_list = new ArrayList<ImagesVideoModel>();
                        // An entry missing "image" or "galleryId" throws, so the whole list is
                        // dropped and the generic error dialog appears instead of a partial grid.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_obj=arr.getJSONObject(i);
                            ImagesVideoModel image = new ImagesVideoModel();
                            image.setImage(json_obj.getString("image"));
                            image.setGalleryId(json_obj.getString("galleryId"));
                            images_Model_list.add(image);
                        }
                        // An empty array still counts as success: the count reads 0 and the
                        // notfound label becomes visible.
                        if (images_Model_list.size() == 0) {
                            notfound.setVisibility(View.VISIBLE);
                        } else {
                            notfound.setVisibility(View.GONE);
                        }
                        photocount.setText("" + images_Model_list.size());

                        // Margin and padding are reapplied on every successful reply, before a new
                        // adapter replaces any previous one.
                        final int margin = getResources().getDimensionPixelSize(R.dimen.margin);
                        gridView.setItemMargin(margin); // set the GridView margin
                        gridView.setPadding(margin, 0, margin, 0); // have the margin
                        StaggeredAdapter adapter = new StaggeredAdapter(getActivity(), R.id.imageView1, images_Model_list);

                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else if(status.equals("Fail")) {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Global.msgDialog(getActivity(), "Error in server");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "Error from server");
            }

        }) {
            // Sent as form fields. The user id is read from prefs when Volley builds the request
            // body, not when the request object is created.
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("action", "getGallary");
                stringMap.put("userId", SessionManager.get_user_id(prefs));
                return stringMap;
            }

        };
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }


    /**
     * Reached from the chat button only when AppSession reports no logged-in session; it starts
     * Chat_inner without extras.
     */
    public void checkChatSession() {
       startActivity(new Intent(getActivity(), Chat_inner.class));
    }
    /**
     * Posts action "profileDetails". On "Success" it copies the "response" object into a
     * UserModel, saves most fields through SessionManager, updates the chat-preference and hobby
     * texts, and stores the "UserPackage" fields that checkPackage relies on. Any missing key
     * throws. Values saved before that key stay written, later ones keep their old cached values,
     * and the generic error dialog appears.
     */
    public void profileDetail(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String responses) {
                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(responses);

                    JSONObject object=new JSONObject(responses);
                    String status=object.getString("status");
                    if(status.equals("Success")) {

                        JSONObject json_obj=object.getJSONObject("response");
                        UserModel user = new UserModel();
                        user.setId(json_obj.getString("id"));
                        user.setFirstName(json_obj.getString("firstName"));
                        user.setQuickbloxID(json_obj.getString("quickbloxID"));
                        user.setEmailId(json_obj.getString("emailId"));
                        user.setImage(json_obj.getString("image"));
                        user.setPassword2(json_obj.getString("password2"));
                        user.setDob(json_obj.getString("dob"));
                        user.setGender(json_obj.getString("gender"));
                        user.setAddress(json_obj.getString("address"));
                        user.setAbout_me(json_obj.getString("about_me"));
                        user.setVisibility(json_obj.getString("visibility"));
                        user.setEnableDisablePushNotification(json_obj.getString("enableDisablePushNotification"));
                        user.setAge(json_obj.getString("age"));
                        user.setAbout_person(json_obj.getString("about_persone_to_meet"));
                        user.setMatch_age_from(json_obj.getString("match_desired_age_from"));
                        user.setMatch_age_to(json_obj.getString("match_desired_age_to"));
                        user.setPet_peeves(json_obj.getString("pet_peeves"));
                        user.setLooking_for(json_obj.getString("looking_for"));
                        user.setSex_orientation(json_obj.getString("sexula_orientation"));
                        user.setStatus(json_obj.getString("your_status"));
                        user.setHere_for(json_obj.getString("here_for"));

                        // "hear_about" goes only to prefs; it is not copied into the UserModel
                        // above.
                        SessionManager.save_hear_about(prefs, json_obj.getString("hear_about"));
                        SessionManager.save_about_me(prefs, json_obj.getString("about_me"));
                        SessionManager.save_about_person(prefs, json_obj.getString("about_persone_to_meet"));
                        SessionManager.save_match_age_from(prefs, json_obj.getString("match_desired_age_from"));
                        SessionManager.save_match_age_to(prefs, json_obj.getString("match_desired_age_to"));
                        SessionManager.save_pet_peeves(prefs, json_obj.getString("pet_peeves"));
                        SessionManager.save_looking_for(prefs, json_obj.getString("looking_for"));
                        SessionManager.save_here_for(prefs, json_obj.getString("here_for"));
                        SessionManager.save_sex_orientation(prefs, json_obj.getString("sexula_orientation"));
                        SessionManager.save_status(prefs, json_obj.getString("your_status"));

                        // The server-based text says "date with" where the cached version says
                        // "chat with". An empty looking_for leaves the earlier text in place.
                        if (!user.getLooking_for().equals(""))
                        {
                            tv_chat_with.setText("Wants to date with " + user.getLooking_for() + " " +
                                    user.getMatch_age_from() + " - " + user.getMatch_age_to() + " ");
                        }

                        // Reset so that a repeated response does not append to hobbies from an
                        // earlier one.
                        S_hobby = "";
                        JSONArray profileOption = json_obj.getJSONArray("profileOption");
                        for (int j = 0; j < profileOption.length(); j++) {
                            JSONObject json_obj_option = profileOption.getJSONObject(j);

                            // Only options whose type_name is exactly "Favorite Way To Spend Time"
                            // count, and each one is followed by " | ".
                            if (json_obj_option.getString("type_name").equals("Favorite Way To Spend Time")) {
                                S_hobby = S_hobby + json_obj_option.getString("option") + " | ";
                            }
                        }

                        System.out.println("response 5 + " + S_hobby);

                        try {

                            // Strips the trailing separator. Example: "Reading | Hiking | " has
                            // its last bar at index 17, and substring(0, 16) gives "Reading |
                            // Hiking". With no hobbies the string is empty, lastIndexOf returns
                            // -1, and nothing is cut.
                            int pos = S_hobby.lastIndexOf("|");
                            if (pos != -1) {
                                S_hobby = S_hobby.substring(0, pos - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            S_hobby = "";
                        }
                        System.out.println("S_hobbys = " + S_hobby);
                        // An empty result keeps whatever the view already shows. The empty string
                        // is still saved below, however, and replaces the cached hobby.
                        if (!S_hobby.equalsIgnoreCase("")) {
                            hobyes.setText(S_hobby);
                        }
                        SessionManager.save_hobby(prefs,S_hobby);
                        // Read last. If this object is missing, the profile and hobby values above
                        // are already stored, but the package values keep their previous cache.
                        JSONObject json_obj_package = json_obj.getJSONObject("UserPackage");

                        SessionManager.save_packageName(prefs, json_obj_package.getString("packageName"));
                        SessionManager.save_packageamount(prefs, json_obj_package.getString("packageamount"));
                        SessionManager.save_expDate(prefs, json_obj_package.getString("expire_date"));
                        SessionManager.save_subcription_date(prefs, json_obj_package.getString("subcription_date"));
                        SessionManager.save_packageStatus(prefs, json_obj_package.getString("packageStatus"));
                        SessionManager.save_packageValid_month(prefs, json_obj_package.getString("packageValid_month"));
                        SessionManager.save_packagedecriptions(prefs, json_obj_package.getString("packagedecriptions"));

                    }
                    else if(status.equals("Fail")) {
                        Global.msgDialog(getActivity(),object.getString("msg"));
                    }
                    else {
                        Global.msgDialog(getActivity(),"Error in server");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "Error from server");
            }

        }) {
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("action", "profileDetails");
                stringMap.put("userId", SessionManager.get_user_id(prefs));
                Log.e("getParams: ", stringMap.toString());
                return stringMap;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    /**
     * Returns true only when the cached packageStatus equals "1", ignoring case. Before the first
     * profileDetail reply arrives, it uses whatever value an earlier session stored.
     */
    public boolean checkPackage()
    {

        if(SessionManager.get_packageStatus(prefs).equalsIgnoreCase("1"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A two-button prompt: "Upgrade" closes it and opens Upgrade_Account, and "Cancel" only closes
     * it. Because it is cancelable, Back or a tap outside also closes it.
     */
    public void showUpgradeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please Upgrade your account for this");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Upgrade",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        startActivity(new Intent(getActivity(), Upgrade_Account.class));
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Releases the shared request queue through Global.release before the fragment's own teardown.
     */
    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

}
