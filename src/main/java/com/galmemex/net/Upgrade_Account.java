/*
 * Lists subscription packages fetched from the server and lets the user pick one. onCreate builds
 * the toolbar and list, then getPackages posts a request whose JSON reply fills the list the
 * adapter shares. Each row's button either opens PaymentStriptSelectPackage with the plan's
 * prices, or, for a plan with no price, calls submitPlan, which saves the returned package details
 * into SharedPreferences through SessionManager and opens PaymentSuccess. upgradePackage sends a
 * package change with a transaction id and stores the same details. All requests share one lazily
 * created Volley queue that onDestroy hands to Global.release.
 */
package com.galmemex.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.Models.PackageModel;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Upgrade_Account extends AppCompatActivity {
    ListView listvw;
    ArrayList<PackageModel> modelArrayList;
    UpgradeAccountAdapter adapter;
    SharedPreferences prefs;
    RequestQueue queue;
    ProgressWheel progress_wheel;
    private BitPayAndroid bitpay;
    private Invoice bitpayInvoice;
    /**
     * Both amounts are parsed from the last clicked row's strings; a plan counts as paid when
     * either is above zero.
     */
    private double total = 0,monthlyamount=0;
    private ProgressDialog progress;
    /**
     * Plan id of the last clicked row; it goes into the payment screen's "planId" extra.
     */
    String id = "";
    private static final int PAYMENT_RESULT = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_account_activity);
        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textview = ((TextView) toolbar.findViewById(R.id.toolbartext));
        textview.setText(getResources().getString(R.string.update_string).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        // Cancelable, so the user can dismiss the wait dialog before submitPlan's reply arrives;
        // the reply handler still runs and dismisses it again.
        progress.setCancelable(true);

        listvw = (ListView) findViewById(R.id.listvw);
        modelArrayList = new ArrayList<PackageModel>();
        // The adapter holds this same list instance, so rows added later in getPackages appear
        // after notifyDataSetChanged without being passed to the adapter again.
        adapter = new UpgradeAccountAdapter(this, modelArrayList);
        listvw.setAdapter(adapter);
        // The package request is sent only when Global.isOnline returns true; otherwise the list
        // stays empty and the queue stays null.
        if (Global.isOnline(Upgrade_Account.this)) {
            progress_wheel.setVisibility(View.VISIBLE);
            getPackages(Global.URL);
        } else {
            Global.showDialog(Upgrade_Account.this);
        }
        listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Inner class so that row clicks can write the activity's id, total and monthlyamount fields
     * and call its startActivity and submitPlan.
     */
    public class UpgradeAccountAdapter extends BaseAdapter {
        Context context;
        ArrayList<PackageModel> arrayList;
        SharedPreferences prefs;
        LayoutInflater inflater = null;

        public UpgradeAccountAdapter(Activity a, ArrayList<PackageModel> arrayList) {

            context = a;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);


        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call and does not reuse convertView.
            View vi = inflater.inflate(R.layout.upgrade_item, null);
            TextView title = (TextView) vi.findViewById(R.id.title); // title
            TextView description = (TextView) vi.findViewById(R.id.subtitle); // description
            Button favbtn = (Button) vi.findViewById(R.id.icon);
            title.setText((arrayList.get(position).getName()));
            description.setText((arrayList.get(position).getDecriptions()));
            // The row index is stored on the button so the click handler reads it back from the
            // view, not from the getView parameter.
            favbtn.setTag(position);

            favbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (int) v.getTag();
                    id = (arrayList.get(position).getId());
                    // Double.valueOf reads the server's amount strings, so "0" or "0.00" gives 0
                    // and "9.99" gives 9.99; a non-numeric string would throw here.
                    total = Double.valueOf(arrayList.get(position).getAmount());
                    monthlyamount = Double.valueOf(arrayList.get(position).getMonthlypayment());

                    // Example: amount "0", monthlypayment "4.50" gives monthlyamount 4.5, so the
                    // paid branch runs; only when both parse to 0 or less does the free branch
                    // run.
                    if (total > 0 || monthlyamount>0) {
                        Intent paiyment = new Intent(Upgrade_Account.this, PaymentStriptSelectPackage.class);
                        // Amounts are passed back as strings from the parsed doubles, so "10"
                        // arrives as "10.0" and "9.99" as "9.99".
                        paiyment.putExtra("totalamount", String.valueOf(total));
                        paiyment.putExtra("monthlyamount", String.valueOf(monthlyamount));
                        paiyment.putExtra("planId", id);
                        paiyment.putExtra("planName", arrayList.get(position).getName());
                        paiyment.putExtra("path", "reg");
                        startActivity(paiyment);
                    }
                    else {
                        // free plan: save it directly without payment
                        progress.show();
                        submitPlan(Global.URL);
                    }

                }
            });
            return vi;
        }
    }

    /**
     * Posts action=getPackages to URL and appends one PackageModel per element of the reply's
     * "response" array, hiding the progress wheel when any reply or error arrives.
     */
    public void getPackages(final String URL) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jobjmain = new JSONObject(response);
                            // The reply's "status" decides the branch: "Success" parses the
                            // packages, "Fail" shows the server's "msg", and any other value shows
                            // a generic message.
                            if (jobjmain.getString("status").equals("Success")) {
                                JSONArray jarray = jobjmain.getJSONArray("response");

                                // getString throws JSONException for a missing key; the catch
                                // below then shows "Error in server", and models added before that
                                // point stay in the list.
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jobj = jarray.getJSONObject(i);
                                    PackageModel model = new PackageModel();
                                    model.setId(jobj.getString("id"));
                                    model.setAmount((jobj.getString("amount")));
                                    model.setMonthlypayment((jobj.getString("monthlypayment")));
                                    model.setDecriptions((jobj.getString("decriptions")));
                                    model.setName((jobj.getString("name")));
                                    model.setStatus((jobj.getString("status")));
                                    model.setValid_days((jobj.getString("valid_days")));
                                    modelArrayList.add(model);

                                }
                                // An empty "response" array still counts as success; only a toast
                                // tells the user nothing came back.
                                if (modelArrayList.size() == 0) {
                                    Toast.makeText(Upgrade_Account.this, "No Result Found", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();

                            } else if (jobjmain.getString("status").equals("Fail")) {
                                Global.msgDialog(Upgrade_Account.this, jobjmain.getString("msg"));
                            } else {
                                Global.msgDialog(Upgrade_Account.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.msgDialog(Upgrade_Account.this, "Error in server");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(Upgrade_Account.this, "Error from server");
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getPackages");
                return params;
            }
        };
        // Volley waits 30000 ms, then retries once; with backoff multiplier 1.0 the retry's
        // timeout grows to 30000 + 30000 × 1.0 = 60000 ms, so a dead server is reported after
        // about 90 seconds.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        queue.add(sr);
    }

    /**
     * Posts action=upgradePackage with the stored user id, pkgid, trnsid and amt; on "Success" it
     * copies seven fields of response.UserPackage into preferences and shows a confirmation dialog
     * that only closes itself.
     */
    public void upgradePackage(final String URL, final String pkgid, final String amt, final String trnsid) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progress_wheel.setVisibility(View.GONE);
                            System.out.println(response);
                            JSONObject jobjmain = new JSONObject(response);
                            if (jobjmain.getString("status").equals("Success")) {
                                JSONObject jobj = jobjmain.getJSONObject("response");
                                JSONObject userobj = jobj.getJSONObject("UserPackage");
                                // Each save_* call writes one field into the default
                                // SharedPreferences; the first missing key throws and skips the
                                // remaining saves, so some fields can already be updated when the
                                // error dialog shows.
                                SessionManager.save_packageName(prefs, (userobj.getString("packageName")));
                                SessionManager.save_packageamount(prefs, (userobj.getString("packageamount")));
                                SessionManager.save_expDate(prefs, (userobj.getString("expire_date")));
                                SessionManager.save_subcription_date(prefs, (userobj.getString("subcription_date")));
                                SessionManager.save_packageStatus(prefs, (userobj.getString("packageStatus")));
                                SessionManager.save_packageValid_month(prefs, (userobj.getString("packageValid_month")));
                                SessionManager.save_packagedecriptions(prefs, (userobj.getString("packagedecriptions")));
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Upgrade_Account.this);
                                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
                                alertDialogBuilder.setMessage("Package Upgraded Successfully");
                                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                            }
                                        });
                                alertDialogBuilder.show();

                            } else if (jobjmain.getString("status").equals("Fail")) {
                                Global.msgDialog(Upgrade_Account.this, jobjmain.getString("msg"));
                            } else {
                                Global.msgDialog(Upgrade_Account.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.msgDialog(Upgrade_Account.this, "Error in server");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(Upgrade_Account.this, "Error from server");
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "upgradePackage");
                params.put("userId", SessionManager.get_user_id(prefs));
                params.put("packageId", pkgid);
                params.put("transactionId", trnsid);
                params.put("amount", amt);
                Log.e("getParams: ", params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        queue.add(sr);
    }

    /**
     * Free-plan path: posts action=paymentsave for the stored user, saves the returned package
     * details like upgradePackage, then opens PaymentSuccess with path "reg" and closes this
     * screen.
     */
    public void submitPlan(final String URL) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The wait dialog is dismissed before parsing, so it also closes when
                            // the reply is malformed.
                            progress.dismiss();
                            System.out.println(response);
                            JSONObject jobjmain = new JSONObject(response);
                            if (jobjmain.getString("status").equals("Success")) {
                                JSONObject jobj = jobjmain.getJSONObject("response");
                                JSONObject userobj = jobj.getJSONObject("UserPackage");
                                SessionManager.save_packageName(prefs, (userobj.getString("packageName")));
                                SessionManager.save_packageamount(prefs, (userobj.getString("packageamount")));
                                SessionManager.save_expDate(prefs, (userobj.getString("expire_date")));
                                SessionManager.save_subcription_date(prefs, (userobj.getString("subcription_date")));
                                SessionManager.save_packageStatus(prefs, (userobj.getString("packageStatus")));
                                SessionManager.save_packageValid_month(prefs, (userobj.getString("packageValid_month")));
                                SessionManager.save_packagedecriptions(prefs, (userobj.getString("packagedecriptions")));

                                Intent intent = new Intent(Upgrade_Account.this, PaymentSuccess.class);
                                intent.putExtra("path", "reg");
                                startActivity(intent);
                                // finish() runs only on "Success"; on "Fail" or an error the user
                                // stays on the package list.
                                finish();
                            } else if (jobjmain.getString("status").equals("Fail")) {
                                Global.msgDialog(Upgrade_Account.this, jobjmain.getString("msg"));
                            } else {
                                Global.msgDialog(Upgrade_Account.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Global.msgDialog(Upgrade_Account.this, "Error in server");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress.dismiss();
                Global.msgDialog(Upgrade_Account.this, "Error from server");
            }
        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The form carries three fields; package_id is the constant string "1", and the
                // user id comes from preferences.
                params.put("action", "paymentsave");
                params.put("package_id", "1");
                params.put("user_id", SessionManager.get_user_id(prefs));
                Log.e("getParams: ", params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        queue.add(sr);
    }

    @Override
    protected void onDestroy() {
        // Passes the shared queue to Global.release; it is still null if no request was made, for
        // example when the device was offline in onCreate.
        Global.release(queue);
        super.onDestroy();
    }
}
