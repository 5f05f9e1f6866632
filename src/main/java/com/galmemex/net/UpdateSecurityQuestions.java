/*
 * Lets the signed-in user review and change three security questions and their answers. onCreate
 * wires the toolbar and the save button, then getSecurityQuestions posts action "question" to
 * Global.URL and fills all three spinners from one list whose index 0 is a placeholder. On success
 * it chains to getSaved, which fills in the stored answers and selects the matching questions. The
 * save button validates the form and calls saveSecurityQuestions, which posts action
 * "updatequestion". All requests go through one Volley queue, which onDestroy passes to
 * Global.release.
 */
package com.galmemex.net;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Models.SecurityModel;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSecurityQuestions extends AppCompatActivity {

    /**
     * The three spinners share one adapter. Position 0 is the "Select Question" placeholder, and
     * position n is the n-th question text from the server.
     */
    Spinner question_1,question_2,question_3;
    /**
     * Single Volley queue for every request here. It is created in onCreate before the first fetch
     * and handed to Global.release in onDestroy.
     */
    RequestQueue queue;
    /**
     * questions_list holds the placeholder plus the question texts. It is rebuilt on every
     * question response, and saveSecurityQuestions maps spinner positions back to texts through
     * it.
     */
    ArrayList<String> id_list,questions_list;
    ArrayList<SecurityModel> modelList;
    Button btn_login;
    SharedPreferences prefs;
    EditText answer_1,answer_2,answer_3;
    /**
     * Trimmed answer texts, captured on each save click. Only the third starts as an empty string;
     * the first two stay null until the first click.
     */
    String answer_1_String,answer_2_String,answer_3_String="";
    String  image_ugd = "", image_col = "";
    /**
     * Spinner positions captured on the same click. Validation requires each to be at least 1 and
     * all three to differ.
     */
    int question1Index,question2Index,question3Index;
    TextView text_terms;
    ProgressWheel progress_wheel;
    ImageView uml_image, ugd_image, col_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_security);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's up arrow only finishes the activity; nothing is saved.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv = toolbar.findViewById(R.id.toolbartext);
        tv.setText("Update Security Questions");

        question_1 = findViewById(R.id.question_1);
        question_2 = findViewById(R.id.question_2);
        question_3 = findViewById(R.id.question_3);
        answer_1 = findViewById(R.id.answer_1);
        answer_2 = findViewById(R.id.answer_2);
        answer_3 = findViewById(R.id.answer_3);
        btn_login = findViewById(R.id.btn_login);
        // The queue and progress_wheel must exist before getSecurityQuestions at the end of
        // onCreate, because that call shows the wheel and adds to the queue.
        if (queue == null) queue = Volley.newRequestQueue(this);
        progress_wheel = findViewById(R.id.progress_wheel);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time, so these fields hold exactly what
                // saveSecurityQuestions will send.
                answer_1_String = answer_1.getText().toString().trim();
                answer_2_String = answer_2.getText().toString().trim();
                answer_3_String = answer_3.getText().toString().trim();
                question1Index = question_1.getSelectedItemPosition();
                question2Index = question_2.getSelectedItemPosition();
                question3Index = question_3.getSelectedItemPosition();
                // Checks run in order, and only the first failure is reported. Example: positions
                // 2, 2 and 3 pass the placeholder check but fail the distinct check, so "Questions
                // Must Not Be Same" is shown and nothing is sent.
                if (question1Index== 0 || question2Index == 0 || question3Index == 0) {
                    Toast.makeText(UpdateSecurityQuestions.this, "Select Questions", Toast.LENGTH_SHORT).show();
                } else if (question1Index== question2Index|| question1Index== question3Index|| question2Index== question3Index) {
                    Toast.makeText(UpdateSecurityQuestions.this, "Questions Must Not Be Same", Toast.LENGTH_SHORT).show();
                } else if (!Global.validatename(answer_1_String)) {
                    Toast.makeText(UpdateSecurityQuestions.this, "Enter First Answer", Toast.LENGTH_SHORT).show();
                } else if (!Global.validatename(answer_2_String)) {
                    Toast.makeText(UpdateSecurityQuestions.this, "Enter Second Answer", Toast.LENGTH_SHORT).show();
                } else if (!Global.validatename(answer_3_String)) {
                    Toast.makeText(UpdateSecurityQuestions.this, "Enter Third Answer", Toast.LENGTH_SHORT).show();
                } else if (!Global.isOnline(UpdateSecurityQuestions.this)) {
                    Toast.makeText(UpdateSecurityQuestions.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    saveSecurityQuestions();
                }
            }
        });
        getSecurityQuestions();
    }

    public void getSecurityQuestions(final String url) {
        // Uses the queue created in onCreate.
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("Success")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        modelList = SecurityModel.fromJson(jsonArray);
                        questions_list = SecurityModel.keylist(jsonArray, "name");
                        questions_list.add(0,"Select Question");
                        ArrayAdapter<String> aa1 = new ArrayAdapter<String>(UpdateSecurityQuestions.this, R.layout.spinner_item, questions_list);
                        aa1.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        question_1.setAdapter(aa1);
                        question_2.setAdapter(aa1);
                        question_3.setAdapter(aa1);
                    } else if (status.equalsIgnoreCase("Fail")) {
                        Global.msgDialog(UpdateSecurityQuestions.this, object.getString("msg"));
                    } else {
                        Global.msgDialog(UpdateSecurityQuestions.this, "Error in server");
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
                Global.msgDialog(UpdateSecurityQuestions.this, "Error from server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "securityquestion");
                return params;
            }
        };

        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        //Adding request to the queue
        queue.add(MyStringRequest);
    }

    /**
     * Fetches the question texts with a JSON POST of action "question" and, on success, fills the
     * three spinners and chains to getSaved. The progress wheel is shown before the request and
     * hidden as soon as any response or error arrives.
     */
    public void getSecurityQuestions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "question");
            Log.e("getSecurityQuestions: ", " data  " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Global.URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_wheel.setVisibility(View.GONE);
                Log.v("login reponse", "" + response);
                // The list is replaced before the status is checked, so a reply that isn't Success
                // leaves questions_list empty while the spinners keep whatever adapter they had.
                questions_list = new ArrayList<>();

                JSONObject reponseobj = null;

                try {
                    reponseobj = new JSONObject(response.toString());

                    // Status must equal "Success" exactly, while "Fail" is matched ignoring case.
                    // A missing status key throws and lands in the catch below, which only prints
                    // the trace.
                    if (reponseobj.getString("status").equals("Success")) {
                        JSONArray jsonArray = reponseobj.getJSONArray("data");
                        // The placeholder goes first, so each spinner position is one past its
                        // data entry. Data ["A","B"] gives ["Select Question","A","B"], and
                        // position 2 means "B".
                        questions_list.add(0,"Select Question");

                        for (int i = 0;i < jsonArray.length();i++){
                            // A failure on one element is printed and that element is skipped, so
                            // the rest of the list still loads.
                            try {
                                questions_list.add(jsonArray.getString(i));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // One adapter serves all three spinners: they show the same items but keep
                        // separate selections.
                        ArrayAdapter<String> aa1 = new ArrayAdapter<String>(UpdateSecurityQuestions.this, R.layout.spinner_item, questions_list);
                        aa1.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        question_1.setAdapter(aa1);
                        question_2.setAdapter(aa1);
                        question_3.setAdapter(aa1);
                        // getSaved runs only after the adapters are set, because getIndex searches
                        // the spinners' items and would find none before that.
                        getSaved();
                    } else if (reponseobj.getString("status").equalsIgnoreCase("Fail")) {
                        Global.msgDialog(UpdateSecurityQuestions.this, reponseobj.getString("msg"));
                    } else {
                        Global.msgDialog(UpdateSecurityQuestions.this, "Error in server");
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
                Global.msgDialog(UpdateSecurityQuestions.this, "Internet connection is slow");
            }
        });

        // This Volley DefaultRetryPolicy allows one retry. The first attempt times out after 30 s,
        // and with a multiplier of 1.0 the retry's timeout grows to 60 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Loads the stored answers and question choices with action "securityquestionsaved" and the
     * user_id from SessionManager, then writes them into the form.
     */
    public void getSaved() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "securityquestionsaved");
            jsonObject.put("user_id", SessionManager.get_user_id(prefs));
            Log.e("getSecurityQuestions: ", " data  " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Global.URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_wheel.setVisibility(View.GONE);
                // the response carries the saved answers, so only its status is logged
                Log.v("login reponse", "" + response.optString("status"));

                JSONObject reponseobj = null;

                try {
                    reponseobj = new JSONObject(response.toString());

                    if (reponseobj.getString("status").equals("Success")) {
                        JSONObject jsonObject = reponseobj.getJSONObject("data");
                        // getString throws when a key is absent, so a missing first or second
                        // answer jumps to the catch and leaves every later field unset. The third
                        // answer and the three question values use optString, which yields an
                        // empty string instead.
                        answer_1.setText(jsonObject.getString("first_question_ans"));
                        answer_2.setText(jsonObject.getString("second_question_ans"));
                        answer_3.setText(jsonObject.optString("third_question_ans"));
                        // getIndex matches the value stored under each *_question_id key against
                        // the spinner's item texts. No match selects position 0, the placeholder.
                        question_1.setSelection(getIndex(question_1,jsonObject.optString("first_question_id")));
                        question_2.setSelection(getIndex(question_2,jsonObject.optString("second_question_id")));
                        question_3.setSelection(getIndex(question_3,jsonObject.optString("third_question_id")));
                    } else if (reponseobj.getString("status").equalsIgnoreCase("Fail")) {
                        Global.msgDialog(UpdateSecurityQuestions.this, reponseobj.getString("msg"));
                    } else {
                        Global.msgDialog(UpdateSecurityQuestions.this, "Error in server");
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
                Global.msgDialog(UpdateSecurityQuestions.this, "Internet connection is slow");
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Sends the chosen question texts, not spinner positions, together with the trimmed answers
     * and user_id under action "updatequestion". It relies on the click handler's checks, which
     * keep each index at 1 or more within the spinner's own list.
     */
    public void saveSecurityQuestions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "updatequestion");
            jsonObject.put("user_id", SessionManager.get_user_id(prefs));
            jsonObject.put("security_Question_1", questions_list.get(question1Index));
            jsonObject.put("security_Answer_1", answer_1_String);
            jsonObject.put("security_Question_2", questions_list.get(question2Index));
            jsonObject.put("security_Answer_2", answer_2_String);
            jsonObject.put("security_Question_3", questions_list.get(question3Index));
            jsonObject.put("security_Answer_3", answer_3_String);
            // the request carries the answers, so only the action is logged
            Log.e("saveSecurityQuestions: ", " action  " + jsonObject.optString("action"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Global.URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_wheel.setVisibility(View.GONE);
                Log.v("login reponse", "" + response);

                JSONObject reponseobj = null;

                try {
                    reponseobj = new JSONObject(response.toString());

                    // On success, the server's msg is shown in a dialog that Back and outside taps
                    // can't dismiss. Its OK button calls onBackPressed to leave the screen.
                    if (reponseobj.getString("status").equals("Success")) {
                        // Any exception while building or showing the dialog is caught and
                        // ignored, which leaves the screen open with no message.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateSecurityQuestions.this);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setMessage(reponseobj.getString("msg"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            builder.show();
                        } catch (Exception e) {

                        }
                    } else if (reponseobj.getString("status").equalsIgnoreCase("Fail")) {
                        Global.msgDialog(UpdateSecurityQuestions.this, reponseobj.getString("msg"));
                    } else {
                        Global.msgDialog(UpdateSecurityQuestions.this, "Error in server");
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
                Global.msgDialog(UpdateSecurityQuestions.this, "Internet connection is slow");
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonObjectRequest);

    }
    /**
     * Linear scan that returns the first position whose item text equals myString, ignoring case,
     * or 0 when none does. Example: for items ["Select Question","Pet name?","City?"], "city?"
     * returns 2.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onDestroy() {
        // The queue is handed to Global.release before the activity is torn down.
        Global.release(queue);
        super.onDestroy();
    }
}
