/*
 * Fetches the users who sent the signed-in user a friend request and lists them with the
 * search-results adapter. onCreateView builds a fresh list and adapter, then calls
 * getNotification, which posts action getNotification with the stored user id. On Success each
 * entry becomes a UserModel through Search_list.getUser and is appended, the not-found label
 * follows the list size, and the adapter is refreshed. A tap passes the row's user to
 * Search_list.openProfile. The queue is created on the first request and released in onDestroy.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
 * Users who sent this user a friend request ("getNotification"); a tap opens FriendsProfile.
 */
public class Notification_list extends Fragment {
    ListView listvw;
    ArrayList<UserModel> modelArrayList;
    SearchUserAdapter adapter;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    TextView notfound;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same screen shape as the search results: list, wheel and not-found label.
        View v = inflater.inflate(R.layout.search_list, container, false);

        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.notification_list_string).toUpperCase());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        listvw = (ListView) v.findViewById(R.id.listvw);
        notfound = (TextView) v.findViewById(R.id.notfound);
        // The label's text is replaced with the notification wording.
        notfound.setText(R.string.notification_list_notfound);
        // A new list on each onCreateView means a returning view starts empty and reloads, instead
        // of appending to the old rows.
        modelArrayList = new ArrayList<>();

        adapter = new SearchUserAdapter(getActivity(), modelArrayList);
        listvw.setAdapter(adapter);

        // The wheel shows during the request; both the response and the error handlers hide it.
        progress_wheel.setVisibility(View.VISIBLE);
        getNotification(Global.URL);

        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adptr, View v, int pos, long id) {
                // getItem(pos) returns the UserModel behind the tapped row.
                Search_list.openProfile(Notification_list.this, (UserModel) adapter.getItem(pos));
            }
        });

        return v;
    }

    public void getNotification(String url) {
        // Created lazily, so repeated calls reuse the same queue.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(s);

                            JSONObject jobj = new JSONObject(s);
                            if (jobj.getString("status").equals("Success")) {
                                JSONArray jsonArray = jobj.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Rows are appended to the current list without clearing it
                                    // first.
                                    modelArrayList.add(Search_list.getUser(jsonArray.getJSONObject(i)));
                                }

                                // A Success reply with an empty array shows the not-found label.
                                // Fail and other statuses leave the label as the layout set it.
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
                            // A reply that does not parse is only printed; the wheel is already
                            // hidden, and the list is unchanged.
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
                params.put("action", "getNotification");
                // The user id is sent under the key userId.
                params.put("userId", SessionManager.get_user_id(prefs));
                return params;
            }
        };

        // 30-second timeout with Volley's default retry count and backoff; fetching the list again
        // has no side effect.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    @Override
    public void onDestroy() {
        // Releases the queue that getNotification created, if it ran.
        Global.release(queue);
        super.onDestroy();
    }
}
