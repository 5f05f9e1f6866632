/*
 * Keeps two lists behind one ListView: modelArrayList holds favourites from getGallery and
 * arrayList_new holds search results from getsearchGallery, while the adapter field points at
 * whichever is shown. Both methods post action myFavouriteList for the stored user and the current
 * page, and the search adds searchkey. Each reply appends users to its list, updates totalpage and
 * visibleThreshold, and notifies the adapter. The text watcher and the scroll listener share page,
 * previousTotal and loading: the watcher resets them to start a list from page 1, and the scroll
 * listener advances page and picks the request from the search text's length.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
 * Paged list of the user's favourites. Typing three or more letters switches to a server-side
 * search (fewer bring the favourites back), and more pages load as the list scrolls near its end.
 */
public class Favourite_list extends Fragment {

    ListView listvw;
    EditText edittxt_search;
    SearchUserAdapter adapter;
    RequestQueue queue;
    SharedPreferences prefs;
    ProgressWheel progress_wheel;
    Toast toast;
    /**
     * Next page to request, 1-based; getParams reads this field when Volley encodes the body, so
     * the value at send time is what goes out.
     */
    int page = 1;
    /**
     * Page count from the last reply's totalPage; the scroll listener sends a request only while
     * page is at most this.
     */
    int totalpage = 0;
    boolean hasMore = true;
    /** True while the search list is on screen (from three letters on, until fewer are left). */
    boolean searching = false;
    /**
     * Favourites, appended to page by page by getGallery and rebuilt when a search is cleared.
     */
    ArrayList<UserModel> modelArrayList;
    /**
     * Search results; replaced by a new list on each qualifying keystroke, which is what
     * getsearchGallery compares against to spot stale replies.
     */
    ArrayList<UserModel> arrayList_new;
    /**
     * Rows left below the visible ones that trigger the next page; each reply replaces it with
     * pagelimit, so 5 holds only until the first reply.
     */
    private int visibleThreshold = 5;
    /**
     * Row count seen when the last awaited page arrived; loading clears only once the list grows
     * past it.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited; it starts true so nothing more loads before page 1 has filled
     * the list.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_friends, container, false);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.text_toolbar);
        toolbar_title.setText((getResources().getString(R.string.favourite_string)).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        progress_wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        listvw = (ListView) view.findViewById(R.id.listvw);
        edittxt_search = (EditText) view.findViewById(R.id.edittxt_search);
        modelArrayList = new ArrayList<>();
        // Reset on every view creation because the fragment's fields outlive a view that was
        // replaced, for example when returning from a profile.
        page = 1;
        previousTotal = 0;
        loading = true;
        searching = false;

        // The adapter starts on the favourites list; the watcher swaps in other adapters, and the
        // click handler reads whichever is current.
        adapter = new SearchUserAdapter(getActivity(), modelArrayList);
        listvw.setAdapter(adapter);
        arrayList_new = new ArrayList<>();

        progress_wheel.setVisibility(View.VISIBLE);
        System.out.println("hit getGallery = " + page);
        getGallery(Global.URL);

        edittxt_search.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
                Log.e("    value   ", c + "");

                // Fewer than three letters after a search: the search list gives way to the
                // favourites, loaded again from page 1.
                if (searching && c.length() <= 2) {
                    searching = false;
                    // New lists and a new adapter, so favourites loaded again from page 1 do not
                    // land after the old rows.
                    modelArrayList = new ArrayList<>();
                    arrayList_new = new ArrayList<>();
                    adapter = new SearchUserAdapter(getActivity(), modelArrayList);
                    listvw.setAdapter(adapter);
                    progress_wheel.setVisibility(View.VISIBLE);
                    page = 1;
                    previousTotal = 0;
                    loading = true;
                    getGallery(Global.URL);
                }

                // Below three characters no request is sent. A new toast appears only when the
                // previous one is gone, so fast typing does not stack them (a text toast has no
                // view to ask on Android 11 and later, so there each short input shows one).
                if (c.length() > 2) {
                    // Each keystroke from the third letter on starts a page-1 search into a new
                    // list; typing "a", "b", "c", "d" sends searches for "abc" and then "abcd".
                    arrayList_new = new ArrayList<>();
                    adapter = new SearchUserAdapter(getActivity(), arrayList_new);
                    listvw.setAdapter(adapter);
                    searching = true;
                    progress_wheel.setVisibility(View.VISIBLE);

                    // Resetting page, previousTotal and loading makes the search start at page 1,
                    // and the scroll check then waits for the new list's growth from zero.
                    page = 1;
                    previousTotal = 0;
                    loading = true;
                    System.out.println("hit search = " + page);
                    getsearchGallery(Global.URL, c.toString());
                } else if (toast == null || toast.getView() == null || toast.getView().getWindowVisibility() != View.VISIBLE) {
                    toast = Toast.makeText(getActivity(), "Enter minimum 3 letters for search", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            public void afterTextChanged(Editable c) {
            }
        });

        listvw.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Worked case: page 1 brings 10 rows, and the next onScroll sees 10 > 0, clears
                // loading and sets previousTotal to 10. With 6 rows visible from row 0 and a
                // threshold of 5, 10 - 6 = 4 <= 0 + 5, so page 2 is requested at once and loading
                // holds until the list passes 10 rows.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    System.out.println("page 555555555555555 " + page);
                    System.out.println("totalpage 555555555555555 " + totalpage);
                    // page advances on every trigger, even when no request follows. Once it passes
                    // totalpage, loading stays true with no growth to clear it, so the check stops
                    // firing until the watcher resets the state.
                    page++;

                    if (hasMore) {
                        if (page <= totalpage) {
                            System.out.println("in2 ");
                            // The live text picks which list continues: more than two characters
                            // pages the search, otherwise the favourites, the same split
                            // onTextChanged uses.
                            String value = edittxt_search.getText().toString();

                            if (value.length() > 2) {
                                System.out.println("hit search = " + page);
                                progress_wheel.setVisibility(View.VISIBLE);
                                getsearchGallery(Global.URL, value.toString());
                            } else {
                                System.out.println("hit getGallery = " + page);
                                progress_wheel.setVisibility(View.VISIBLE);
                                getGallery(Global.URL);
                            }
                        }
                    }

                    loading = true;
                    hasMore = true;
                }
            }
        });

        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The current adapter field is used, so after a switch the row is looked up in the
                // adapter on screen.
                UserModel user = (UserModel) adapter.getItem(i);
                FriendsProfile fg = new FriendsProfile();
                Bundle bundle = new Bundle();
                bundle.putString("id", user.getId());
                fg.setArguments(bundle);
                // The replace is added to the back stack, so Back returns here, and onCreateView
                // then runs again and reloads page 1.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fg).addToBackStack(null).commit();
            }
        });

        return view;
    }

    /**
     * Appends one page of favourites to modelArrayList. Success also refreshes totalpage and
     * visibleThreshold, Fail shows the server's msg, and any other status or a parse error shows a
     * generic dialog.
     */
    public void getGallery(final String url) {
        // One queue for the screen, shared with getsearchGallery and stopped in onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);

                            JSONObject main = new JSONObject(response);
                            if (main.getString("status").equals("Success")) {
                                totalpage = main.getInt("totalPage");
                                visibleThreshold = main.getInt("pagelimit");
                                System.out.println(visibleThreshold);
                                JSONArray resArray = main.getJSONArray("response");

                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject objectList = resArray.getJSONObject(i);

                                    UserModel model = new UserModel();
                                    model.setId(objectList.getString("id"));
                                    model.setFirstName(objectList.getString("firstName"));
                                    model.setQuickbloxID(objectList.getString("quickbloxID"));
                                    model.setEmailId(objectList.getString("emailId"));
                                    model.setImage(objectList.getString("image"));
                                    model.setDob(objectList.getString("dob"));
                                    // The about-me field is filled from the hear_about key.
                                    model.setAbout_me(objectList.getString("hear_about"));
                                    model.setGender(objectList.getString("gender"));
                                    model.setAddress(objectList.getString("address"));
                                    // Every row in this list is a favourite, so both flags are set
                                    // to "Yes" rather than read from the reply.
                                    model.setIsFriend("Yes");
                                    model.setIsFavourate("Yes");

                                    modelArrayList.add(model);
                                }
                                // Checked against the whole list, so the toast appears only when
                                // nothing has loaded at all, not when a later page comes back
                                // empty.
                                if (modelArrayList.size() == 0) {
                                    Toast.makeText(getActivity(), "No Result Found", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();

                            } else if (main.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), main.getString("msg"));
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "myFavouriteList");
                // userId and loginId both carry the same stored user id.
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("loginId", SessionManager.get_user_id(prefs));
                params.put("page", String.valueOf(page));
                Log.e("getParams: ", params.toString());
                System.out.println(" page = " + page);
                return params;
            }
        };
        // 30 s timeout with one retry; with a multiplier of 1.0 the retry waits 60 s, about 90 s
        // before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends the search for searchKey at the current page. Replies append to the list captured
     * below, so later pages of one search build up in the same arrayList_new.
     */
    public void getsearchGallery(final String url, final String searchKey) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        // The list this search fills: a reply that comes after a later keystroke replaced it is
        // dropped, so results of different texts do not mix.
        final ArrayList<UserModel> list = arrayList_new;
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Returning before the wheel is hidden leaves it shown for the newer
                            // search, whose own reply or error hides it.
                            if (list != arrayList_new) return;
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);

                            JSONObject main = new JSONObject(response);
                            if (main.getString("status").equals("Success")) {
                                JSONArray resArray = main.getJSONArray("response");
                                // totalpage and visibleThreshold are shared with the favourites
                                // list, and the last reply of either kind sets them.
                                totalpage = main.getInt("totalPage");
                                visibleThreshold = main.getInt("pagelimit");

                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject objectList = resArray.getJSONObject(i);

                                    UserModel model = new UserModel();
                                    model.setId(objectList.getString("id"));
                                    model.setFirstName(objectList.getString("firstName"));
                                    model.setQuickbloxID(objectList.getString("quickbloxID"));
                                    model.setEmailId(objectList.getString("emailId"));
                                    model.setImage(objectList.getString("image"));
                                    model.setDob(objectList.getString("dob"));
                                    model.setAbout_me(objectList.getString("hear_about"));
                                    model.setGender(objectList.getString("gender"));
                                    model.setAddress(objectList.getString("address"));
                                    model.setIsFriend("Yes");
                                    model.setIsFavourate("Yes");

                                    arrayList_new.add(model);
                                }
                                // For a search, the toast shows only when its list is still empty
                                // after this page.
                                if (arrayList_new.size() == 0) {
                                    Toast.makeText(getActivity(), "No Result Found", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();
                            } else if (main.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), main.getString("msg"));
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "myFavouriteList");
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("loginId", SessionManager.get_user_id(prefs));
                params.put("page", String.valueOf(page));
                // searchKey is the text captured when the request was made, while page is read
                // from the field when the body is encoded.
                params.put("searchkey", searchKey);

                Log.e("getParams: ", params.toString());
                System.out.println("page search = " + page);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // The queue shared by both request methods is handed to Global.release before the fragment
        // is destroyed.
        Global.release(queue);
        super.onDestroy();
    }
}
