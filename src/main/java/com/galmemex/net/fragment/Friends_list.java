/*
 * Lists the user's friends page by page from a POST endpoint, and swaps in a separate, freshly
 * built list whenever the search box text changes. onCreateView loads page 1 through getGallery
 * and then wires three listeners: text changes restart paging through getsearchGallery, scrolling
 * near the bottom asks for the next page of whichever list is on screen, and a tap opens
 * FriendsProfile for the tapped user. Both request methods share the page, totalpage and
 * visibleThreshold fields with the scroll listener. Their replies append parsed UserModel rows to
 * the list behind the current adapter. The loading and previousTotal fields keep a further page
 * request from going out until the previous one has added rows.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
 * The lists and adapters are rebuilt in each onCreateView, while the Volley queue is created
 * lazily by the first request and passed to Global.release in onDestroy.
 */
public class Friends_list extends Fragment {
    ListView listvw;
    /**
     * Backing list of the friend adapter; getGallery replies append to it, so pages accumulate in
     * arrival order.
     */
    ArrayList<UserModel> modelArrayList;
    SearchUserAdapter adapter;
    EditText edittxt_search;
    Toast toast;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    TextView notfound;
    SharedPreferences prefs;
    /**
     * page is the page the next request sends, read by getParams; totalpage comes from the last
     * successful reply's totalPage and caps scroll paging.
     */
    int page = 1, totalpage = 0;
    /**
     * Backing list of the current search adapter; each text change replaces it, and
     * getsearchGallery compares against it to recognise stale replies.
     */
    ArrayList<UserModel> arrayList_new;
    boolean hasMore = true;
    /** True once the search list is on screen (a change of the box text, even to empty, shows it). */
    boolean searching = false;
    /**
     * visibleThreshold is how many rows from the end the next page is requested, and each
     * successful reply overwrites it with pagelimit; previousTotal is the row count recorded when
     * paging last reopened.
     */
    private int visibleThreshold = 5, previousTotal = 0;
    /**
     * While true, scroll events cannot request a page; it is cleared only once the list holds more
     * rows than previousTotal.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_friends, container, false);

        // Relies on the host activity holding a toolbar with a text_toolbar view; the title is set
        // again each time the view is created.
        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.friends_string).toUpperCase());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        listvw = (ListView) v.findViewById(R.id.listvw);
        edittxt_search = (EditText) v.findViewById(R.id.edittxt_search);
        notfound = (TextView) v.findViewById(R.id.notfound);
        // A new view starts from empty lists and page 1 in friend mode, because the fragment's
        // fields outlive its view when it returns from the back stack.
        modelArrayList = new ArrayList<>();
        page = 1;
        previousTotal = 0;
        loading = true;
        searching = false;


        // The adapter wraps modelArrayList itself, so appending to that list and then calling
        // notifyDataSetChanged is how friend pages reach the screen.
        adapter = new SearchUserAdapter(getActivity(), modelArrayList);
        listvw.setAdapter(adapter);

        arrayList_new = new ArrayList<>();

        progress_wheel.setVisibility(View.VISIBLE);
        System.out.println("hit getGallery = " + page);
        // Requests the first page of friends; the wheel stays up until the reply or error listener
        // hides it.
        getGallery(Global.URL);

        edittxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("    value   ", "" + s);


                arrayList_new = new ArrayList<>();

                // A new adapter over a new list clears the screen at once; the friend rows in
                // modelArrayList are kept but are no longer shown.
                adapter = new SearchUserAdapter(getActivity(), arrayList_new);
                listvw.setAdapter(adapter);
                searching = true;

                progress_wheel.setVisibility(View.VISIBLE);
                // Search restarts at page 1; resetting previousTotal and loading holds paging
                // until the first search page arrives and reopens it.
                page = 1;
                previousTotal = 0;
                loading = true;

                System.out.println("hit search = " + page);
                getsearchGallery(Global.URL, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listvw.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (loading) {
                    // Before the first reply totalItemCount is 0, equal to previousTotal, so
                    // paging stays closed until page 1 arrives.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // With pagelimit 10, 20 rows and 8 visible, 20 - 8 <= first + 10 holds once the
                // first visible row index reaches 2.
                if (!loading
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    System.out.println("page 555555555555555 " + page);
                    System.out.println("totalpage 555555555555555 " + totalpage);
                    // page moves on even when no request follows: with totalpage 3 and page 3
                    // loaded, the next trigger makes page 4, skips the request and sets loading,
                    // so nothing more fires until the list grows.
                    page++;
                    if (hasMore && page <= totalpage) {
                        System.out.println("in2 ");
                        CharSequence s = edittxt_search.getText().toString();
                        // The list on screen decides which endpoint serves the next page: the
                        // search list pages by the box text (an emptied box, or one restored
                        // empty on coming back, searches ""), the friend list otherwise.
                        if (searching) {
                            System.out.println("hit search = " + page);
                            progress_wheel.setVisibility(View.VISIBLE);
                            getsearchGallery(Global.URL, s.toString());
                        } else {

                            System.out.println("hit getGallery = " + page);
                            progress_wheel.setVisibility(View.VISIBLE);
                            getGallery(Global.URL);
                        }
                    }
                    // Set after every trigger, so the many scroll callbacks that arrive while a
                    // page loads do not each bump page again.
                    loading = true;
                    hasMore = true;
                }

            }
        });

        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adptr, View v, int pos, long id) {

                // Reads from the adapter field, which is the search adapter once the box has
                // changed, so pos indexes the list on screen.
                UserModel user = (UserModel) adapter.getItem(pos);

                FragmentTransaction ft;

                Fragment fr = new FriendsProfile();


                Bundle bundle = new Bundle();
                // FriendsProfile receives only the user id, under the "id" key.
                bundle.putString("id", user.getId());
                fr.setArguments(bundle);

                ft = getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fr);

                // Added to the back stack so Back returns here, after which onCreateView rebuilds
                // this view.
                ft.addToBackStack(null).commit();
            }
        });

        return v;
    }

    /**
     * Queues one POST for the friends page given by the page field at the time Volley builds the
     * body; the reply appends to modelArrayList and refreshes the adapter.
     */
    public void getGallery(String url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest dr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(s);

                            // Any missing key or non-JSON body throws and is reported as an error
                            // in server; items parsed before the failure stay in the list, but the
                            // adapter is not notified.
                            JSONObject jobj = new JSONObject(s);
                            // Only the exact status strings Success and Fail are told apart; any
                            // other status gets the generic server error dialog.
                            if (jobj.getString("status").equals("Success")) {
                                // Every successful page sets these, so the latest reply decides
                                // how many pages scrolling may fetch and how early it starts.
                                totalpage = jobj.getInt("totalPage");
                                visibleThreshold = jobj.getInt("pagelimit");
                                System.out.println("" + visibleThreshold);
                                JSONArray jsonArray = jobj.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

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
                                    profileModel.setIsFriend(jsonObject.getString("isFriend"));
                                    profileModel.setIsFavourate(jsonObject.getString("isMyFavourite"));
                                    modelArrayList.add(profileModel);

                                }

                                // Tested on the accumulated list, so notfound shows only while
                                // every friend reply so far has been empty.
                                if (modelArrayList.size() == 0) {
                                    notfound.setVisibility(View.VISIBLE);
                                } else {
                                    notfound.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();

                            } else if (jobj.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), jobj.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.msgDialog(getActivity(), "Error in server");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // After a failed page the list does not grow, so loading stays set and
                        // scrolling sends no further page requests.
                        e.printStackTrace();
                        progress_wheel.setVisibility(View.GONE);
                        Global.msgDialog(getActivity(), "Error from server");

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // userId and loginId both carry the stored session user id; page is read from the
                // field rather than captured, so a change made before the body is built changes
                // the page sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "friend");
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("loginId", SessionManager.get_user_id(prefs));
                params.put("page", String.valueOf(page));
                System.out.println(" page = " + page);
                return params;
            }
        };

        // Each attempt waits up to 30 seconds; Volley's default retry count and backoff multiplier
        // decide how many retries follow and how the timeout grows.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dr.setRetryPolicy(policy);
        queue.add(dr);

    }

    /**
     * The same request as getGallery plus a searchkey parameter; replies land in arrayList_new,
     * and an empty result shows a toast instead of the notfound label.
     */
    public void getsearchGallery(String url, final String searchKey) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        // The list this search fills: a reply that comes after a later keystroke replaced it is
        // dropped, so results of different texts do not mix.
        final ArrayList<UserModel> list = arrayList_new;

        StringRequest dr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Checked first, so a stale reply neither hides the wheel nor touches
                            // the list that the newer search is filling.
                            if (list != arrayList_new) return;
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(s);

                            JSONObject jobj = new JSONObject(s);
                            if (jobj.getString("status").equals("Success")) {
                                JSONArray jsonArray = jobj.getJSONArray("response");
                                // These overwrite the same fields the friend list uses, so a
                                // search reply sets the paging limits for whichever list scrolls
                                // next.
                                totalpage = jobj.getInt("totalPage");
                                visibleThreshold = jobj.getInt("pagelimit");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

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
                                    profileModel.setIsFriend(jsonObject.getString("isFriend"));
                                    profileModel.setIsFavourate(jsonObject.getString("isMyFavourite"));
                                    arrayList_new.add(profileModel);

                                }

                                // Tested after appending, so on a later page the toast appears
                                // only if the whole search list is still empty.
                                if (arrayList_new.size() == 0) {
                                    Toast.makeText(getActivity(), "No Result Found", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();

                            } else if (jobj.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), jobj.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.msgDialog(getActivity(), "Error in server");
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
                params.put("action", "friend");
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("loginId", SessionManager.get_user_id(prefs));
                params.put("page", String.valueOf(page));
                // The raw box text is sent as it is, an empty string included.
                params.put("searchkey", searchKey);
                System.out.println("page search = " + page);
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dr.setRetryPolicy(policy);
        queue.add(dr);

    }

    @Override
    public void onDestroy() {
        // Hands the queue to Global.release before the superclass teardown runs.
        Global.release(queue);
        super.onDestroy();
    }

}
