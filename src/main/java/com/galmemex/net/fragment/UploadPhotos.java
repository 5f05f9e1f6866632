/*
 * Lets the signed-in user view, add and delete items of one gallery type, photos or videos.
 * getGallery fills the grid. The add button starts a picker whose result reaches onActivityResult,
 * which resolves a file path and calls uploadGallery; a confirmed long press calls deleteGallery.
 * Upload and delete replies both go to afterChange, which on Success calls getGallery, so after a
 * successful change the grid shows the server's list rather than a local edit. modelArrayList
 * backs the adapter and is cleared and refilled in place; one Volley queue serves all requests and
 * is passed to Global.release in onDestroy.
 */
package com.galmemex.net.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.galmemex.net.Models.ImagesVideoModel;
import com.galmemex.net.R;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.MultipartRequest;
import com.galmemex.net.global.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own gallery of one type: photos, or videos when the argument "type" is "video".
 * The add button uploads a file picked from the device gallery; a long press on an item deletes
 * it. The list is reloaded from the server after each change.
 */
public class UploadPhotos extends Fragment {

    /**
     * Request code that ties the picker's result to this fragment in onActivityResult.
     */
    private static final int PICK_FILE = 100;

    GridView gridview;
    Button add;
    TextView notfound;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    SharedPreferences prefs;
    /**
     * The same instance backs the ArrayAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    ArrayList<ImagesVideoModel> modelArrayList = new ArrayList<>();
    ArrayAdapter<ImagesVideoModel> adapter;
    /** "photo" or "video", as the server names the gallery type. */
    String type = "photo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upload_photos, container, false);

        // "video".equals tolerates an absent key; any other value, or no arguments, keeps "photo".
        if (getArguments() != null && "video".equals(getArguments().getString("type"))) {
            type = "video";
        }

        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(type.equals("video") ? R.string.upload_videos_title
                : R.string.upload_photos_title).toUpperCase());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must exist before getGallery below and before any upload or delete, which use queue
        // without checking it.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        notfound = (TextView) v.findViewById(R.id.notfound);
        gridview = (GridView) v.findViewById(R.id.gridview);
        add = (Button) v.findViewById(R.id.add);
        add.setText(type.equals("video") ? R.string.upload_add_video : R.string.upload_add_photo);

        // Each cell is the upload_item ImageView showing the item's image URL.
        adapter = new ArrayAdapter<ImagesVideoModel>(getActivity(), R.layout.upload_item, modelArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are, which requires upload_item's root to be
                // an ImageView.
                ImageView image = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.upload_item, parent, false));
                // Glide shows the loading drawable in the cell until the item's image URL has
                // loaded.
                Glide.with(getActivity()).load(getItem(position).getImage()).placeholder(R.drawable.loading)
                        .into(image);
                return image;
            }
        };
        gridview.setAdapter(adapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker source follows the gallery type, so video mode only offers videos.
                Uri from = type.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, from);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_FILE);
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured at the long press, so Yes deletes that item even if the list reloads
                // while the dialog is open.
                final String galleryId = modelArrayList.get(position).getGalleryId();
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("");
                alert.setMessage("Do you want to delete this " + type + "?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progress_wheel.setVisibility(View.VISIBLE);
                        deleteGallery(Global.URL, galleryId);
                    }
                });
                alert.setNegativeButton("No", null);
                alert.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        progress_wheel.setVisibility(View.VISIBLE);
        getGallery(Global.URL);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, is ignored.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
            String path = filePath(getActivity(), data.getData());
            // An unreadable pick is dropped without a message and without showing the spinner.
            if (path != null) {
                progress_wheel.setVisibility(View.VISIBLE);
                uploadGallery(Global.URL, path);
            }
        }
    }

    /**
     * File path of an item picked from the device gallery (its MediaStore DATA column), or null
     * when it can't be read. AddClassifieds uses it for the flyer.
     */
    static String filePath(Activity activity, Uri uri) {
        try {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            // A null cursor or an empty one makes a call below throw, which the catch turns into a
            // null result.
            Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Loads the gallery of this type and shows it in place of the current list. */
    public void getGallery(String url) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(response);
                    JSONObject object = new JSONObject(response);
                    // Cleared before the status check, so a "Fail" reply empties the grid and
                    // shows notfound without any dialog.
                    modelArrayList.clear();
                    if (object.getString("status").equals("Success")) {
                        JSONArray arr = object.getJSONArray("response");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_obj = arr.getJSONObject(i);
                            ImagesVideoModel model = new ImagesVideoModel();
                            model.setImage(json_obj.getString("image"));
                            model.setGalleryId(json_obj.getString("galleryId"));
                            modelArrayList.add(model);
                        }
                    } else if (!object.getString("status").equals("Fail")) {
                        Global.msgDialog(getActivity(), "Error in server");
                    }
                    // notfound reflects the list after this reply, whatever its status.
                    notfound.setVisibility(modelArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getGallary");
                params.put("userId", SessionManager.get_user_id(prefs));
                // type decides which gallery the server returns.
                params.put("type", type);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /** Posts the file at path as a new gallery item of this type, then reloads the list. */
    public void uploadGallery(String url, String path) {
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            // StringBody's constructor declares UnsupportedEncodingException, hence the
            // surrounding try. The catch also hides the spinner, since no request was queued.
            reqEntity.addPart("action", new StringBody("uploadGallery"));
            reqEntity.addPart("userId", new StringBody(SessionManager.get_user_id(prefs)));
            reqEntity.addPart("type", new StringBody(type));
            // The file part goes under "image" for videos as well.
            reqEntity.addPart("image", new FileBody(new File(path)));
            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The spinner stays up until afterChange, or the reload it starts, hides it.
                    afterChange(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    progress_wheel.setVisibility(View.GONE);
                    Global.msgDialog(getActivity(), "Error from server");
                }
            }, reqEntity);
            // No retry: a timed-out upload may still have been saved, and a retry would add it twice.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            queue.add(multipartRequest);
        } catch (Exception e) {
            e.printStackTrace();
            progress_wheel.setVisibility(View.GONE);
        }
    }

    /** Deletes the gallery item galleryId, then reloads the list. */
    public void deleteGallery(String url, final String galleryId) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                afterChange(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "deleteGallery");
                params.put("userId", SessionManager.get_user_id(prefs));
                // Identifies the item to delete, sent together with the session's userId.
                params.put("galleryId", galleryId);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /** Handles the reply of an upload or delete: reloads the list on Success, else shows why. */
    void afterChange(String response) {
        try {
            System.out.println(response);
            JSONObject object = new JSONObject(response);
            // On Success the spinner is left visible; getGallery's reply hides it after the
            // reload.
            if (object.getString("status").equals("Success")) {
                getGallery(Global.URL);
            } else {
                // Every outcome other than Success ends here, so the spinner is hidden on this
                // path.
                progress_wheel.setVisibility(View.GONE);
                if (object.getString("status").equals("Fail")) {
                    Global.msgDialog(getActivity(), object.getString("msg"));
                } else {
                    Global.msgDialog(getActivity(), "Error in server");
                }
            }
        } catch (Exception e) {
            // An unparsable reply also hides the spinner, and the grid is left as it was.
            progress_wheel.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }
}
