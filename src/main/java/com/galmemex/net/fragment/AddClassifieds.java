/*
 * Builds a classified post from server-filled spinners, a date picker and a gallery picture, and
 * uploads it as one multipart POST. onCreateView wires the views and creates Choices, which
 * requests the category and country lists at once and loads states and cities as selections
 * change. checkFields gates the upload: addClassified runs only when category, date and flyer are
 * set. The reply's status then decides between a message plus a pop of the back stack, a message
 * alone, or a generic error. One RequestQueue per fragment serves both the list loads and the
 * upload, and onDestroy releases it.
 */
package com.galmemex.net.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.MultipartRequest;
import com.galmemex.net.global.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for a new classified: category, country/state/city, expiry date and a flyer picture from
 * the device gallery. On Success it goes back to the screen that opened it.
 */
public class AddClassifieds extends Fragment {

    /**
     * Request code that onActivityResult compares against, so only the flyer chooser's result is
     * used.
     */
    private static final int PICK_IMAGE = 100;

    Choices choices;
    EditText expiredate;
    ImageView flyer;
    Button choose_flyer, submit;
    ProgressWheel progress_wheel;
    /**
     * Shared with Choices, so the spinner loads and the upload go through the same queue.
     */
    RequestQueue queue;
    SharedPreferences prefs;
    /** Path of the picked flyer picture, "" until one is picked. */
    String flyer_path = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_classifieds, container, false);

        // The title lives in the host activity's toolbar, so the host layout must hold a toolbar
        // containing text_toolbar.
        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.add_classifieds_title).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The null check keeps one queue if onCreateView runs again while the same fragment
        // instance is kept.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        expiredate = (EditText) v.findViewById(R.id.expiredate);
        flyer = (ImageView) v.findViewById(R.id.flyer);
        choose_flyer = (Button) v.findViewById(R.id.choose_flyer);
        submit = (Button) v.findViewById(R.id.submit);
        // Must come after the queue exists, because the Choices constructor posts the category and
        // country requests right away.
        choices = new Choices(getActivity(), queue, v);

        // The date comes from a picker, so it is always yyyy-MM-dd.
        expiredate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date every time, not on the date already chosen.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // DatePicker months start at 0, hence the +1; month index 0 is written as
                        // 01 and day 5 as 05. Locale.US keeps ASCII digits whatever the device
                        // language.
                        expiredate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        choose_flyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Called on the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFields();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Turns the picked content URI into a file path; when that returns null, the earlier
            // flyer and path stay.
            String path = UploadPhotos.filePath(getActivity(), data.getData());
            if (path != null) {
                flyer_path = path;
                // Glide loads the picture asynchronously into the preview.
                Glide.with(getActivity()).load(new File(flyer_path)).into(flyer);
            }
        }
    }

    /** Category, expiry date and flyer are required; the place ids are sent as chosen. */
    public void checkFields() {
        // Checks category, then date, then flyer, and toasts the first one missing. Country, state
        // and city are not required, so each may be sent as "".
        if (choices.categoryId().equals("")) {
            Toast.makeText(getActivity(), "Please select Category", Toast.LENGTH_SHORT).show();
        } else if (expiredate.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Please select Expiry Date", Toast.LENGTH_SHORT).show();
        } else if (flyer_path.equals("")) {
            Toast.makeText(getActivity(), "Please select Flyer", Toast.LENGTH_SHORT).show();
        } else {
            // The wheel is shown before the request; the response handler, the error handler and
            // the catch in addClassified each hide it.
            progress_wheel.setVisibility(View.VISIBLE);
            addClassified(Global.URL);
        }
    }

    public void addClassified(String url) {
        try {
            // The form fields and the flyer file travel as parts of one multipart body, so a
            // single POST carries both text and picture.
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("action", new StringBody("addClassified"));
            // The user id comes from the saved session in the default preferences.
            reqEntity.addPart("user_id", new StringBody(SessionManager.get_user_id(prefs)));
            reqEntity.addPart("category_id", new StringBody(choices.categoryId()));
            reqEntity.addPart("country_id", new StringBody(choices.countryId()));
            reqEntity.addPart("state_id", new StringBody(choices.stateId()));
            reqEntity.addPart("city_id", new StringBody(choices.cityId()));
            reqEntity.addPart("expiredate", new StringBody(expiredate.getText().toString()));
            reqEntity.addPart("flyer", new FileBody(new File(flyer_path)));
            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        progress_wheel.setVisibility(View.GONE);
                        System.out.println(s);
                        JSONObject object = new JSONObject(s);
                        // The status is compared exactly. Success shows the server message and
                        // pops back to the screen that opened the form; Fail shows the message and
                        // keeps the form; anything else gets a generic message.
                        if (object.getString("status").equals("Success")) {
                            Global.msgDialog(getActivity(), object.getString("msg"));
                            getFragmentManager().popBackStack();
                        } else if (object.getString("status").equals("Fail")) {
                            Global.msgDialog(getActivity(), object.getString("msg"));
                        } else {
                            Global.msgDialog(getActivity(), "Error in server");
                        }
                    } catch (Exception e) {
                        // A reply that is not the expected JSON is only printed; the wheel was
                        // already hidden by the first line of the try.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    progress_wheel.setVisibility(View.GONE);
                    Global.msgDialog(getActivity(), "Error from server");
                }
            }, reqEntity);
            // No retry: a timed-out post may still have been saved, and a retry would add it twice.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            // The request runs on the fragment's queue, and one of the two listeners above handles
            // the outcome.
            queue.add(multipartRequest);
        } catch (Exception e) {
            // Reached when building the body fails, before anything is sent; the wheel is hidden
            // and no message is shown.
            e.printStackTrace();
            progress_wheel.setVisibility(View.GONE);
        }
    }

    /**
     * The category and country/state/city spinners of a classifieds form (view ids category,
     * country, state, city). Each is filled from its action (category, country, state, city; reply
     * data[] {id, name}) below a "Select ..." row. Picking a country loads its states and picking a
     * state loads its cities. Search_Classifieds uses it too.
     */
    static class Choices {
        /**
         * Used as the context for the spinner adapters and the error toasts.
         */
        Activity activity;
        RequestQueue queue;
        Spinner category, country, state, city;
        /** The ids of each spinner's rows, "" for the "Select ..." row. */
        ArrayList<String> categoryIds = new ArrayList<>(), countryIds = new ArrayList<>(),
                stateIds = new ArrayList<>(), cityIds = new ArrayList<>();

        /**
         * Finds the four spinners in v. State and city start with only their hint rows, while
         * category and country are requested from the server at once.
         */
        Choices(Activity activity, RequestQueue queue, View v) {
            this.activity = activity;
            this.queue = queue;
            category = (Spinner) v.findViewById(R.id.category);
            country = (Spinner) v.findViewById(R.id.country);
            state = (Spinner) v.findViewById(R.id.state);
            city = (Spinner) v.findViewById(R.id.city);

            // Filling state and city with just the hint puts "" at index 0 of their id lists, so
            // idOf returns "" until a real row is chosen.
            fill(state, stateIds, "Select State", null);
            fill(city, cityIds, "Select City", null);
            load(category, categoryIds, "Select Category", "category", null, null);
            load(country, countryIds, "Select Country", "country", null, null);

            // Any country change, including back to the hint row, clears state and city, because
            // their old rows belong to another country.
            country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // States and cities of another country no longer apply.
                    fill(state, stateIds, "Select State", null);
                    fill(city, cityIds, "Select City", null);
                    if (position != 0) {
                        // Spinner positions and countryIds line up because fill adds the hint to
                        // both lists first. Position 3 gives countryIds.get(3), which is the
                        // server's entry at data index 2.
                        load(state, stateIds, "Select State", "state", "country_id", countryIds.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new state clears the cities; only a real state (position above 0) loads
                    // new ones.
                    fill(city, cityIds, "Select City", null);
                    if (position != 0) {
                        load(city, cityIds, "Select City", "city", "state_id", stateIds.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        String categoryId() {
            return idOf(category, categoryIds);
        }

        String countryId() {
            return idOf(country, countryIds);
        }

        String stateId() {
            return idOf(state, stateIds);
        }

        String cityId() {
            return idOf(city, cityIds);
        }

        /** Id of the chosen row, "" when nothing real is chosen or the list isn't loaded. */
        static String idOf(Spinner spinner, ArrayList<String> ids) {
            // getSelectedItemPosition gives -1 when nothing is selected. Both that and a position
            // past the id list fall through to "".
            int position = spinner.getSelectedItemPosition();
            return position >= 0 && position < ids.size() ? ids.get(position) : "";
        }

        /** Shows the hint row followed by the {id, name} entries of data (none when null). */
        void fill(Spinner spinner, ArrayList<String> ids, String hint, JSONArray data) {
            ArrayList<String> names = new ArrayList<>();
            // ids is rebuilt in the same order as names, so row i of the spinner maps to
            // ids.get(i).
            ids.clear();
            ids.add("");
            names.add(hint);
            try {
                // A missing id or name stops the loop and keeps the entries read so far. If only
                // the name is missing, ids can end with one id that has no row, past the last
                // selectable position.
                for (int i = 0; data != null && i < data.length(); i++) {
                    ids.add(data.getJSONObject(i).getString("id"));
                    names.add(data.getJSONObject(i).getString("name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each call sets a fresh adapter built from the new names.
            spinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.simple_spinner_item, names));
        }

        /** Posts action (with key=value when key isn't null) and fills spinner from the reply. */
        void load(final Spinner spinner, final ArrayList<String> ids, final String hint, final String action,
                  final String key, final String value) {
            // A form POST to Global.URL whose fields come from getParams below.
            StringRequest request = new StringRequest(Request.Method.POST, Global.URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println(response);
                                JSONObject object = new JSONObject(response);
                                // Any other status leaves just the hint row and toasts the
                                // server's msg. A network error changes nothing, so the spinner
                                // keeps whatever it showed before.
                                if (object.getString("status").equals("Success")) {
                                    fill(spinner, ids, hint, object.getJSONArray("data"));
                                } else {
                                    fill(spinner, ids, hint, null);
                                    Toast.makeText(activity, "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    data.put("action", action);
                    if (key != null) {
                        // For example, loading states sends action=state and country_id set to the
                        // chosen country's id.
                        data.put(key, value);
                    }
                    return data;
                }
            };
            // 30-second timeout with one retry; repeating a list read adds nothing, unlike the
            // upload.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            queue.add(request);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the queue created in onCreateView when the fragment is destroyed.
        Global.release(queue);
        super.onDestroy();
    }
}
