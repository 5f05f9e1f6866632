/*
 * Lists users matching search criteria, loaded one server page at a time as the list is scrolled.
 * onCreateView resets the paging state, binds SearchUserAdapter to modelArrayList and calls search
 * for page 1. The scroll listener advances page and calls search again near the end of the list,
 * and every Success reply appends to the same list. page, totalpage, visibleThreshold,
 * previousTotal and loading are shared between the scroll listener and the reply handler. getUser
 * and openProfile are static and take everything they need as parameters.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Adapters.SearchUserAdapter;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result list of SearchPartners, AdvanceSearch and AdvanceSearch2. The criteria arrive as
 * arguments and are sent with every "searchPartner" page; a tap opens FriendsProfile.
 */
public class Search_list extends Fragment {
    ListView listvw;
    ArrayList<UserModel> modelArrayList;
    SearchUserAdapter adapter;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    TextView notfound;
    SharedPreferences prefs;
    Bundle args;
    /**
     * page is the number the next request sends. totalpage stays 0 until the first Success reply,
     * so scrolling can't request a second page before then.
     */
    int page = 1, totalpage = 0;
    /**
     * visibleThreshold is how many rows from the end trigger the next page, and is overwritten by
     * the server's "pagelimit". previousTotal is the row count last seen growing.
     */
    private int visibleThreshold = 5, previousTotal = 0;
    /**
     * True while a page is awaited; onScroll clears it only when the row count grows past
     * previousTotal.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_list, container, false);

        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.search_list_string).toUpperCase());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        args = getArguments();
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        listvw = (ListView) v.findViewById(R.id.listvw);
        notfound = (TextView) v.findViewById(R.id.notfound);
        // The fragment object survives on the back stack with its fields, but the view is rebuilt
        // on return, so paging restarts from page 1 over an empty list.
        modelArrayList = new ArrayList<>();
        page = 1;
        previousTotal = 0;
        loading = true;

        adapter = new SearchUserAdapter(getActivity(), modelArrayList);
        listvw.setAdapter(adapter);

        progress_wheel.setVisibility(View.VISIBLE);
        // Requested before the scroll listener is attached. While the list is empty,
        // totalItemCount 0 is not above previousTotal 0, so loading stays true and no second
        // request goes out.
        search(Global.URL);

        listvw.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Same paging guard as Friends_list: one next-page request per growth of the list.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A grown row count means the awaited page arrived. For example, a first page of
                // 10 rows gives 10 > 0, so loading clears and previousTotal becomes 10.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Fires when the last visible row is within visibleThreshold of the end. With 10
                // rows, 6 visible, first visible 2 and threshold 5: 10 - 6 = 4 <= 7, so page 2 is
                // asked for.
                if (!loading
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // page advances even past totalpage. loading is then set and no rows arrive,
                    // so the count never grows again and no further increments happen.
                    page++;
                    if (page <= totalpage) {
                        progress_wheel.setVisibility(View.VISIBLE);
                        search(Global.URL);
                    }
                    loading = true;
                }
            }
        });

        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adptr, View v, int pos, long id) {
                // The adapter's items are the UserModel objects of modelArrayList, in the same
                // positions.
                openProfile(Search_list.this, (UserModel) adapter.getItem(pos));
            }
        });

        return v;
    }

    /**
     * Posts "searchPartner" for the current page with every criterion of the arguments (absent
     * ones as "") and appends the users found to modelArrayList.
     */
    public void search(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest dr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(s);

                            JSONObject jobj = new JSONObject(s);
                            if (jobj.getString("status").equals("Success")) {
                                // Both are overwritten on every Success, so the latest reply
                                // decides the page count and the trigger distance.
                                totalpage = jobj.getInt("totalPage");
                                visibleThreshold = jobj.getInt("pagelimit");
                                JSONArray jsonArray = jobj.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Appended after the rows already shown, in server order.
                                    modelArrayList.add(getUser(jsonArray.getJSONObject(i)));
                                }

                                // notfound shows only when the whole list is empty, so an empty
                                // later page keeps the earlier rows.
                                if (modelArrayList.size() == 0) {
                                    notfound.setVisibility(View.VISIBLE);
                                } else {
                                    notfound.setVisibility(View.GONE);
                                }
                                // Notifying changes the ListView's item count, which is the
                                // totalItemCount that onScroll compares with previousTotal.
                                adapter.notifyDataSetChanged();

                            } else if (jobj.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), jobj.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        e.printStackTrace();
                        progress_wheel.setVisibility(View.GONE);
                        Global.msgDialog(getActivity(), "Error from server");

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "searchPartner");
                params.put("userId", SessionManager.get_user_id(prefs));
                // Read when Volley builds the body, so it carries the page value at send time.
                params.put("page", String.valueOf(page));
                // args must be non-null; any criterion the caller didn't set is sent as "".
                params.put("search", args.getString("search", ""));
                params.put("lknfor", args.getString("lknfor", ""));
                params.put("age_from", args.getString("age_from", ""));
                params.put("age_to", args.getString("age_to", ""));
                params.put("country", args.getString("country", ""));
                params.put("state", args.getString("state", ""));
                params.put("city", args.getString("city", ""));
                params.put("selectedoptions", args.getString("selectedoptions", ""));
                System.out.println("params = " + params);
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dr.setRetryPolicy(policy);
        queue.add(dr);

    }

    /**
     * Reads one user list item of the server ("searchPartner", "getNotification").
     */
    static UserModel getUser(JSONObject jsonObject) throws Exception {
        // Every key is read with getString, so one missing key throws a JSONException out to the
        // caller. "hear_about" is stored through setAbout_me.
        UserModel profileModel = new UserModel();
        profileModel.setId(jsonObject.getString("id"));
        profileModel.setFirstName(jsonObject.getString("firstName"));
        profileModel.setQuickbloxID(jsonObject.getString("quickbloxID"));
        profileModel.setEmailId(jsonObject.getString("emailId"));
        profileModel.setImage(jsonObject.getString("image"));
        profileModel.setDob(jsonObject.getString("dob"));
        profileModel.setAbout_me(jsonObject.getString("hear_about"));
        profileModel.setGender(jsonObject.getString("gender"));
        profileModel.setAddress(jsonObject.getString("address"));
        profileModel.setAge(jsonObject.getString("age"));
        return profileModel;
    }

    /**
     * Opens FriendsProfile of the given user in place of the fragment, with Back returning to it.
     */
    static void openProfile(Fragment from, UserModel user) {
        Fragment fr = new FriendsProfile();
        Bundle bundle = new Bundle();
        bundle.putString("id", user.getId());
        fr.setArguments(bundle);
        // Uses the source fragment's manager, so from must be attached to an activity whose layout
        // has R.id.frame_container.
        from.getFragmentManager().beginTransaction().replace(R.id.frame_container, fr)
                .addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }
}
