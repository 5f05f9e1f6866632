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
import com.galmemex.net.ClassifiedDetails;
import com.galmemex.net.Models.ClassifiedsModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged classifieds list filtered by the category_id, user_id, country_id, state_id and city_id
 * passed in the fragment arguments. It reuses the party layout and details screen.
 */
public class Classifieds_Party_All extends Fragment {

    ListView invite;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    SharedPreferences prefs;
    ArrayList<ClassifiedsModel> modelArrayList;
    ClassifiedsAdapter adapter;
    TextView notfound;
    /**
     * Next page to request. It starts at 1 and increases as pages are appended; it steps back when a
     * page fails and starts over at 1 with a new view.
     */
    int page=1;
    /**
     * 0 until the first Success response, so the scroll trigger cannot fetch page 2 before then.
     */
    int totalpage=0;
    /** False from a failed page until the user scrolls, which lets the trigger ask for it again. */
    boolean canFetch=true;

    //listview scrollling
    private int visibleThreshold = 5;
    private int previousTotal = 0;
    /**
     * True while a page is awaited. It is cleared when totalItemCount exceeds previousTotal, or when
     * the user scrolls after a failed page.
     */
    private boolean loading = true;
    String category_id,Title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the same layout as the party list, so it needs the same view ids.
        View view = inflater.inflate(R.layout.classifieds_party, container,
                false);

        invite=(ListView)view.findViewById(R.id.invite);
        progress_wheel=(ProgressWheel)view.findViewById(R.id.progress_wheel);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notfound=(TextView)view.findViewById(R.id.notfound);

        //get all data from the fragment arguments
        Bundle extra=getArguments();
        // Without arguments, Title and category_id stay null.
        if(extra!=null){
            Title = extra.getString("Title");
            category_id= extra.getString("category_id");
        }

        progress_wheel.setVisibility(View.VISIBLE);
        modelArrayList=new ArrayList<>();
        // a recreated view starts a new list, so paging starts over with it
        page=1; previousTotal=0; loading=true; canFetch=true;
        adapter=new ClassifiedsAdapter(getActivity(),modelArrayList);
        // The adapter wraps modelArrayList itself, so appending and then notifyDataSetChanged
        // shows new rows.
        invite.setAdapter(adapter);

        //get Classifieds condent
        getPartygallery(Global.URL);System.out.println("xxxxxxxxxxxxxxxx party xxxxxxxxxxxxxxx");

        invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),ClassifiedDetails.class);
                // The cast and putExtra require ClassifiedsModel to be Parcelable or Serializable.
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
                if (loading) {
                    // With an empty list, 0 > 0 fails and loading stays true, so nothing more is
                    // requested.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Fires within visibleThreshold rows of the end. Example: 20 items, 8 visible and
                // first visible 7 give 12 <= 12.
                if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold) ) {
                    // near the end of the list: request the next page
                    page++;
                    // Pages beyond totalpage are never fetched. The count then stops growing,
                    // loading stays true, and scrolling stops triggering.
                    if (canFetch && page<=totalpage)
                    {System.out.println("in2 ");
                        System.out.println("hit getGallery = "+ page );
                        progress_wheel.setVisibility(View.VISIBLE);
                        getPartygallery(Global.URL);
                    }
                    // The next trigger waits for the item count to grow past previousTotal, or
                    // after a failure for a scroll.
                    loading=true;
                    canFetch=true;
                }

            }
        });
        return view;
    }
//GEt Classifieds
    public void getPartygallery(String Url) {
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest res = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so the wheel stops even when the JSON below
                            // throws.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("Success")){
                                totalpage=jsonObject.getInt("totalPage");
                                JSONArray jsonArray=jsonObject.getJSONArray("response");
                                // A missing key throws from getString. The catch then shows the items
                                // added earlier in this loop and the error.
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
                                // Checks the accumulated list, so an empty later page leaves
                                // notfound hidden.
                                if(modelArrayList.size() == 0)
                                    notfound.setVisibility(View.VISIBLE);
                                else
                                    notfound.setVisibility(View.GONE);

                                adapter.notifyDataSetChanged();
                            }else if (jsonObject.getString("status").equals("Fail")){
                                // Shown on Fail even when rows from earlier pages exist.
                                notfound.setVisibility(View.VISIBLE);
                            } else {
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
                // Filters by the arguments instead of a fixed type, so every page sends the same
                // filters: category_id (Classifieds tabs), user_id (My Classifieds), country_id,
                // state_id, city_id (Search_Classifieds). Absent ones are not sent.
                for (String key : new String[]{"category_id", "user_id", "country_id", "state_id", "city_id"}) {
                    if (getArguments() != null && getArguments().getString(key) != null) {
                        postData.put(key, getArguments().getString(key));
                    }
                }
                // getParams runs when Volley builds the body at send time and on a retry, so page
                // is read then.
                postData.put("page",String.valueOf(page));
                return postData;
            }
        };
        // 30000 ms timeout, one retry, backoff 1.0. The retry timeout is 30000 + 30000 × 1.0 =
        // 60000 ms, about 90 s before onErrorResponse.
        res.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(res);

    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

}
