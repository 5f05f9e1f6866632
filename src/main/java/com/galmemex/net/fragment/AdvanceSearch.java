/*
 * Lets the user pick filter options and sends their ids to the search results screen. When the
 * view is created, it POSTs a request for the option groups. Each group and its options are parsed
 * into models with every option unselected, and AdvanceOptionsAdapter shows them. The search
 * button walks those same model objects, joins the ids of the selected options with commas, and
 * opens Search_list with them as arguments. The request queue is created once in getOptions and
 * released in onDestroy.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Adapters.AdvanceOptionsAdapter;
import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceSearch extends Fragment {
    SharedPreferences prefs;
    Button adv_search;
    RequestQueue queue;
    ArrayList<UserModel> userModel;
    AdvanceOptionsAdapter adapter;
    /**
     * Null until the first successful response, and replaced by a new list on each later success.
     * The click handler reads the selected flags from the same objects that were handed to the
     * adapter.
     */
    ArrayList<AdvanceOptionsModel> advanceModel;
    ListView advance_list;
    ProgressWheel progress_wheel;
    /**
     * Reset to empty at the start of every click, so earlier searches leave nothing behind.
     */
    String selectedoptions = "";
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.advance_search, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Toolbar toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView text_toolbar = (TextView) toolbar1.findViewById(R.id.text_toolbar);
        text_toolbar.setText(getResources().getString(R.string.advance_search_string).toUpperCase());

        progress_wheel = (ProgressWheel ) v.findViewById(R.id.progress_wheel);
        advance_list = (ListView) v.findViewById(R.id.advance_list);
        adv_search  = (Button) v.findViewById(R.id.adv_search);
        // Shown before the request starts. Both the response path and the error path hide it
        // again.
        progress_wheel.setVisibility(View.VISIBLE);


        // The fetch starts before the button listener is attached. The result only arrives later
        // through the Volley callbacks, so a tap can come before any options exist.
        getOptions(Global.URL);
        adv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoptions = "";
                // Guards a tap made before the options arrive. In that case an empty string is
                // passed on.
                if (advanceModel != null) {
                    for (int i = 0; i < advanceModel.size(); i++) {
                        for (int j = 0; j < advanceModel.get(i).getOptions().size(); j++) {
                            if (advanceModel.get(i).getOptions().get(j).getSelected() == true) {
                                // Ids are collected in list order, type by type and then option by
                                // option. For example, if the options with ids 3 and 7 are
                                // selected, this builds "3,7," and the trim below leaves "3,7".
                                selectedoptions = selectedoptions + advanceModel.get(i).getOptions().get(j).getId() +",";
                            }
                        }
                    }
                }
                // drop the trailing comma
                if (selectedoptions.length() > 0) {
                    // The length check matters: on an empty string, length minus one is -1, and
                    // substring would throw.
                    selectedoptions = selectedoptions.substring(0, selectedoptions.length() - 1);
                }
                System.out.println("selectedoptions == "+selectedoptions);
                Fragment fragment = new Search_list();
                Bundle bundle = new Bundle();
                bundle.putString("search", "AdvanceSearch");
                bundle.putString("selectedoptions", selectedoptions);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // Added to the back stack, so pressing back returns here. The recreated view runs
                // getOptions again on the existing queue, and the fresh response resets every
                // selection to false.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();

            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Runs only when the fragment itself is destroyed, not when it sits on the back stack.
        // That is why the queue survives trips to the results screen.
        Global.release(queue);
        super.onDestroy();
    }

    /**
     * Builds the screen's request queue on the first call and POSTs action=getAdvanceOption.
     */
    public void getOptions(String url) {
        // Created lazily and then reused, so repeated calls (for example after the view is
        // recreated) share one queue.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());

        StringRequest strreq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The wheel is hidden before parsing, so it still disappears if
                            // parsing throws.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jobj = new JSONObject(response);
                            // "Success" builds the list, and "Fail" shows the server's msg. Any
                            // other status gets a generic dialog. A missing key or malformed JSON
                            // throws into the catch below, which shows the same dialog and keeps
                            // the old list.
                            if(jobj.getString("status").equals("Success")){
                                // Each element holds a "Type" object for the group and an "Option"
                                // array of its choices. Every listed field is required, because
                                // getString throws on a missing key.
                                JSONArray jarr = jobj.getJSONArray("response");
                                // A fresh list is built instead of clearing the old one. The
                                // current adapter's data stays intact until setAdapter swaps in
                                // the new adapter.
                                advanceModel = new ArrayList<>();
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jobjItem = jarr.getJSONObject(i);
                                    JSONObject jobjType = jobjItem.getJSONObject("Type");
                                    JSONArray jarrOption = jobjItem.getJSONArray("Option");
                                    AdvanceOptionsModel advModel = new AdvanceOptionsModel();
                                    advModel.setId(jobjType.getString("id"));
                                    advModel.setName(jobjType.getString("name"));
                                    advModel.setStatus(jobjType.getString("status"));
                                    ArrayList<OptionsModel> optionsModel = new ArrayList<>();
                                    for(int j = 0;j<jarrOption.length();j++){
                                        JSONObject jobjOption = jarrOption.getJSONObject(j);
                                        OptionsModel optMdl = new OptionsModel();
                                        optMdl.setId(jobjOption.getString("id"));
                                        optMdl.setType_id(jobjOption.getString("type_id"));
                                        optMdl.setName(jobjOption.getString("name"));
                                        optMdl.setStatus(jobjOption.getString("status"));
                                        optMdl.setCreated(jobjOption.getString("created"));
                                        // Options always start unselected, so selections do not
                                        // carry over from an earlier load.
                                        optMdl.setSelected(false);
                                        optionsModel.add(optMdl);

                                    }
                                    advModel.setOptions(optionsModel);
                                    advanceModel.add(advModel);
                                }
                                adapter = new AdvanceOptionsAdapter(getActivity(), advanceModel);
                                advance_list.setAdapter(adapter);
                            }else if(jobj.getString("status").equals("Fail")){
                                Global.msgDialog(getActivity(), jobj.getString("msg"));
                            }else{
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
                // Volley reaches this listener on a network failure, a timeout or an HTTP error
                // status, after its retries run out. The message wording differs from the
                // parse-failure dialog above.
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);

                Global.msgDialog(getActivity(),"Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as a form-encoded POST body. The action parameter is the only value the
                // server receives.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getAdvanceOption");


                return params;
            }

        };
        // Each attempt may take up to 30 seconds. The retry count and backoff multiplier use
        // Volley's defaults.
        strreq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Returns immediately. Volley delivers the response or error on the main thread, which is
        // why the listeners can update the views directly.
        queue.add(strreq);
    }

}
