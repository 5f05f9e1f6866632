/*
 * Shows another user's profile: when the view is built it sends three POST requests, for profile
 * details, photo gallery and the first page of friends, through one Volley queue to the same URL,
 * and each response fills its own part of the layout. The two inner pager adapters turn the
 * gallery and friend lists into horizontal strips of thumbnails; tapping one opens a photo viewer
 * or a new profile fragment for that friend. The friends strip asks for further pages as the user
 * scrolls near its end, which is steered by the shared fields page, totalpage, previousTotal and
 * loading. The model field is set only by the profile response, and the chat, unfriend and
 * full-size picture actions read it. The favourite button posts a toggle request, and the queue is
 * released when the fragment is destroyed.
 */
package com.galmemex.net.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quickblox.q_municate_core.models.AppSession;
import com.galmemex.net.Chat_inner;
import com.galmemex.net.Models.ImagesVideoModel;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.Qchat.ui.activities.main.MainActivity;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose arguments must carry the viewed user's id under the key "id"; onCreateView reads
 * getArguments() with no null check, so adding it without arguments throws.
 */
public class FriendsProfile extends Fragment {
    ImageView edit;
    CircleImageView profile_pic;
    /**
     * fav_button is the one the user toggles; fav and frnd are disabled in onCreateView and only
     * mirror the server flags that profileDetail reads (whether the viewed user has marked the
     * current user as favourite, and whether they are friends).
     */
    LikeButton fav_button ,fav,frnd;
    ViewPager photogallery, friendsgallery;
    Photo_View_Adapter photoViewAdapter;
    Friends_View_Adapter friendsViewAdapter;
    /**
     * Created lazily by whichever request method runs first and then shared by all five of them.
     * It lives until onDestroy, not onDestroyView, so a view rebuilt after returning from the
     * photo viewer reuses the same queue.
     */
    RequestQueue queue;
    SharedPreferences prefs;
    TextView add,tv_chat_with;
    TextView hobby,name_age,location ;
    /**
     * friend_id is the viewed user's id from the arguments and is sent as userId by gallery,
     * profileDetail, getFriends and makeFavourite. S_hobby is rebuilt from scratch on each profile
     * response.
     */
    String friend_id,S_hobby = "" ;
    UserModel model;
    boolean showAllFriends = false;
    LinearLayout remove_btn,msg,chat;
    ProgressWheel progress_wheel ;
    /**
     * page is the 1-based friends page that the next getFriends call sends; totalpage holds the
     * server's totalPage and stays 0 until the first friends response succeeds.
     */
    int page = 1,totalpage = 0;
    boolean bool = true;
    /**
     * Overwritten with the server's pagelimit on each successful friends response.
     */
    private int visibleThreshold = 5;
    /**
     * Size of the friend list at the moment the last page request was triggered; a new request is
     * allowed only once the list has grown past it.
     */
    private int previousTotal = 0;
    /**
     * True while more friend pages may exist; set to false once page passes totalpage.
     */
    private boolean loading = true;
    /**
     * Every friend received so far, in arrival order, with each page appended to the end. The
     * adapter keeps a reference to this same list, so in the expanded view it reads appended items
     * directly.
     */
    ArrayList<UserModel> modelArrayList ;
    /**
     * Replaced with a fresh list on each successful gallery response, so repeated loads do not
     * pile up photos.
     */
    ArrayList<ImagesVideoModel> images_Model_list ;


    /**
     * Builds the view, binds the widgets, starts the three requests and wires up the click and
     * scroll handlers. The requests run concurrently on the queue, so their responses can arrive
     * in any order, and each handler touches only its own widgets.
     */
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.friends_profile, container,
                false);

        // The title lives in the host activity's toolbar, so the host layout must contain
        // R.id.toolbar with a child R.id.text_toolbar, or this line throws.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.text_toolbar);
        mTitle.setText("PROFILE");

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progress_wheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        photogallery = (ViewPager) rootView.findViewById(R.id.photogallery);
        friendsgallery = (ViewPager) rootView.findViewById(R.id.friendsgallery);
        edit = (ImageView) rootView.findViewById(R.id.edit);
        add = (TextView) rootView.findViewById(R.id.add);
        tv_chat_with = (TextView) rootView.findViewById(R.id.tv_chat_with);

        hobby = (TextView) rootView.findViewById(R.id.hobby);
        name_age = (TextView) rootView.findViewById(R.id.name_age);
        location = (TextView) rootView.findViewById(R.id.location);
        fav_button = (LikeButton) rootView.findViewById(R.id.fav_button);
        fav = (LikeButton) rootView.findViewById(R.id.fav);
        frnd = (LikeButton) rootView.findViewById(R.id.frnd);
        chat = (LinearLayout) rootView.findViewById(R.id.chat);
        remove_btn = (LinearLayout) rootView.findViewById(R.id.remove_btn);
        msg = (LinearLayout) rootView.findViewById(R.id.msg);
        // These two buttons only display state from the server; disabling them stops the user from
        // toggling them.
        fav.setEnabled(false);
        frnd.setEnabled(false);
        // Read before any request is built, because every getParams override below reads friend_id
        // when Volley sends the request.
        friend_id = getArguments().getString("id");

        // The same wheel is shown before each of the three requests; every response and error
        // handler hides it again.
        progress_wheel.setVisibility(View.VISIBLE);
        // All requests go to the single Global.URL, and the server tells them apart by the
        // "action" form parameter set in each getParams.
        profileDetail(Global.URL);

        progress_wheel.setVisibility(View.VISIBLE);
        gallery(Global.URL);

        // The list must exist before getFriends runs, because each friends page is appended to it.
        // A view made again (back from a photo) pages its friends from page 1 again.
        modelArrayList = new ArrayList<>();
        page = 1;
        previousTotal = 0;
        loading = true;
        friendsViewAdapter = new Friends_View_Adapter(getActivity(), modelArrayList);
        friendsgallery.setAdapter(friendsViewAdapter);

        progress_wheel.setVisibility(View.VISIBLE);
        getFriends(Global.URL);

        profile_pic = (CircleImageView) rootView.findViewById(R.id.profile_pic);
        // model is set only after profileDetail succeeds. This listener, chat and remove_btn all
        // read it, and do nothing until it is set.
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (model == null) return;
                // A full-screen dialog that shows the profile image at full size; the del image
                // inside it closes the dialog.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                /** Setting dialog layout */
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.profiledialog);
                // Also lets the Back key or an outside touch close the dialog, besides the del
                // image.
                dialog.setCancelable(true);
                ImageView img = (ImageView) dialog.findViewById(R.id.image_view);
                ImageView del=(ImageView)dialog.findViewById(R.id.del);
                Glide.with(getActivity())
                        .load(model.getImage())
                        .into(img);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once showAllFriends is true, getFriends does not show this "+ N" label again,
                // because its show branch requires showAllFriends to be false.
                add.setVisibility(View.GONE);
                // showAllFriends must be set before the adapter is built, because the constructor reads showAllFriends
                // once to choose between the full list and the four-item preview.
                showAllFriends = true;
                friendsViewAdapter = new Friends_View_Adapter(getActivity(), modelArrayList);
                friendsgallery.setAdapter(friendsViewAdapter);
                friendsViewAdapter.notifyDataSetChanged();

            }
        });

        // In onPageScrolled, i is the position of the leftmost visible page, and the callback
        // fires many times during one drag, hence the previousTotal guard below.
        friendsgallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

                // Fires while the position is within the last two items. For example, with 10
                // friends it fires for positions 8 and 9. Only once per growth of the list: the
                // next page is asked for after the last one has arrived.
                if (i > modelArrayList.size() - 3) {
                    if (loading && modelArrayList.size() > previousTotal) {
                        previousTotal = modelArrayList.size();
                        System.out.println("page 555555555555555 " + page);
                        System.out.println("totalpage 555555555555555 " + totalpage);
                        // page is advanced before getFriends is called, so its getParams sends the
                        // new value. For example, after page 1 with totalpage 3 the request asks
                        // for page 2; with totalpage 1, page becomes 2, which is greater than 1,
                        // so no request is made.
                        ++page;
                        if (page > totalpage) {
                            // Once page passes totalpage, loading stays false and no further pages
                            // are requested for this view.
                            loading = false;
                        } else {
                            System.out.println("in2 ");
                            System.out.println("hit getGallery = " + page);
                            progress_wheel.setVisibility(View.VISIBLE);
                            // On success the response appends to modelArrayList and installs a new
                            // adapter, which makes the list larger than previousTotal again and so
                            // permits the next trigger.
                            getFriends(Global.URL);
                            loading = true;
                        }

                    }
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens chat with the viewed user: the chat target is stored first, and then the next
        // screen depends on whether AppSession reports a logged-in chat session.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model == null) return;
                progress_wheel.setVisibility(View.VISIBLE);
                // Hands the shared preferences to SessionManager together with the marker
                // "friends" and the viewed user's quickbloxID, before either chat activity is
                // started.
                SessionManager.save_page(prefs, "friends");
                SessionManager.save_page_id(prefs, model.getQuickbloxID());

                // check QB Chat Service session and start chat
                if (AppSession.getSession().isLoggedIn()) {
                    MainActivity.start(getActivity());
                } else {
                    checkChatSession();
                }
                // Both branches only start an activity and return at once, so the wheel is hidden
                // again within the same click.
                progress_wheel.setVisibility(View.GONE);

            }
        });


        // Opens a chooser limited by the message/rfc822 type to email-capable apps, with a fixed
        // subject and body and no recipient set.
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Galmemex");
                intent.putExtra(Intent.EXTRA_TEXT, "hello. this is a message sent from Galmemex app :-)");
                try {
                    FriendsProfile.this.startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    // If no app can handle the intent, the user sees a toast instead of the app
                    // crashing.
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Both liking and a confirmed unlike send the same makeFavourite request, which carries no
        // liked or unliked flag, so one call serves both directions.
        fav_button.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton fav_button) {

                // Liking sends the request at once; only unliking asks for confirmation first.
                makeFavourite(Global.URL);
            }

            @Override
            public void unLiked(LikeButton fav_button) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("");
                alert.setMessage("Remove from Favourite");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        makeFavourite(Global.URL);

                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Answering No puts the button back to liked and sends no request.
                        fav_button.setLiked(true);
                    }
                });
                alert.show();
            }

        });

        remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (model == null) return;
                // Only the exact string "Yes" from the profile's isFriend field counts as a
                // friend; any other value shows the "Not Your Friend" toast.
                if (model.getIsFriend().equals("Yes")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("");
                    alert.setMessage(" Do you want to UnFriend this User");
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The removal is keyed by QuickBlox ids rather than friend_id.
                            // Integer.valueOf requires quickbloxID to be a decimal integer string,
                            // otherwise it throws NumberFormatException inside this dialog click.
                            RemoveGalmemexFriend(Global.URL, Integer.valueOf(model.getQuickbloxID()));


                        }
                    });
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                } else {
                    Toast.makeText(getActivity(), "Not Your Friend", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }

    /**
     * Pager of the viewed user's gallery thumbnails. Each page takes a fifth of the pager width,
     * and tapping a thumbnail opens Photos_View at that photo.
     */
    public class Photo_View_Adapter extends PagerAdapter {
        Activity context;
        ArrayList<ImagesVideoModel> arrayList_image;
        RequestQueue queue;
        AQuery aQuery;
        LayoutInflater inflater;
        SharedPreferences prefs;

        public Photo_View_Adapter(Activity context, ArrayList<ImagesVideoModel> arrayList_image) {
            super();
            this.context = context;
            this.arrayList_image = arrayList_image;
            inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            aQuery = new AQuery(context);
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }


        @Override
        public int getCount() {
            // The list is never changed after construction; a new gallery response builds a new
            // adapter instead.
            return arrayList_image.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity is the
            // match. The cast requires the root of photo_view_adapter to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            View view = inflater.inflate(R.layout.photo_view_adapter, container, false);


            final CircleImageView imageView = (CircleImageView) view
                    .findViewById(R.id.image_view);

            // Glide loads the image URL asynchronously into the circular view, tied to the
            // adapter's activity.
            Glide.with(context)
                    .load(arrayList_image.get(position).getImage())
                    .into(imageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TAG", "This page was clicked: " + position);

                    Fragment fr = new Photos_View();
                    Bundle bundle = new Bundle();
                    // The tapped index goes under "selection" and the viewed user's id under "id".
                    bundle.putInt("selection", position);
                    bundle.putString("id", friend_id);
                    fr.setArguments(bundle);
                    // Added to the back stack, so Back returns to this profile; its view is then
                    // rebuilt, and onCreateView sends all three requests again.
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).addToBackStack(null).commit();


                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the same view that instantiateItem added, which the cast expects to be a
            // RelativeLayout.
            collection.removeView((RelativeLayout) view);
        }

        @Override
        public float getPageWidth(int position) {
            // 0.20 of the pager width per page, so five thumbnails share one screen width.
            return 0.20f;
        }

    }

    /**
     * Pager of friend avatars. When showAllFriends is false it shows a four-item preview; otherwise it shows
     * the list it was given.
     */
    public class Friends_View_Adapter extends PagerAdapter {

        Activity context;
        ArrayList<UserModel> shownFriends, arrayList, previewFriends;
        RequestQueue queue;
        AQuery aQuery;
        LayoutInflater inflater;
        SharedPreferences prefs;

        /**
         * previewFriends is a new list holding a snapshot of at most the first four items, so
         * later appends do not change it. When showAllFriends is true, shownFriends is the
         * caller's list itself. For example, 9 friends give a preview of 4, and 2 friends give a
         * preview of 2.
         */
        public Friends_View_Adapter(Activity context, ArrayList<UserModel> arrayList) {
            super();
            this.context = context;
            this.arrayList = arrayList;
            previewFriends = new ArrayList<>();

            // Stops at whichever is smaller, the list size or 4, so a list shorter than four is
            // copied whole.
            for (int i = 0; i < this.arrayList.size() && i < 4; i++) {
                previewFriends.add(this.arrayList.get(i));
            }

            if (showAllFriends) {
                shownFriends = this.arrayList;
            } else {
                shownFriends = previewFriends;
            }
            inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            aQuery = new AQuery(context);
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }


        @Override
        public int getCount() {
            // 4 for a preview of a long list, otherwise the full size of whichever list is shown.
            return shownFriends.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = inflater.inflate(R.layout.photo_view_adapter, container, false);

            final CircleImageView imageView = (CircleImageView) view
                    .findViewById(R.id.image_view);

            Glide.with(context)
                    .load(shownFriends.get(position).getImage())
                    .into(imageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TAG", "This page was clicked: " + position);

                    // Read at tap time from the list that is shown, using the position captured
                    // when the page was built.
                    final UserModel friend = shownFriends.get(position);

                    // Opens a new profile for the tapped friend; unlike the photo tap, this
                    // transaction is not added to the back stack.
                    Fragment fr = new FriendsProfile();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", friend.getId());
                    fr.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();

                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((RelativeLayout) view);
        }

        @Override
        public float getPageWidth(int position) {
            // Matches the preview size: 0.25 lets the four preview avatars fill the width, and
            // 0.20 fits five per screen once expanded.
            if (showAllFriends)
                return 0.20f;
            else
                return 0.25f;
        }

    }

    /**
     * Loads the viewed user's photo gallery with action getGallary and fills the photo strip. On
     * "Success" it builds a new list and adapter; "Fail" shows the server's msg as a toast; any
     * other status, a parse error or a network error opens an error dialog.
     */
    public void gallery(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The wheel is hidden before parsing, so a malformed response does not
                            // leave it spinning. Parse errors are reported as an error in server.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            // Expected shape: status, plus a response array of objects with image
                            // and galleryId on success, or msg on failure; getString throws if a
                            // key is missing, and that is caught below.
                            if (jsonobj.getString("status").equals("Success")) {

                                JSONArray jsonArray = jsonobj.getJSONArray("response");

                                images_Model_list = new ArrayList<ImagesVideoModel>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);

                                    ImagesVideoModel imagesVideoModel = new ImagesVideoModel();

                                    imagesVideoModel.setImage(jsonObject
                                            .getString("image"));
                                    imagesVideoModel.setGalleryId(jsonObject
                                            .getString("galleryId"));

                                    images_Model_list.add(imagesVideoModel);

                                }

                                // A new adapter is installed rather than notifying the old one,
                                // because each adapter holds its own list.
                                photoViewAdapter = new Photo_View_Adapter(getActivity(), images_Model_list);
                                photogallery.setAdapter(photoViewAdapter);

                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Toast.makeText(getActivity(), jsonobj.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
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

                // Runs when the request fails after the retry policy below is used up, for example
                // on a timeout or an HTTP error status.
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "Error from server");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringmap = new HashMap<String, String>();

                stringmap.put("action", "getGallary");
                stringmap.put("userId", friend_id);

                return stringmap;
            }

        };

        // 30 seconds per attempt, the library's default retry count, and a backoff multiplier of
        // 1, so the timeout does not grow between retries. The other request methods use the same
        // policy.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        queue.add(req);

    }

    /**
     * Loads the viewed user's profile with action profileDetails, using loginId for the current
     * user and userId for the viewed one. On success it sets model and fills the picture, header,
     * like buttons, dating line and hobby text.
     */
    public void profileDetail(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {

                                JSONObject obj = jsonobj.getJSONObject("response");
                                model = new UserModel();

                                // Each field uses getString, so one missing key throws. The
                                // exception is caught below, reported, and the header stays unfilled.
                                model.setId(obj.getString("id"));
                                model.setFirstName(obj.getString("firstName"));
                                model.setQuickbloxID(obj.getString("quickbloxID"));
                                model.setEmailId(obj.getString("emailId"));
                                model.setImage(obj.getString("image"));
                                model.setPassword2(obj.getString("password2"));
                                model.setDob(obj.getString("dob"));
                                model.setGender(obj.getString("gender"));
                                model.setAddress(obj.getString("address"));
                                model.setAbout_me(obj.getString("about_me"));
                                model.setVisibility(obj.getString("visibility"));
                                model.setEnableDisablePushNotification(obj.getString("enableDisablePushNotification"));

                                model.setAge(obj.getString("age"));
                                model.setIsFriend(obj.getString("isFriend"));
                                model.setIsFavourate(obj.getString("isMyFavourite"));
                                model.setAreFavourate(obj.getString("amIhisfavourate"));

                                model.setAbout_person(obj.getString("about_persone_to_meet"));
                                model.setMatch_age_from(obj.getString("match_desired_age_from"));
                                model.setMatch_age_to(obj.getString("match_desired_age_to"));

                                model.setPet_peeves(obj.getString("pet_peeves"));
                                model.setLooking_for(obj.getString("looking_for"));
                                model.setSex_orientation(obj.getString("sexula_orientation"));

                                model.setStatus(obj.getString("your_status"));
                                model.setHere_for(obj.getString("here_for"));

                                Glide.with(getActivity())
                                        .load(model.getImage())
                                        .into(profile_pic);

                                // firstName in upper case, a bar, then age; for example, age 27
                                // gives "NAME | 27".
                                name_age.setText(model.getFirstName().toUpperCase() + " | " + model.getAge());
                                location.setText(model.getAddress().toUpperCase());

                                // Each of the three buttons is liked only for the exact value
                                // "Yes"; "No", an empty string or any other value leaves it
                                // unliked.
                                if (model.getIsFavourate().equals("Yes")) {
                                    fav_button.setLiked(true);
                                } else {
                                    fav_button.setLiked(false);
                                }

                                if (model.getIsFriend().equals("Yes")) {
                                    frnd.setLiked(true);
                                } else {
                                    frnd.setLiked(false);
                                }

                                if (model.getAreFavourate().equals("Yes")) {
                                    fav.setLiked(true);
                                } else {
                                    fav.setLiked(false);
                                }

                                // When looking_for is empty the text view keeps whatever it
                                // already shows. For example, looking_for "women" with ages 25 and
                                // 35 gives "Wants to date with women 25 - 35 ".
                                if (!model.getLooking_for().equals("")) {
                                    tv_chat_with.setText("Wants to date with " + model.getLooking_for() + " " + model.getMatch_age_from() + " - " + model.getMatch_age_to() + " ");
                                }

                                // Reset here so a repeated response does not append to the
                                // previous hobby text.
                                S_hobby = "";
                                JSONArray jsonArray = obj.getJSONArray("profileOption");
                                // Only options whose type_name equals "Favorite Way To Spend Time"
                                // exactly are joined. For example, options Reading and Hiking
                                // build "Reading | Hiking | ", and cutting at the last bar leaves
                                // "Reading | Hiking " with a trailing space.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.getString("type_name").equals("Favorite Way To Spend Time")) {
                                        S_hobby = S_hobby + jsonObject.getString("option") + " | ";
                                    }
                                }
                                // drop the trailing separator
                                if (S_hobby.lastIndexOf("|") >= 0) {
                                    S_hobby = S_hobby.substring(0, S_hobby.lastIndexOf("|"));
                                }

                                System.out.println("S_hobbys = " + S_hobby);
                                hobby.setText(S_hobby);

                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), jsonobj.getString("msg"));
                            } else {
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringmap = new HashMap<String, String>();

                stringmap.put("action", "profileDetails");
                // loginId identifies the current user from the shared preferences, so the server
                // can report the isFriend and favourite flags from that user's point of view.
                stringmap.put("loginId", SessionManager.get_user_id(prefs));
                stringmap.put("userId", friend_id);

                return stringmap;
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        queue.add(req);

    }

    /**
     * Requests one page of the viewed user's friends with action friend, using the current page
     * value. On success it records totalPage and pagelimit, appends the friends to modelArrayList,
     * decides between preview and full view, and installs a new adapter.
     */
    public void getFriends(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {

                                // totalPage and pagelimit are read with getInt, so if either is
                                // missing the exception is caught below and nothing from this page
                                // is appended.
                                totalpage = jsonobj.getInt("totalPage");
                                visibleThreshold = jsonobj.getInt("pagelimit");
                                System.out.println(visibleThreshold);
                                JSONArray jsonArray = jsonobj.getJSONArray("response");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    UserModel model = new UserModel();

                                    // Only these nine fields are filled for each friend; the
                                    // isFriend and favourite flags stay unset on these models.
                                    model.setId(jsonObject.getString("id"));
                                    model.setFirstName(jsonObject.getString("firstName"));
                                    model.setQuickbloxID(jsonObject.getString("quickbloxID"));
                                    model.setEmailId(jsonObject.getString("emailId"));
                                    model.setImage(jsonObject.getString("image"));
                                    model.setDob(jsonObject.getString("dob"));
                                    model.setAbout_me(jsonObject.getString("hear_about"));
                                    model.setGender(jsonObject.getString("gender"));
                                    model.setAddress(jsonObject.getString("address"));

                                    // Appended after the earlier pages, so the order of the list
                                    // is the order in which pages arrive.
                                    modelArrayList.add(model);

                                }

                                // The list holds every page so far, so this toast can only show
                                // when nothing has been received yet.
                                if (modelArrayList.size() == 0) {
                                    Toast.makeText(getActivity(), "No Friends Found", Toast.LENGTH_SHORT).show();
                                }

                                // More than five friends shows a four-item preview plus a "+ N"
                                // count of the hidden ones. For example, 9 friends shows 4 avatars
                                // and "+ 5". A strip already showing all (expanded) stays so.
                                if (modelArrayList.size() > 5 && !showAllFriends) {
                                    int count = modelArrayList.size() - 4;

                                    add.setText("+ " + count);
                                    add.setVisibility(View.VISIBLE);
                                    showAllFriends = false;
                                }

                                // Five or fewer friends are shown whole with no label. For
                                // example, exactly 5 shows all five avatars, while 6 shows 4 and
                                // "+ 2".
                                if (modelArrayList.size() <= 5) {
                                    add.setVisibility(View.GONE);
                                    showAllFriends = true;
                                }

                                // A new adapter is built so it picks up the showAllFriends value just set,
                                // because the constructor reads showAllFriends only once.
                                friendsViewAdapter = new Friends_View_Adapter(getActivity(), modelArrayList);
                                friendsgallery.setAdapter(friendsViewAdapter);

                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Toast.makeText(getActivity(), jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringmap = new HashMap<String, String>();

                stringmap.put("action", "friend");
                stringmap.put("userId", friend_id);
                stringmap.put("loginId", SessionManager.get_user_id(prefs));
                // Read when Volley sends the request, so it carries the value page had at that
                // moment, which the scroll listener has already advanced.
                stringmap.put("page", String.valueOf(page));
                System.out.println(" page = " + page);
                return stringmap;
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        queue.add(req);

    }

    /**
     * Toggles the favourite state of the viewed user with action makeFavourite. A "Success" reply
     * changes nothing further, since the button already shows the user's choice; "Fail" shows msg
     * as a toast.
     */
    public void makeFavourite(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {
                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Toast.makeText(getActivity(), jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringmap = new HashMap<String, String>();

                stringmap.put("action", "makeFavourite");
                stringmap.put("loginId", SessionManager.get_user_id(prefs));
                stringmap.put("userId", friend_id);

                return stringmap;
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        queue.add(req);

    }

    /**
     * Starts the Chat_inner activity; the chat button calls this when AppSession reports no
     * logged-in session.
     */
    public void checkChatSession() {
        startActivity(new Intent(getActivity(), Chat_inner.class));
    }

    /**
     * Unfriends using the QuickBlox ids of both users: the current user's from SessionManager, and
     * the friend's passed in by the remove button. On success only a toast is shown;
     * model.isFriend and the frnd button keep their old values until the profile is loaded again.
     */
    public void RemoveGalmemexFriend(String url, final int friendQuickbloxID) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {

                                Toast.makeText(getActivity(), "Un-Friend Successfull", Toast.LENGTH_SHORT).show();

                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Toast.makeText(getActivity(), jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringmap = new HashMap<String, String>();

                stringmap.put("action", "removeFriend");
                stringmap.put("login_quickbloxID", SessionManager.get_quickbloxID(prefs));
                // The id goes out as the decimal string of the int parsed by the caller.
                stringmap.put("friend_quickbloxID", String.valueOf(friendQuickbloxID));

                System.out.println("login_quickbloxID =xxx= " + SessionManager.get_quickbloxID(prefs));
                System.out.println("friend_quickbloxID =xxx= " + String.valueOf(friendQuickbloxID));
                return stringmap;
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        queue.add(req);

    }

    /**
     * By this point queue is set whenever onCreateView ran, because that method calls three
     * request methods that create it.
     */
    @Override
    public void onDestroy() {
        // Done before super.onDestroy(), while the fragment is still attached to its activity.
        Global.release(queue);
        super.onDestroy();
    }

}
