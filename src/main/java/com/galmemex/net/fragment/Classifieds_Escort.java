package com.galmemex.net.fragment;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Adapters.ClassifiedsAdapter;
import com.galmemex.net.ClassifiedDetailsStripper;
import com.galmemex.net.Models.ClassifiedsModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a paged list of classifieds of type "Hostess" (see type()). Each page is fetched with one
 * POST and appended to the same list as the user scrolls.
 */
public class Classifieds_Escort extends Fragment {
    ListView invite;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    SharedPreferences prefs;
    ArrayList<ClassifiedsModel> modelArrayList;
    ClassifiedsAdapter adapter;
    TextView notfound;
    /**
     * Server page to request next. It starts at 1 and grows as pages are appended; it steps back
     * when a page fails and starts over at 1 with a new view.
     */
    int page=1;
    /**
     * Page count reported by the server. It stays 0 until the first Success response, so no
     * further page is requested before then.
     */
    int totalpage=0;
    /** False from a failed page until the user scrolls, which lets the trigger ask for it again. */
    boolean canFetch=true;

    //listview scrollling
    private int visibleThreshold = 5;
    private int previousTotal = 0;
    /**
     * True while waiting for the item count to grow, or after a failed page until the user scrolls.
     * Starting true blocks the scroll trigger until the first page has arrived.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.classifieds_escort, container,
                false);

        invite=(ListView)view.findViewById(R.id.invite);
        progress_wheel=(ProgressWheel)view.findViewById(R.id.progress_wheel);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notfound=(TextView)view.findViewById(R.id.notfound);

        progress_wheel.setVisibility(View.VISIBLE);
        modelArrayList=new ArrayList<>();
        // a recreated view starts a new list, so paging starts over with it
        page=1; previousTotal=0; loading=true; canFetch=true;
        adapter=new ClassifiedsAdapter(getActivity(),modelArrayList);
        // The adapter is built on this same list, so appending to modelArrayList and then calling
        // notifyDataSetChanged is how new rows appear.
        invite.setAdapter(adapter);

        //get Classifieds condent
        getEscortsgallery(Global.URL);System.out.println("xxxxxxxxxxxxxxxx Escort xxxxxxxxxxxxxxx");

        invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),ClassifiedDetailsStripper.class);
                // Position indexes the adapter directly. This putExtra only compiles if
                // ClassifiedsModel is Parcelable or Serializable.
                intent.putExtra("data",(ClassifiedsModel)adapter.getItem(position));
                startActivity(intent);

            }
        });
        //listview scrolling
        invite.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // a scroll by the user after a failed page lets the trigger ask for it again
                if (!canFetch) {
                    canFetch=true;
                    loading=false;
                    onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A count above previousTotal means the requested page has landed, so a new
                // trigger is allowed. With an empty list, 0 > 0 fails and loading stays true.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Fires when the last visible row is within visibleThreshold rows of the end.
                // Example: 20 items, 8 visible and first visible 7 give 12 <= 12, so it fires.
                if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold) ) {
                    // near the end of the list: request the next page
                    page++;
                    // Only pages up to totalpage are fetched. Past the last page, loading stays
                    // true and the count stops growing, so this branch is not reached again.
                    if (canFetch && page<=totalpage)
                    {System.out.println("in2 ");
                        System.out.println("hit getGallery = "+ page );
                        progress_wheel.setVisibility(View.VISIBLE);
                        getEscortsgallery(Global.URL);
                    }
                    // Set whether or not a request went out. The next trigger waits for
                    // totalItemCount to exceed previousTotal, or after a failure for a scroll.
                    loading=true;
                    canFetch=true;
                }

            }
        });
        return view;
    }
//GEt Classifieds
    public void getEscortsgallery(String Url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest res = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing so the wheel stops even if the JSON below
                            // throws.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("Success")){
                                totalpage=jsonObject.getInt("totalPage");
                                JSONArray jsonArray=jsonObject.getJSONArray("response");
                                // A missing key makes getString throw. The catch then shows the
                                // items already added from this page and the error.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    ClassifiedsModel classifiedsModel=new ClassifiedsModel();
                                    classifiedsModel.setId(jsonObject1.getString("id"));
                                    classifiedsModel.setUser_id(jsonObject1.getString("user_id"));
                                    classifiedsModel.setPostby(jsonObject1.getString("postby"));
                                    classifiedsModel.setCategory(jsonObject1.getString("category"));
                                    classifiedsModel.setCity(jsonObject1.getString("city"));
                                    classifiedsModel.setCountry(jsonObject1.getString("country"));
                                    classifiedsModel.setState(jsonObject1.getString("state"));
                                    classifiedsModel.setExpiredate(jsonObject1.getString("expiredate"));
                                    classifiedsModel.setFlyer(jsonObject1.getString("flyer"));
                                    classifiedsModel.setStatus(jsonObject1.getString("status"));
                                    classifiedsModel.setCreated(jsonObject1.getString("created"));
                                    modelArrayList.add(classifiedsModel);
                                }
                                // Checks the whole accumulated list, so an empty later page leaves
                                // the existing rows and keeps notfound hidden.
                                if(modelArrayList.size() == 0)
                                    notfound.setVisibility(View.VISIBLE);
                                else
                                    notfound.setVisibility(View.GONE);

                                adapter.notifyDataSetChanged();
                            }else if (jsonObject.getString("status").equals("Fail")){
                                // Shown on Fail even when earlier pages are already listed.
                                notfound.setVisibility(View.VISIBLE);
                            } else {
                                // Reached for any status other than Success or Fail.
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            Global.msgDialog(getActivity(), "Error in server");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                // the page did not come: the user's next scroll asks for it again
                page--;
                canFetch=false;
                Global.msgDialog(getActivity(), "Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postData = new HashMap<>();
                postData.put("action","getClassified");
                postData.put("type", type());
                // Volley calls getParams when it builds the body at send time, and again on a
                // retry, so page is read then, not when the request is created.
                postData.put("page",String.valueOf(page));
                return postData;
            }
        };
        // 30 s timeout, one retry, backoff 1.0. The retry waits 30000 + 30000 × 1.0 = 60000 ms, so
        // onErrorResponse can come after about 90 s.
        res.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(res);

    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

    /** Classified type this list shows; Classifieds_Stripper overrides it. */
    protected String type() {
        return "Hostess";
    }

}
