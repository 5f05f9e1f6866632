/*
 * Shows classified ads as one tab per category fetched from the server. onCreateView finds the
 * pager and the tab strip and posts a "category" request. A "Success" response is parsed into
 * CategoryModel objects, and loaddata then builds a pager adapter that creates a
 * Classifieds_Party_All page per category, passing that category's name and id as arguments. Until
 * that response arrives the pager has no adapter, so no tabs show. The options menu opens the add
 * and search screens on top of this one in the activity's frame container.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.galmemex.net.Models.CategoryModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Classifieds extends Fragment {
    ViewPager pager;
    ClassifiedsPagerAdapter adapter;
     /**
      * Filled in the same order as arrayList, one name per category.
      */
     CharSequence Titles[];
    /**
     * Replaced with the number of parsed categories just before loaddata is called from the
     * response handler.
     */
    int Numboftabs =3;
    RequestQueue queue;
    /**
     * Rebuilt from scratch on every successful response and handed to the adapter, whose page
     * positions index into it.
     */
    ArrayList<CategoryModel> arrayList;
    SmartTabLayout tabs;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.classifieds, container, false);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tb_title = (TextView) toolbar.findViewById(R.id.text_toolbar);
        tb_title.setText(getResources().getString(R.string.classifieds_string).toUpperCase());
        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        tabs = (SmartTabLayout)rootView. findViewById(R.id.tabs);

        getCategories(Global.URL);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.classifieds_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items replace the activity's frame container and go on the back stack, so
        // Back returns to this tab view. The method returns the superclass result for every item.
        switch (item.getItemId()) {
            case R.id.action_add_classifieds:

                // getFragmentManager works at the activity level, unlike the child manager that
                // owns the pager pages.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, new AddClassifieds()).addToBackStack(null).commit();
                break;
            case R.id.action_search_classifieds:
                getFragmentManager().beginTransaction().replace(R.id.frame_container, new Search_Classifieds()).addToBackStack(null).commit();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts action=category and turns a "Success" response into tabs through loaddata. For a
     * "Fail" status, and for a parse error caught below, no message is shown and the pager stays
     * empty. Any other status shows "Error in server", and a transport error shows "Error from
     * server".
     */
    public void getCategories(String url){

        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    System.out.println(response);
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("status").equals("Success")){
                        JSONArray jsonArray=jobj.getJSONArray("data");

                        // For example, a "data" array of 5 entries gives 5 tabs.
                        Numboftabs=jsonArray.length();
                        arrayList= new ArrayList<>();
                        List<CharSequence> list = new ArrayList<CharSequence>() ;
                        for (int i=0;i<jsonArray.length();i++) {

                            JSONObject data_obj=jsonArray.getJSONObject(i);

                            CategoryModel categoryModel=new CategoryModel();
                            // Each entry needs both "id" and "name"; a missing key throws a
                            // JSONException, so no tabs are built.
                            categoryModel.setId(data_obj.getString("id"));
                            categoryModel.setName(data_obj.getString("name"));
                            arrayList.add(categoryModel);
                            list.add(data_obj.getString("name"));

                        }

                        Titles = list.toArray(new CharSequence[list.size()]);

                        loaddata(arrayList);
                    }

                    else if(jobj.getString("status").equals("Fail")) {
                        // a "Fail" status shows nothing
                    }
                    else{
                        Global.msgDialog(getActivity(),"Error in server");
                    }

                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Global.msgDialog(getActivity(),"Error from server");
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                // The category request sends only this action parameter.
                params.put("action", "category");


                return params;
            }
        };

        // Waits up to 30000 ms per attempt, using Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);

    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }

    /**
     * Pages are nested inside this fragment, so they go through the child fragment manager. The
     * adapter is set on the pager before the tab strip is attached, because the strip builds its
     * tabs from the pager's current adapter.
     */
    public void loaddata(ArrayList<CategoryModel> arrayList){

        adapter = new ClassifiedsPagerAdapter(getChildFragmentManager(), arrayList, Numboftabs);
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);
    }

    /**
     * Turns each category into a page and a tab title. getCount must not exceed the list size,
     * otherwise get(position) throws IndexOutOfBoundsException.
     */
    public class ClassifiedsPagerAdapter extends FragmentStatePagerAdapter {

       ArrayList<CategoryModel> Titles;
        int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

        // Build a Constructor and assign the passed Values to appropriate values in the class
        ClassifiedsPagerAdapter(FragmentManager fm, ArrayList<CategoryModel> mTitles, int mNumbOfTabs) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;

        }

        //This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {


                // A new page fragment is built on each call, and its category comes only from the
                // arguments bundle, so a page recreated by the state adapter gets the same
                // category again.
                Fragment fragment = new Classifieds_Party_All();
                Bundle args = new Bundle();
                args.putString("Title", Titles.get(position).getName());
                args.putString("category_id", Titles.get(position).getId());
                fragment.setArguments(args);
                return fragment;

            }

        // This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles.get(position).getName();
        }

        // This method return the Number of tabs for the tabs Strip
        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no saved page state, so pages are built again through
            // getItem.
            return null;
        }
    }
}
