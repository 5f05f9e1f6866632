/*
 * Fetches classifieds of type "Party" from Global.URL one page per POST and appends each page to a
 * single list shown in a ListView; tapping a row opens ClassifiedDetails for that item.
 * onCreateView resets the list and paging state, asks for page 1, and installs a scroll listener
 * that asks for the next page as the user nears the end. The listener and the Volley callbacks
 * share page, totalpage, canFetch and loading. A successful page sets totalpage and grows the
 * list, which frees the trigger. A network failure steps page back and clears canFetch, so the
 * user's next scroll asks for that page again.
 */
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

public class Classifieds_Party extends Fragment {

    ListView invite;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    SharedPreferences prefs;
    ArrayList<ClassifiedsModel> modelArrayList;
    ClassifiedsAdapter adapter;
    TextView notfound;
    /**
     * Next server page to ask for. It starts at 1 and is incremented per page; it steps back when a
     * page fails and starts over at 1 with a new view.
     */
    int page=1;
    /**
     * Page count from the last successful response. While it is 0 (before any success), the
     * trigger never sends a request, because page is already at least 2 when it is compared.
     */
    int totalpage=0;
    /** False from a failed page until the user scrolls, which lets the trigger ask for it again. */
    boolean canFetch=true;

    //listview scrollling
    private int visibleThreshold = 5;
    /**
     * Item count seen when loading was last cleared. Example: page 1 adds 10 rows, so
     * totalItemCount 10 > 0 clears loading and previousTotal becomes 10; the next release needs
     * more than 10 rows.
     */
    private int previousTotal = 0;
    /**
     * Starts true so the trigger waits for the first page. It goes false when totalItemCount rises
     * above previousTotal, or when the user scrolls after a failed page.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.classifieds_party, container,
                false);

        invite=(ListView)view.findViewById(R.id.invite);
        progress_wheel=(ProgressWheel)view.findViewById(R.id.progress_wheel);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notfound=(TextView)view.findViewById(R.id.notfound);

        progress_wheel.setVisibility(View.VISIBLE);
        modelArrayList=new ArrayList<>();
        // a recreated view starts a new list, so paging starts over with it
        page=1; previousTotal=0; loading=true; canFetch=true;
        // The adapter wraps modelArrayList itself, so the response handler only appends to that
        // list and then calls notifyDataSetChanged.
        adapter=new ClassifiedsAdapter(getActivity(),modelArrayList);
        invite.setAdapter(adapter);

        //get Classifieds condent
        getPartygallery(Global.URL);System.out.println("xxxxxxxxxxxxxxxx party xxxxxxxxxxxxxxx");

        invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),ClassifiedDetails.class);
                // getItem returns the tapped row's model, which travels to ClassifiedDetails as
                // the "data" extra.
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
                    // Re-running onScroll with the list's current positions lets a user already at
                    // the bottom retry at once, without the item count changing; the child count
                    // serves as the visible count.
                    onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 items and 6 visible, 20 - 6 <= firstVisibleItem + 5 holds once
                // firstVisibleItem reaches 9, that is, when at most 5 rows remain below the
                // visible ones.
                if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold) ) {
                    // near the end of the list: request the next page
                    page++;
                    // Example: totalpage is 3 and page 3 has arrived. The next trigger makes page
                    // 4, 4 <= 3 fails, and nothing is sent. loading then goes true and the list
                    // never grows, so the trigger stays quiet from then on.
                    if (canFetch && page<=totalpage)
                    {System.out.println("in2 ");
                        System.out.println("hit getGallery = "+ page );
                        progress_wheel.setVisibility(View.VISIBLE);
                        getPartygallery(Global.URL);
                    }
                    // Blocks further triggers until the item count grows past previousTotal or,
                    // after a failure, the user scrolls.
                    loading=true;
                    canFetch=true;
                }

            }
        });
        return view;
    }
//GEt Classifieds
    public void getPartygallery(String Url) {
        // Created on the first call and reused for every later page of this fragment.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest res = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so the wheel also goes away when parsing
                            // throws.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("Success")){
                                // Refreshed on every successful page, so the bound follows
                                // whatever the server reports last.
                                totalpage=jsonObject.getInt("totalPage");
                                JSONArray jsonArray=jsonObject.getJSONArray("response");
                                // getString throws on any missing key. The catch then shows the rows
                                // already added from this page and the error.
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
                                // Checks the whole list, not this page, so an empty later page
                                // leaves the earlier rows on screen.
                                if(modelArrayList.size() == 0)
                                    notfound.setVisibility(View.VISIBLE);
                                else
                                    notfound.setVisibility(View.GONE);

                                // The larger adapter count reaches the next onScroll as
                                // totalItemCount > previousTotal, which clears loading and re-arms
                                // the trigger.
                                adapter.notifyDataSetChanged();
                            }else if (jsonObject.getString("status").equals("Fail")){
                                // A "Fail" changes neither page nor totalpage, and loading stays
                                // true, so the trigger stays blocked. The label shows even over
                                // rows that are already listed.
                                notfound.setVisibility(View.VISIBLE);
                            } else {
                                // Any other status only shows the dialog and leaves all paging
                                // state as it was.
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
                // The type is fixed here, while page holds the value the trigger incremented
                // before queuing this request.
                postData.put("type", "Party");
                postData.put("page",String.valueOf(page));
                return postData;
            }
        };
        // 30 s timeout with one retry. With multiplier 1.0, Volley doubles the timeout to 60 s for
        // that retry, and only if it also fails does onErrorResponse step page back.
        res.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(res);

    }

    @Override
    public void onDestroy() {
        // The queue created in getPartygallery is passed to Global.release before the fragment
        // itself is destroyed.
        Global.release(queue);
        super.onDestroy();
    }

}
