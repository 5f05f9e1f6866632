/*
 * Builds an advanced-search screen: a list of server-supplied option groups plus a country, state
 * and city chain of spinners, each filled by a POST to Global.URL, and a button that passes the
 * chosen ids on to a Search_list fragment. getOptions creates the Volley queue that getcountry,
 * getstate and getcity reuse, so it must run first. Choosing a country clears the states and
 * cities and requests new states, and choosing a state does the same for cities. Each location
 * level keeps a model list and a name list in step, with a placeholder at index 0, so a spinner
 * position indexes the model list directly.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.galmemex.net.Adapters.AdvanceOptionsAdapter2;
import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.ModelHistory;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceSearch2 extends Fragment {
    SharedPreferences prefs;
    ProgressWheel progress_wheel;
    /**
     * Comma-joined ids of every checked option, rebuilt from scratch on each search click.
     */
    String selectedoptions = "";
    /**
     * Stays null until getOptions gets a successful response, which is why the click handler
     * checks it.
     */
    ArrayList<AdvanceOptionsModel> advanceModel;
    AdvanceOptionsAdapter2 adapter;
    ListView advance_list;
    ArrayList<UserModel> userModel;
    /**
     * Created by getOptions and reused by the three location requests; released in onDestroy.
     */
    RequestQueue queue;
    Button adv_search;
    private Spinner country, state, city;
    /**
     * countrylist and countryname grow together, so index i in one matches index i in the other
     * and the spinner position; index 0 is the placeholder with an empty id.
     */
    private ArrayList<ModelHistory> countrylist = new ArrayList<ModelHistory>();
    private ArrayList<String> countryname = new ArrayList<String>();
    /**
     * The selection listeners keep country_string, state_string and city_string current, but the
     * search click reads ids straight from the lists.
     */
    private String country_string = "";
    /**
     * Same pairing as the country lists, filled by getstate and emptied whenever the country
     * changes.
     */
    private ArrayList<ModelHistory> statelist = new ArrayList<ModelHistory>();
    private ArrayList<String> statename = new ArrayList<String>();
    private String state_string = "";
    /**
     * Same pairing again, filled by getcity and emptied whenever the country or state changes.
     */
    private ArrayList<ModelHistory> citylist = new ArrayList<ModelHistory>();
    private ArrayList<String> cityname = new ArrayList<String>();
    private String city_string = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advance_search2, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The title lives in the host activity's toolbar, so that activity must contain
        // R.id.toolbar with an R.id.text_toolbar inside it.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.text_toolbar);
        toolbar_title.setText(getResources().getString(R.string.advance_search_string).toUpperCase());

        progress_wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        advance_list = (ListView) view.findViewById(R.id.advance_list);
        adv_search = (Button) view.findViewById(R.id.adv_search);
        country = (Spinner) view.findViewById(R.id.country);
        state = (Spinner) view.findViewById(R.id.state);
        city = (Spinner) view.findViewById(R.id.city);
        // The new spinners start empty, so the lists of an earlier view (e.g. before Back) go too.
        countrylist.clear(); countryname.clear();
        statelist.clear(); statename.clear();
        citylist.clear(); cityname.clear();
        // Stays visible until the getOptions request either succeeds or fails.
        progress_wheel.setVisibility(View.VISIBLE);
        // Must come before getcountry, because this call is where the shared queue gets created.
        getOptions(Global.URL);


        adv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoptions = "";
                // options may not have been loaded from the server yet
                if (advanceModel != null) {
                    // Walks every group and every option in it, appending each checked option's id
                    // followed by a comma.
                    for (int i = 0; i < advanceModel.size(); i++) {
                        for (int j = 0; j < advanceModel.get(i).getOptions().size(); j++) {

                            // The "Select" placeholder starts unselected, so it adds nothing
                            // unless something marks it selected.
                            if (advanceModel.get(i).getOptions().get(j).getSelected()) {
                                selectedoptions = selectedoptions + advanceModel.get(i).getOptions().get(j).getId() + ",";
                            }

                        }
                    }
                }

                // drop the trailing comma
                if (selectedoptions.length() > 0) {
                    // For example, checked ids 3 and 7 give "3,7," which becomes "3,7"; with
                    // nothing checked the string stays "".
                    selectedoptions = selectedoptions.substring(0, selectedoptions.length() - 1);
                }
                System.out.println("selectedoptions == " + selectedoptions);

                // The "search" key tells the results fragment which kind of search made the
                // bundle.
                Fragment frag = new Search_list();
                Bundle bundle = new Bundle();
                bundle.putString("search", "AdvanceSearch");
                bundle.putString("selectedoptions", selectedoptions);

                // The spinner position indexes countrylist directly, so leaving the spinner on
                // position 0 sends the placeholder's empty id, the same value as the empty-list
                // branch.
                if (countrylist.size() > 0) {
                    bundle.putString("country", countrylist.get(country.getSelectedItemPosition()).getCountryid());
                } else {
                    bundle.putString("country", "");
                }
                // After a failed state lookup the spinner shows only "Select State" while
                // statelist is empty, so this check sends "" instead of indexing an empty list.
                if (statelist.size() > 0) {
                    bundle.putString("state", statelist.get(state.getSelectedItemPosition()).getStateid());
                } else {
                    bundle.putString("state", "");
                }
                if (citylist.size() > 0 ) {
                    bundle.putString("city", citylist.get(city.getSelectedItemPosition()).getCityid());
                } else {
                    bundle.putString("city", "");
                }

                frag.setArguments(bundle);
                // Replaces this fragment and adds the change to the back stack, so Back recreates
                // this view, and onCreateView then empties the lists again.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, frag).addToBackStack(null).commit();
            }
        });

        country.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new country, or none, makes the old states and cities meaningless, so they are
                // cleared first. Position 0 is the placeholder. Ignoring it also skips the selection
                // event fired when a new adapter is set, so no state request goes out for "Select
                // Country".
                statelist.clear(); statename.clear(); state.setAdapter(null);
                citylist.clear(); cityname.clear(); city.setAdapter(null);
                if (position != 0) {
                    // Only real entries reach this point; the placeholder would have given an
                    // empty id.
                    country_string = countrylist.get(position).getCountryid();
                    state_string = "";
                    city_string = "";
                    getstate(Global.URL, countrylist.get(position).getCountryid());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        state.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new state, or none, makes the old cities meaningless. The size check covers the
                // failure case, where the spinner has a placeholder but statelist is empty.
                citylist.clear(); cityname.clear(); city.setAdapter(null);
                if (position != 0 && statelist.size() > 0) {
                    state_string = statelist.get(position).getStateid();
                    city_string = "";
                    getcity(Global.URL, statelist.get(position).getStateid());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        city.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select City" placeholder, so it clears the chosen city.
                if (position == 0) {
                    city_string = "";
                } else {
                    // Guards the failure case where the spinner holds only the placeholder and
                    // citylist is empty.
                    if (citylist.size() > 0) {
                        city_string = citylist.get(position).getCityid();
                    } else {
                        city_string = "";
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Uses the queue that getOptions has just created.
        getcountry(Global.URL);

        return view;
    }

    @Override
    public void onDestroy() {
        // Hands the queue created in getOptions to Global.release when the fragment is destroyed.
        Global.release(queue);
        super.onDestroy();
    }

    /**
     * Loads the option groups for the list and hides the progress wheel on success or error. The
     * first call also creates the queue that the location requests reuse.
     */
    public void getOptions(String url) {
        // Creates the queue only once, so a later call reuses the existing queue.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The wheel is hidden before parsing, so it also goes away when the
                            // response turns out to be unparseable.
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject json = new JSONObject(response);
                            // Only "Success" builds the list; "Fail" shows the server's msg, and
                            // any other status shows a generic error.
                            if (json.getString("status").equals("Success")) {
                                JSONArray jarray = json.getJSONArray("response");
                                // A new list replaces any earlier one, so the selections from an
                                // earlier load are dropped.
                                advanceModel = new ArrayList<AdvanceOptionsModel>();
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jobject = jarray.getJSONObject(i);
                                    JSONObject typeObj = jobject.getJSONObject("Type");
                                    JSONArray optionsObj = jobject.getJSONArray("Option");
                                    AdvanceOptionsModel advModel = new AdvanceOptionsModel();
                                    advModel.setId(typeObj.getString("id"));
                                    advModel.setName(typeObj.getString("name"));
                                    advModel.setStatus(typeObj.getString("status"));

                                    ArrayList<OptionsModel> option = new ArrayList<OptionsModel>();
                                    for (int j = 0; j < optionsObj.length(); j++) {
                                        JSONObject jobj = optionsObj.getJSONObject(j);
                                        // leading "Select" placeholder entry
                                        if (j == 0) {
                                            OptionsModel optionModel = new OptionsModel();
                                            optionModel.setId("");
                                            optionModel.setType_id("");
                                            optionModel.setName("Select");
                                            optionModel.setStatus("");
                                            optionModel.setCreated("");
                                            optionModel.setSelected(false);
                                            option.add(optionModel);
                                        }
                                        OptionsModel optionModel = new OptionsModel();
                                        optionModel.setId(jobj.getString("id"));
                                        optionModel.setType_id(jobj.getString("type_id"));
                                        optionModel.setName(jobj.getString("name"));
                                        optionModel.setStatus(jobj.getString("status"));
                                        optionModel.setCreated(jobj.getString("created"));
                                        optionModel.setSelected(false);
                                        option.add(optionModel);
                                    }
                                    advModel.setOptions(option);
                                    advanceModel.add(advModel);
                                }
                                // The adapter shows advanceModel itself, and the click handler
                                // reads the selected flags from the same list.
                                adapter = new AdvanceOptionsAdapter2(getActivity(), advanceModel);
                                advance_list.setAdapter(adapter);
                            } else if (json.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), json.getString("msg"));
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
                // A network or HTTP failure also hides the wheel, so it never stays spinning.
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(getActivity(), "Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                // The action parameter tells the shared endpoint which data to return; the
                // location requests send "country", "state" and "city".
                data.put("action", "getAdvanceOption");
                return data;
            }
        };
        // Waits 30 seconds at first and allows at most one retry, with a backoff multiplier of
        // 1.0; the three location requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Fills the country spinner. It has to run after getOptions, which creates the queue this
     * method adds to.
     */
    public void getcountry(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("countryResponse: ", response);
                            JSONObject json = new JSONObject(response.toString());
                            // Both lists are emptied before the status check, so after a failure
                            // they stay empty while the spinner keeps its old adapter.
                            countrylist.clear();
                            countryname.clear();
                            if (json.getString("status").equals("Success")) {
                                JSONArray jarray = json.getJSONArray("data");
                                for (int i = 0; i < jarray.length(); i++) {
                                    ModelHistory cmodel = new ModelHistory();
                                    JSONObject jobject = jarray.getJSONObject(i);
                                    // Adds the placeholder only once and only when data has at
                                    // least one country, keeping the list indexes equal to the
                                    // spinner positions. For example, two countries give a model
                                    // list of size 3 with the placeholder at 0.
                                    if (i == 0) {
                                        ModelHistory cmodel1 = new ModelHistory();
                                        cmodel1.setCountryid("");
                                        cmodel1.setCountryname("");
                                        countrylist.add(cmodel1);
                                        countryname.add("Select Country");
                                    }
                                    cmodel.setCountryid(jobject.getString("id"));
                                    cmodel.setCountryname(jobject.getString("name"));
                                    countrylist.add(cmodel);
                                    countryname.add(jobject.getString("name"));
                                }
                                // The adapter wraps countryname, so a new adapter is built after
                                // each load. Setting it fires a selection at position 0, which the
                                // country listener ignores.
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_spinner_item, countryname);
                                country.setAdapter(adapter);
                            } else {
                                // A non-success status only shows the server's msg; the spinner is
                                // left as it was.
                                Toast.makeText(getActivity(), "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so the user sees no message and the spinner
                // keeps its earlier contents.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("action", "country");
                System.out.println("data   " + data);
                return data;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Called by the country listener with the chosen id. The response replaces the state lists
     * that the listener has already cleared.
     */
    public void getstate(String url, final String country_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("stateResponse: ", response);
                            JSONObject json = new JSONObject(response.toString());
                            // Cleared again here because a response to an earlier country choice
                            // may already have filled the lists.
                            statelist.clear();
                            statename.clear();
                            if (json.getString("status").equals("Success")) {
                                JSONArray jarray = json.getJSONArray("data");
                                for (int i = 0; i < jarray.length(); i++) {
                                    ModelHistory smodel = new ModelHistory();
                                    JSONObject jobject = jarray.getJSONObject(i);
                                    // Same placeholder rule as the countries, so state spinner
                                    // positions match statelist indexes.
                                    if (i == 0) {
                                        ModelHistory smodel1 = new ModelHistory();
                                        smodel1.setStateid("");
                                        smodel1.setStatename("");
                                        statelist.add(smodel1);
                                        statename.add("Select State");
                                    }
                                    smodel.setStateid(jobject.getString("id"));
                                    smodel.setStatename(jobject.getString("name"));
                                    statelist.add(smodel);
                                    statename.add(jobject.getString("name"));
                                }
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_spinner_item, statename);
                                state.setAdapter(adapter);
                            } else {
                                // On failure the spinner gets only the "Select State" name while
                                // statelist stays empty. This is the mismatch that the state
                                // listener and the search click guard against with their size
                                // checks.
                                statename.add("Select State");
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_spinner_item, statename);
                                state.setAdapter(adapter);
                                Toast.makeText(getActivity(), "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("action", "state");
                // country_id is final so this anonymous request can read it when the parameters
                // are built.
                data.put("country_id", country_id);
                System.out.println("data   " + data);
                return data;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Called by the state listener with the chosen state id. It fills the city lists the same way
     * getstate fills the states.
     */
    public void getcity(String url, final String state_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("cityResponse: ", response);
                            JSONObject json = new JSONObject(response.toString());
                            // Emptied before the status check, just like the state and country
                            // lists.
                            citylist.clear();
                            cityname.clear();
                            if (json.getString("status").equals("Success")) {
                                JSONArray jarray = json.getJSONArray("data");
                                for (int i = 0; i < jarray.length(); i++) {
                                    ModelHistory citymodel = new ModelHistory();
                                    JSONObject jobject = jarray.getJSONObject(i);
                                    // The placeholder goes first, so two cities give citylist
                                    // entries "", city1 and city2 at positions 0 to 2.
                                    if (i == 0) {
                                        ModelHistory citymodel1 = new ModelHistory();
                                        citymodel1.setCityid("");
                                        citymodel1.setCityname("");
                                        citylist.add(citymodel1);
                                        cityname.add("Select City");
                                    }
                                    citymodel.setCityid(jobject.getString("id"));
                                    citymodel.setCityname(jobject.getString("name"));
                                    citylist.add(citymodel);
                                    cityname.add(jobject.getString("name"));
                                }
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_spinner_item, cityname);
                                city.setAdapter(adapter);

                            } else {
                                // Failure leaves citylist empty but shows a lone "Select City",
                                // which the city listener and the search click handle with their
                                // size checks.
                                cityname.add("Select City");
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_spinner_item, cityname);
                                city.setAdapter(adapter);
                                Toast.makeText(getActivity(), "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("action", "city");
                // The state id is sent under "state_id", just as getstate sends the country under
                // "country_id".
                data.put("state_id", state_id);
                System.out.println("data   " + data);
                return data;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }
}
