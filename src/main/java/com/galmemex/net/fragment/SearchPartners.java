/*
 * Builds a partner search form and hands its choices to a results screen. Gender and country lists
 * are fetched by POST as soon as the view is created. Picking a country fetches its states, and
 * picking a state fetches its cities, and each new pick clears the lower levels. Every list is
 * kept as a pair: model objects and display names at matching indexes, with a placeholder at index
 * 0, so a spinner position indexes straight into the model list. On Search, checkFields validates
 * the form, reads the ids at the current spinner positions into a Bundle and replaces the screen
 * with Search_list.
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.galmemex.net.Models.ModelHistory;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPartners extends Fragment {

    /**
     * lknfor holds the gender choices the user is looking for; the other three spinners form the
     * country, state and city cascade.
     */
    Spinner lknfor, country, state, city;
    EditText age_from, age_to;
    Button search;
    RequestQueue queue;
    SharedPreferences prefs;
    LinearLayout adv_search;
    /**
     * countrylist and countryname grow together in getcountry, so index n in one matches index n
     * in the other and row n of the country spinner.
     */
    ArrayList<ModelHistory> countrylist = new ArrayList<>();
    ArrayList<String> countryname = new ArrayList<>();
    /**
     * These id strings are set by the selection listeners, but checkFields reads the spinner
     * positions directly rather than these fields.
     */
    String country_string = "";

    ArrayList<ModelHistory> statelist = new ArrayList<>();
    ArrayList<String> statename = new ArrayList<>();
    String state_string = "";

    ArrayList<ModelHistory> genderlist = new ArrayList<>();
    ArrayList<String> gendername = new ArrayList<>();
    String gender_string= "";

    ArrayList<ModelHistory> citylist = new ArrayList<>();
    ArrayList<String> cityname = new ArrayList<>();
    String city_string = "";

    ArrayList<String> arrayList_gender;
    ArrayAdapter<String> arrayAdapter_gender;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_partners, container, false);

        // The toolbar belongs to the host activity, so this needs an attached activity whose
        // layout has R.id.toolbar and R.id.text_toolbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.text_toolbar);

        textView.setText(getResources().getString(R.string.search_string).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The queue is created once per fragment instance; when the view is rebuilt after Back,
        // the same queue is reused until onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        adv_search = (LinearLayout)v.findViewById(R.id.adv_search);

        lknfor = (Spinner) v.findViewById(R.id.lknfor);
        search = (Button) v.findViewById(R.id.search);
        age_from = (EditText) v.findViewById(R.id.age_from);
        age_to = (EditText) v.findViewById(R.id.age_to);
        country = (Spinner) v.findViewById(R.id.country);
        state = (Spinner) v.findViewById(R.id.state);
        city = (Spinner) v.findViewById(R.id.city);
        // The new spinners start empty, so the lists of an earlier view (e.g. before Back) go too.
        countrylist.clear(); countryname.clear();
        statelist.clear(); statename.clear();
        citylist.clear(); cityname.clear();

        // Advanced search opens on the back stack, so Back returns to this form and onCreateView
        // runs again.
        adv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.frame_container, new AdvanceSearch2())
                        .addToBackStack(null).commit();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFields();
            }
        });

        // The gender and country requests run independently and may finish in either order; states
        // and cities are fetched only after a selection.
        getGender(Global.URL);
        getcountry(Global.URL);

        lknfor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Gender" placeholder, which carries no real id, so it
                // leaves gender_string unchanged.
                if (position != 0) {
                    gender_string = genderlist.get(position).getCountryid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new country, or none, makes the old states and cities meaningless, so they are
                // cleared before states are fetched for it.
                statelist.clear(); statename.clear(); state.setAdapter(null);
                citylist.clear(); cityname.clear(); city.setAdapter(null);
                // Position 0 is the "Select Country" placeholder, so it only clears the lower
                // levels. For example, position 3 takes countrylist.get(3), the model built from
                // the third entry of the server's data array, and fetches its states.
                if (position != 0) {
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

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new state, or none, makes the old cities meaningless. statelist can be empty
                // while the spinner still shows the "Select State" row from a failed load, so the
                // size is checked before indexing.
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

        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the state listener, this checks the list size, because the city spinner can
                // show a lone "Select City" row after a failed load while citylist is empty.
                if (position != 0) {
                    if(citylist.size() > 0){
                        city_string = citylist.get(position).getCityid();
                    } else {
                        city_string = "";
                    }
                } else {
                    city_string = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // The queue is released in onDestroy rather than onDestroyView, which matches creating it
        // only once per fragment instance.
        Global.release(queue);
        super.onDestroy();
    }

    /**
     * Validates the form and opens the results screen. Gender is required, ages get defaults and
     * are put in order, and location ids fall back to empty strings.
     */
    public void checkFields() {
        // -1: the genders have not loaded (or failed), so nothing is picked either.
        if (lknfor.getSelectedItemPosition() <= 0) {
            Toast.makeText(getActivity(), "Please select Looking For", Toast.LENGTH_SHORT).show();
            return;
        }

        String str_agefrom = age_from.getText().toString();
        String str_ageto = age_to.getText().toString();

        // An empty age field widens the range: 19 at the low end and 100 at the high end.
        if (str_agefrom.equals("")) {
            str_agefrom = "19";
        }
        if (str_ageto.equals("")) {
            str_ageto = "100";
        }

        // Swap the bounds when entered in reverse order
        if (Integer.valueOf(str_agefrom) > Integer.valueOf(str_ageto)) {
            // For example, from "45" and to "30" become from "30" and to "45".
            String tempp = str_ageto;
            str_ageto = str_agefrom;
            str_agefrom = tempp;
        }

        // No request is made here; the online check only decides whether the results screen opens
        // or a dialog is shown instead.
        if(Global.isOnline(getActivity())) {
            Fragment fragment = new Search_list();
            Bundle bundle = new Bundle();
            bundle.putString("search", "Search");
            // The check above guarantees a position of at least 1, so this is a real gender
            // entry's id, never the placeholder's.
            bundle.putString("lknfor", genderlist.get(lknfor.getSelectedItemPosition()).getGenderid());
            bundle.putString("age_from", str_agefrom);
            bundle.putString("age_to", str_ageto);
            if(countrylist.size() > 0) {
                // A country left on "Select Country" picks the placeholder at index 0, whose id is
                // "", so an unpicked country sends the same value as an unloaded list.
                bundle.putString("country", countrylist.get(country.getSelectedItemPosition()).getCountryid());
            } else {
                bundle.putString("country", "");
            }
            if(statelist.size() > 0) {
                // The size guard matters because a failed state load still puts a "Select State"
                // row in the spinner (position 0) while statelist stays empty.
                bundle.putString("state", statelist.get(state.getSelectedItemPosition()).getStateid());
            } else {
                bundle.putString("state", "");
            }
            if(citylist.size() > 0) {
                bundle.putString("city", citylist.get(city.getSelectedItemPosition()).getCityid());
            } else {
                bundle.putString("city", "");
            }
            fragment.setArguments(bundle);
            // Search_list replaces this fragment in frame_container and goes on the back stack, so
            // Back returns to the filled-in form.
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                    .addToBackStack(null).commit();
        } else {
            Global.showDialog(getActivity());
        }
    }

    /**
     * Fetches the gender options for lknfor. Unlike the location loaders, it does not check a
     * status field, and both a parse failure and an HTTP error show a message dialog.
     */
    public void getGender(String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("countryResponse: ", response);
                    JSONObject mainobject = new JSONObject(response.toString());
                    // Both lists are cleared before they are rebuilt, so a repeated response does
                    // not append duplicates.
                    genderlist.clear();
                    gendername.clear();
                    JSONArray jsonarray = mainobject.getJSONArray("data");
                    for (int i = 0; i < jsonarray.length(); i ++) {
                        ModelHistory contact = new ModelHistory();
                        JSONObject obj = jsonarray.getJSONObject(i);
                        // The placeholder is added only on the first pass, so an empty data array
                        // leaves both lists empty and the spinner with no rows.
                        if (i == 0) {
                            ModelHistory placeholder = new ModelHistory(); placeholder.setGenderid(""); placeholder.setGendername(""); genderlist.add(placeholder); gendername.add("Select Gender");
                        }
                        // The model's gender id holds the server's "id" and is what checkFields
                        // sends as lknfor; the displayed name goes into the parallel list at the
                        // same index.
                        contact.setGenderid(obj.getString("id")); contact.setGendername(obj.getString("name")); genderlist.add(contact); gendername.add(obj.getString("name"));
                    }
                    // The adapter is built over gendername itself, so the spinner rows follow that
                    // list's order, with the placeholder first.
                    ArrayAdapter<String> genderadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, gendername);
                    lknfor.setAdapter(genderadapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Global.msgDialog(getActivity(), "Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                // The endpoint is shared by all four loaders, and the form field action selects
                // which list the server returns.
                data.put("action", "getgender");
                System.out.println("data   " + data);
                return data;
            }
        };
        // The first attempt gets a 30-second timeout. Volley allows one retry, and the 1.0 backoff
        // multiplier grows that retry's timeout to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f
        ));
        queue.add(request);
    }

    /**
     * Fetches all countries. Only a status of "Success" fills the spinner; any other status shows
     * the server's msg in a toast.
     */
    public void getcountry(String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("countryResponse: ", response);
                            JSONObject object = new JSONObject(response.toString());
                            countrylist.clear();
                            countryname.clear();
                            // The lists are already cleared at this point, so a non-success reply
                            // leaves countrylist empty, and checkFields then sends "" as the
                            // country.
                            if (object.getString("status").equals("Success")) {
                                JSONArray jsonarray = object.getJSONArray("data");
                                for (int i = 0; i < jsonarray.length(); i ++) {
                                    ModelHistory contact = new ModelHistory();
                                    JSONObject obj = jsonarray.getJSONObject(i);
                                    if (i == 0) {
                                        ModelHistory placeholder = new ModelHistory(); placeholder.setCountryid(""); placeholder.setCountryname(""); countrylist.add(placeholder); countryname.add("Select Country");
                                    }
                                    // Country ids come from the server's id field, which later
                                    // becomes the country_id sent in getstate.
                                    contact.setCountryid(obj.getString("id")); contact.setCountryname(obj.getString("name")); countrylist.add(contact); countryname.add(obj.getString("name"));
                                }

                                ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, countryname);
                                country.setAdapter(countryadapter);
                            } else {
                                Toast.makeText(getActivity(), "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse errors here, and HTTP errors below, are only printed; the user
                            // sees no message, and the spinner keeps whatever it showed before.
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
                Map<String, String> data = new HashMap<>();
                data.put("action", "country");
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f
        ));
        queue.add(request);
    }

    /**
     * Fetches the states of country cid and fills the state spinner. Its response handling mirrors
     * getcountry, except for the placeholder-only fallback on failure.
     */
    public void getstate(String url, String cid) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("stateResponse: ", response);
                            JSONObject object = new JSONObject(response.toString());
                            // This response may arrive after the user has already switched
                            // countries; whichever reply arrives last fills the spinner.
                            statelist.clear();
                            statename.clear();
                            if (object.getString("status").equals("Success")) {
                                JSONArray jsonarray = object.getJSONArray("data");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    ModelHistory contact = new ModelHistory();
                                    JSONObject obj = jsonarray.getJSONObject(i);
                                    if (i == 0) {
                                        ModelHistory placeholder = new ModelHistory(); placeholder.setStateid(""); placeholder.setStatename(""); statelist.add(placeholder); statename.add("Select State");
                                    }
                                    contact.setStateid(obj.getString("id")); contact.setStatename(obj.getString("name")); statelist.add(contact); statename.add(obj.getString("name"));
                                }

                                ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, statename);
                                state.setAdapter(stateadapter);
                            } else {
                                // On failure, only the display list gets a row, which leaves
                                // statename and statelist out of step. The state listener and
                                // checkFields guard against this with size checks.
                                statename.add("Select State");
                                ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, statename);
                                state.setAdapter(stateadapter);
                                Toast.makeText(getActivity(), "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                Map<String, String> data = new HashMap<>();
                data.put("action", "state");
                // cid is the country model's id from the server's id field, not a spinner
                // position.
                data.put("country_id", cid);
                System.out.println("data   " + data);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f
        ));
        queue.add(request);
    }

    /**
     * Fetches the cities of state sid and fills the city spinner, with the same success and
     * failure handling as getstate.
     */
    public void getcity(String url, String sid) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("cityResponse: ", response);
                            JSONObject object = new JSONObject(response.toString());
                            citylist.clear();
                            cityname.clear();
                            if (object.getString("status").equals("Success")) {
                                JSONArray jsonarray = object.getJSONArray("data");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    ModelHistory contact = new ModelHistory();
                                    JSONObject obj = jsonarray.getJSONObject(i);
                                    if (i == 0) {
                                        // Index 0 of citylist is the placeholder with an empty id,
                                        // so a city left on "Select City" is sent as "".
                                        ModelHistory placeholder = new ModelHistory(); placeholder.setCityid(""); placeholder.setCityname(""); citylist.add(placeholder); cityname.add("Select City");
                                    }
                                    contact.setCityid(obj.getString("id")); contact.setCityname(obj.getString("name")); citylist.add(contact); cityname.add(obj.getString("name"));
                                }

                                ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, cityname);
                                city.setAdapter(cityadapter);
                            } else {
                                // As with states, the fallback row appears only in cityname;
                                // citylist stays empty, which is why the city listener and
                                // checkFields check its size.
                                cityname.add("Select City");
                                ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, cityname);
                                city.setAdapter(cityadapter);
                                Toast.makeText(getActivity(), "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                Map<String, String> data = new HashMap<>();
                data.put("action", "city");
                // sid is the state model's id from the server's id field, sent as the form field
                // state_id.
                data.put("state_id", sid);
                System.out.println("data   " + data);
                return data;
            }
        };
        // These are the same timeout and retry settings as the other loaders: 30 seconds first,
        // then one retry at 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f
        ));
        queue.add(request);
    }
}
