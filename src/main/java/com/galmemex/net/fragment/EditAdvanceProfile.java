/*
 * Shows the server's advanced profile option groups with the user's current choices ticked, and
 * sends the new choices back. onCreateView reads the preselected ids from the fragment arguments
 * and starts getOptions. Its reply builds advanceModel: one AdvanceOptionsModel per group, each
 * holding OptionsModel entries marked selected when their id is in profile_options. The submit
 * button later walks that same list to build the comma-joined id string that
 * updateProfileAdavanceOption posts. Both requests share one Volley queue, created on first use
 * and handed to Global.release in onDestroy, and a successful update moves on to the Dashboard
 * fragment.
 */
package com.galmemex.net.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Adapters.EditAdvanceProfileAdapter;
import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs arguments holding a "profile_options" string list, and a host activity whose layout has
 * the toolbar and frame_container views used below.
 */
public class EditAdvanceProfile extends Fragment {

    SharedPreferences prefs;
    RequestQueue queue;
    ProgressWheel progress_wheel;
    ListView advance_list, optionslistView;
    /**
     * Null until the first successful options reply, which the submit handler relies on to ignore
     * early taps; the adapter is given this same list object, and the submit loop reads each
     * option's selected flag from it.
     */
    ArrayList<AdvanceOptionsModel> advanceModel;
    EditAdvanceProfileAdapter adapter;
    /**
     * Ids of the options already chosen for this profile, compared as strings with each option id
     * the server returns.
     */
    ArrayList<String> profile_options;
    /**
     * Comma-joined ids of the ticked options, rebuilt on every submit and read by the update
     * request's getParams.
     */
    String selectedoptions = "";
    Button adv_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advance_edit, container, false);

        // The title lives in the activity's toolbar, not in this fragment's layout, so it is
        // looked up through getActivity().
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.text_toolbar);
        toolbar_title.setText((getResources().getString(R.string.advance_edit_options)).toUpperCase());

        // Holds the stored user id that the update request sends as userId, so it must be set
        // before any submit.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        progress_wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        advance_list = (ListView) view.findViewById(R.id.advance_list);
        adv_submit = (Button) view.findViewById(R.id.adv_submit);

        // getArguments() must carry this key; the list is scanned once for every option in the
        // options reply.
        profile_options = getArguments().getStringArrayList("profile_options");
        System.out.println("profile_options == " +profile_options);

        progress_wheel.setVisibility(View.VISIBLE);
        // The wheel shown just above is hidden by whichever listener of this request runs.
        getOptions(Global.URL);

        adv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to submit until the options have loaded.
                if (advanceModel == null) return;
                // Reset first so a second tap does not append to the previous submission's ids.
                selectedoptions = "";
                // Example: options 4 (ticked), 5 and 9 (ticked) give "4,9," here and "4,9" after
                // the trim; with nothing ticked the string stays empty and the update posts an
                // empty optionId.
                for(int i=0; i<advanceModel.size(); i++){
                    for(int j=0; j<advanceModel.get(i).getOptions().size(); j++){
                        if (advanceModel.get(i).getOptions().get(j).getSelected()){
                            selectedoptions += advanceModel.get(i).getOptions().get(j).getId()+",";
                        }
                    }
                }
                // drop the trailing comma
                if (selectedoptions.length() > 0) {
                    selectedoptions = selectedoptions.substring(0, selectedoptions.length() - 1);
                }
                System.out.println("selectedoptions == " +selectedoptions);

                // The wheel stays up until the update's reply or error hides it; the button stays
                // active, so each further tap posts again.
                progress_wheel.setVisibility(View.VISIBLE);
                updateProfileAdavanceOption(Global.URL);
            }
        });

        return view;
    }

    /**
     * Posts action getAdvanceOption. On a Success status it replaces advanceModel and the list
     * adapter with the parsed groups, on Fail it shows the server's msg, and on any other status
     * it shows a generic dialog.
     */
    public void getOptions(final String url) {
        // One queue serves the screen; it is stopped at destroy.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A missing key or a non-JSON body throws into the catch, which only
                        // prints the trace; the wheel is already hidden by then and no dialog is
                        // shown.
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject main = new JSONObject(response);
                            if (main.getString("status").equals("Success")) {
                                JSONArray arrResponse = main.getJSONArray("response");
                                // A fresh list for each reply, so groups from a repeated load are
                                // not appended to old ones.
                                advanceModel = new ArrayList<>();
                                for (int i = 0; i < arrResponse.length(); i++) {
                                    JSONObject objAdvance = arrResponse.getJSONObject(i);
                                    JSONObject Type = objAdvance.getJSONObject("Type");
                                    JSONArray Option = objAdvance.getJSONArray("Option");

                                    AdvanceOptionsModel model = new AdvanceOptionsModel();

                                    model.setId(Type.getString("id"));
                                    model.setName(Type.getString("name"));
                                    model.setStatus(Type.getString("status"));
                                    model.setSelect_type(Type.getString("select_type"));

                                    ArrayList<OptionsModel> optionsModels = new ArrayList<>();

                                    for (int j = 0; j < Option.length(); j++) {
                                        JSONObject objOption = Option.getJSONObject(j);
                                        OptionsModel optionsModel = new OptionsModel();
                                        optionsModel.setId(objOption.getString("id"));
                                        optionsModel.setType_id(objOption.getString("type_id"));
                                        optionsModel.setName(objOption.getString("name"));
                                        optionsModel.setStatus(objOption.getString("status"));
                                        optionsModel.setCreated(objOption.getString("created"));
                                        // Every option starts unticked and is ticked only if its
                                        // id equals one of profile_options; break stops at the
                                        // first match. Example: profile_options ["3","7"] ticks
                                        // option "7" and leaves "5" unticked.
                                        optionsModel.setSelected(false);

                                        for (int k = 0; k < profile_options.size(); k++) {
                                            if (objOption.getString("id").equals(profile_options.get(k))) {
                                                optionsModel.setSelected(true);
                                                break;
                                            }
                                        }
                                        optionsModels.add(optionsModel);
                                    }
                                    model.setOptions(optionsModels);

                                    advanceModel.add(model);
                                }
                                adapter = new EditAdvanceProfileAdapter(getActivity(), advanceModel);
                                advance_list.setAdapter(adapter);
                            } else if (main.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), main.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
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
            // Volley calls getParams when it encodes the POST body, so this form carries only
            // action=getAdvanceOption.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getAdvanceOption");

                return params;
            }
        };
        // 30 s timeout with one retry; a multiplier of 1.0 grows the timeout by its own value, so
        // the retry waits 60 s and a dead server is reported after about 90 s in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        queue.add(stringRequest);
    }

    /**
     * Posts the ticked ids for the stored user. Success shows a dialog that cannot be cancelled,
     * Fail shows the server's msg, and any other status shows a generic dialog.
     */
    public void updateProfileAdavanceOption(final String url) {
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
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle(getActivity().getResources().getString(R.string.app_name));
                                alertDialog.setMessage("Profile Updated Successfully");
                                // With cancelling off, OK is the only way out of the dialog, and
                                // it always moves on to Dashboard.
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // This replace is not added to the back stack, so
                                                // Back does not return to the edit screen.
                                                getFragmentManager().beginTransaction().replace(R.id.frame_container, new Dashboard()).commit();
                                            }
                                        });
                                alertDialog.show();
                            } else if (main.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), main.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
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
                params.put("action", "updateProfileAdvanceOption");
                params.put("userId", SessionManager.get_user_id(prefs));
                // selectedoptions is read here, when the body is encoded, so it holds the value
                // built by the last submit tap.
                params.put("optionId", selectedoptions);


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
        // The queue that both request methods create lazily is handed to Global.release before the
        // fragment is destroyed.
        Global.release(queue);
        super.onDestroy();
    }
}
