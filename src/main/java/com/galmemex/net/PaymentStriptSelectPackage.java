/*
 * Collects card and billing details for a chosen plan, checks them, and pays in two server calls.
 * The first call, `paynow`, posts the charge. Only when it answers "Success" does it start the
 * second call, `submitPlan`, which records the package and stores the returned package details
 * through `SessionManager` before opening `PaymentSuccess`. Both calls share one Volley queue, one
 * progress dialog and the default preferences. They also read fields that `onCreate` and the
 * spinner listeners fill in: the parsed prices, the plan id and name, and the chosen expiry month
 * and year.
 */
package com.galmemex.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.InternetConnection;
import com.galmemex.net.global.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PaymentStriptSelectPackage extends AppCompatActivity {
    Button pay;
    SharedPreferences prefs;
    EditText cardnum, cardcvv;
    EditText f_name, l_name, phone_edittext, address, state, city, zipcode;
    /**
     * Expiry month and year as picked in the spinners. They stay 0 until a spinner reports a
     * selection through its listener.
     */
    int monthval, yearval;
    /**
     * Amounts parsed from the launching intent. If parsing fails they keep 0, and that 0 is what
     * the button shows and what gets sent.
     */
    double finalprice = 0;
    double monthlypayment = 0;
    Spinner expmonth, expyear;
    String cardnum_string = "", cardcvv_string = "";
    String totalamount, planId, planName, monthlyamount;
    RequestQueue queue;
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_text = toolbar.findViewById(R.id.text_toolbar);
        toolbar_text.setText(getResources().getString(R.string.stripe_payment_activity).toUpperCase());
        setSupportActionBar(toolbar);
        Drawable d = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        int white = getResources().getColor(R.color.white);
        d.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // `onCreate` and each request method create the queue only when it is missing, so every
        // request shares one queue.
        if (queue == null) queue = Volley.newRequestQueue(PaymentStriptSelectPackage.this);
        progress = new ProgressDialog(PaymentStriptSelectPackage.this);
        progress.setMessage("Please wait...");
        // The dialog is shown before each request and dismissed in both its success and error
        // callbacks. A user can cancel it without stopping the request.
        progress.setCancelable(true);

        Bundle extras = getIntent().getExtras();
        // Without extras, only the amount and plan id get empty strings. `monthlyamount` and
        // `planName` stay null, and both prices stay 0.
        if (extras == null) {
            totalamount = "";
            planId = "";
        } else {
            totalamount = extras.getString("totalamount");
            monthlyamount = extras.getString("monthlyamount");
            planId = extras.getString("planId");
            planName = extras.getString("planName");
            try {
                // The monthly value is parsed first, so an exception here also skips parsing the
                // total. For example, a missing "monthlyamount" extra leaves `finalprice` at 0
                // even when "totalamount" is "49.99".
                monthlypayment = Double.parseDouble(monthlyamount.trim());
                finalprice = Double.parseDouble(totalamount.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pay = (Button) findViewById(R.id.pay);

        cardnum = (EditText) findViewById(R.id.cardnum);
        cardcvv = (EditText) findViewById(R.id.cvcnum);

        expmonth = (Spinner) findViewById(R.id.expMonth);
        expyear = (Spinner) findViewById(R.id.expYear);
        f_name = (EditText) findViewById(R.id.f_name);
        l_name = (EditText) findViewById(R.id.l_name);
        phone_edittext = (EditText) findViewById(R.id.phone_edittext);
        address = (EditText) findViewById(R.id.address_edittext);
        state = (EditText) findViewById(R.id.state_edittext);
        city = (EditText) findViewById(R.id.city_edittext);
        zipcode = (EditText) findViewById(R.id.zipcode);
        expmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The selected item's text is parsed as an integer, so the spinner entries must be
                // plain numbers such as "3" or "2027".
                monthval = Integer.parseInt(expmonth.getSelectedItem()
                        .toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        expyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                yearval = Integer.parseInt(expyear.getSelectedItem()
                        .toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The label is set once from `finalprice` using the double's string form. A total of 49.99
        // shows "Pay $49.99", 50 shows "Pay $50.0", and a failed parse shows "Pay $0.0".
        pay.setText("Pay $" + finalprice);
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first so that error marks and toasts are not
                // covered.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                payMethod();
            }
        });

    }

    /**
     * Runs the checks in order and stops at the first one that fails, reporting it either as an
     * error mark on the field or as a toast. A request is sent only when every check passes and
     * `InternetConnection` reports a connection.
     */
    public void payMethod() {
        // Only the card number and CVV are trimmed. The name, phone, address and zip lengths count
        // any spaces the user typed, so a single space passes a one-character check.
        cardnum_string = cardnum.getText().toString().trim();
        cardcvv_string = cardcvv.getText().toString().trim();
        // These are minimum lengths only, with no upper bound or digit check. For example, a
        // 19-character card number or a 4-character CVV passes.
        if (cardnum_string.length() < 16) {
            cardnum.setError(Html
                    .fromHtml("<font color='red'>Enter Card Number</font>"));
        } else if (cardcvv_string.length() < 3) {
            cardcvv.setError(Html
                    .fromHtml("<font color='red'>Enter Card CVV</font>"));
        } else if (f_name.getText().toString().length() < 1) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter First Name", Toast.LENGTH_SHORT).show();
        } else if (l_name.getText().toString().length() < 1) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter Last Name", Toast.LENGTH_SHORT).show();
        } else if (phone_edittext.getText().toString().length() < 9) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter Phone Number", Toast.LENGTH_SHORT).show();
        } else if (address.getText().toString().length() < 1) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter Address", Toast.LENGTH_SHORT).show();
        } else if (state.getText().toString().length() < 1) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter State Name", Toast.LENGTH_SHORT).show();
        } else if (city.getText().toString().length() < 1) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter City Name", Toast.LENGTH_SHORT).show();
        } else if (zipcode.getText().toString().length() < 3) {
            Toast.makeText(PaymentStriptSelectPackage.this, "Please enter Zipcode", Toast.LENGTH_SHORT).show();
        } else {
            if (InternetConnection.isInternetOn(PaymentStriptSelectPackage.this)) {
                // The progress dialog is shown here rather than inside `paynow`, so any new caller
                // of `paynow` must show it too.
                progress.show();
                paynow(cardnum_string, cardcvv_string, monthval, yearval);
            } else {
                Global.showDialog(PaymentStriptSelectPackage.this);
            }
        }
    }

    /**
     * Posts the charge to `Global.URL`. The card values come in as arguments, while the amounts,
     * plan and billing fields are read from the activity's state when Volley builds the body.
     */
    private void paynow(final String card_number, final String card_cvc, final int card_month, final int card_year) {
        if (queue == null) queue = Volley.newRequestQueue(PaymentStriptSelectPackage.this);
        StringRequest postReq = new StringRequest(Request.Method.POST, Global.URL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing. If the response is not valid
                            // JSON or has no "status" key, the exception is only printed and the
                            // user sees no message.
                            progress.dismiss();
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {
                                Toast.makeText(getApplicationContext(), jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
                                // The dialog is reopened for the second call, whose callbacks
                                // dismiss it again.
                                progress.show();
                                // The package is recorded only after the charge reports "Success".
                                // A "Fail" status shows the server's "message" text, and any other
                                // status shows a generic dialog.
                                submitPlan(Global.URL);
                            } else if (jsonobj.getString("status").equals("Fail")) {
                                Global.msgDialog(PaymentStriptSelectPackage.this, jsonobj.getString("message"));
                            } else {
                                Global.msgDialog(PaymentStriptSelectPackage.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progress.dismiss();
                        Global.msgDialog(PaymentStriptSelectPackage.this, "Error from server");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "paymentpaykings");
                map.put("email", SessionManager.get_emailid(prefs));
                map.put("ccnumber", card_number);
                map.put("cvv", card_cvc);
                String year = String.valueOf(card_year);
                // Keeps the last two digits of the year. For example, 2027 becomes "27".
                String subYear = year.substring(year.length() - 2);
                Log.e("getParams: year : ", subYear);
                // The month is padded to two digits so that "ccexp" is always MMYY. Month 3 with
                // year 2027 gives "0327", and month 11 gives "1127".
                if (card_month < 10) {
                    map.put("ccexp", String.format("%02d", card_month) + subYear);
                } else {
                    map.put("ccexp", card_month + subYear);
                }
                map.put("amount", String.valueOf(finalprice));
                map.put("monthlypayment", String.valueOf(monthlypayment));
                // The value comes from `random()` and has between 0 and 4 characters.
                map.put("ipaddress", random());
                map.put("orderid", planId);
                map.put("orderdescription", planName);
                map.put("tax", "0");
                map.put("shipping", "0");
                map.put("firstname", f_name.getText().toString());
                map.put("lastname", l_name.getText().toString());
                map.put("ponumber", phone_edittext.getText().toString());
                map.put("address1", address.getText().toString());
                map.put("city", city.getText().toString());
                map.put("state", state.getText().toString());
                map.put("zip", zipcode.getText().toString());

                return map;
            }
        };
        // Allows a 30-second timeout and one retry. With a backoff multiplier of 1.0, Volley
        // doubles the timeout for the retry.
        postReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1, 1.0f));
        queue.add(postReq);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Random string of up to four printable characters, sent as the "ipaddress" parameter.
    public static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        // `nextInt(5)` yields 0 to 4, so the result can be the empty string.
        int randomLength = generator.nextInt(5);
        char tempChar;
        for (int i = 0; i < randomLength; i++) {
            // `nextInt(96) + 32` gives character codes 32 through 127.
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }


    /**
     * Posts the second request, which names the plan and the user from preferences. It expects a
     * "response.UserPackage" object on success.
     */
    public void submitPlan(String url) {
        if (queue == null) queue = Volley.newRequestQueue(PaymentStriptSelectPackage.this);
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            progress.dismiss();
                            System.out.println(response);
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.getString("status").equals("Success")) {
                                // Each `getString` below throws if its key is missing. Values
                                // stored before the missing one stay saved, and no navigation
                                // happens because the exception is caught and only printed.
                                jsonobj = jsonobj.getJSONObject("response").getJSONObject("UserPackage");
                                SessionManager.save_packageName(prefs, jsonobj.getString("packageName"));
                                SessionManager.save_packageamount(prefs, jsonobj.getString("packageamount"));
                                SessionManager.save_expDate(prefs, jsonobj.getString("expire_date"));
                                SessionManager.save_subcription_date(prefs, jsonobj.getString("subcription_date"));
                                SessionManager.save_packageStatus(prefs, jsonobj.getString("packageStatus"));
                                SessionManager.save_packageValid_month(prefs, jsonobj.getString("packageValid_month"));
                                SessionManager.save_packagedecriptions(prefs, jsonobj.getString("packagedecriptions"));
                                Intent intent = new Intent(PaymentStriptSelectPackage.this, PaymentSuccess.class);
                                // The "path" extra tells `PaymentSuccess` which flow it came from.
                                // `finish` removes this screen so Back does not return to the
                                // payment form.
                                intent.putExtra("path", "reg");
                                startActivity(intent);
                                finish();
                            } else if (jsonobj.getString("status").equals("Fail")) {
                                // This call reads the failure text from "msg", while the charge
                                // call reads it from "message".
                                Global.msgDialog(PaymentStriptSelectPackage.this, jsonobj.getString("msg"));
                            } else {
                                Global.msgDialog(PaymentStriptSelectPackage.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progress.dismiss();
                        Global.msgDialog(PaymentStriptSelectPackage.this, "Error from server");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "paymentsave");
                params.put("package_id", planId);
                params.put("user_id", SessionManager.get_user_id(prefs));
                Log.e("getParams: ", params.toString());
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(postReq);
    }

    @Override
    protected void onDestroy() {
        // The shared queue is handed to `Global.release` before the activity is torn down.
        Global.release(queue);
        super.onDestroy();
    }
}
