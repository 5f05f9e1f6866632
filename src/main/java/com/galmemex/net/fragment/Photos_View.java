/*
 * Shows one user's gallery as swipeable full-size pages, fetched from the server in a single
 * request. onCreateView reads the "id" and "selection" arguments, shows the spinner and calls
 * gallery. The reply is parsed into ImagesVideoModel items, handed to a new Photos_Pager_Adapter,
 * and the pager is then moved to the selected page. The Volley queue is created lazily by gallery
 * and passed to Global.release in onDestroy.
 */
package com.galmemex.net.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gallery of the user given by the "id" argument, one photo per page, opened at the
 * "selection" index.
 */
public class Photos_View extends Fragment {
    ViewPager photos_pager;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    /**
     * Replaced by a new list on each Success reply rather than appended to, so every load binds a
     * fresh adapter over exactly that reply's items.
     */
    ArrayList<ImagesVideoModel> images_Model_list;
    String user_id;
    /**
     * Page index, applied only after the adapter is set; getInt gives 0 when "selection" is
     * absent, so the first photo opens.
     */
    int selection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.photos_view, container, false);

        // The title lives in the host activity's toolbar, so this fragment works only inside an
        // activity whose layout has R.id.toolbar containing R.id.text_toolbar.
        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.photos_view_string).toUpperCase());
        photos_pager = (ViewPager) v.findViewById(R.id.photos_pager);
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        // getArguments must not be null here, or these reads throw before the view is returned.
        user_id = getArguments().getString("id");
        selection = getArguments().getInt("selection");

        progress_wheel.setVisibility(View.VISIBLE);
        gallery(Global.URL);

        return v;
    }

    /**
     * Full-size pages of the gallery images.
     */
    public class Photos_Pager_Adapter extends PagerAdapter {
        ArrayList<ImagesVideoModel> arrayList_image;
        LayoutInflater inflater;

        public Photos_Pager_Adapter(ArrayList<ImagesVideoModel> arrayList_image) {
            this.arrayList_image = arrayList_image;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return arrayList_image.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the inflated page view itself, so identity
            // is the match the pager needs.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.photos_view_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.photo_image);

            Glide.with(getActivity()).load(arrayList_image.get(position).getImage())
                    .placeholder(R.drawable.loading).into(imageView);

            // PagerAdapter leaves attaching to the adapter: without addView the page would be
            // returned but never drawn.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Undoes the addView above for pages the pager drops, so only pages near the current
            // one stay inflated.
            collection.removeView((View) view);
        }
    }

    /**
     * Posts "getGallary" for the user and fills the pager, showing the selected photo first.
     */
    public void gallery(String url) {
        // Created once and reused, so repeated calls share one queue until onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String responses) {
                try {
                    // Hidden first so the spinner goes away even if the reply can't be parsed.
                    progress_wheel.setVisibility(View.GONE);
                    System.out.println(responses);
                    JSONObject object = new JSONObject(responses);
                    String status = object.getString("status");
                    // There are three outcomes: "Success" fills the pager, "Fail" toasts the
                    // server's "msg", and any other status opens an error dialog. A parse
                    // exception is only printed and leaves the pager empty.
                    if (status.equals("Success")) {

                        JSONArray arr = object.getJSONArray("response");

                        images_Model_list = new ArrayList<ImagesVideoModel>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_obj = arr.getJSONObject(i);
                            ImagesVideoModel model = new ImagesVideoModel();
                            // Both keys are required; one missing key throws before setAdapter, so
                            // no photo is shown at all.
                            model.setImage(json_obj.getString("image"));
                            model.setGalleryId(json_obj.getString("galleryId"));
                            images_Model_list.add(model);
                        }

                        photos_pager.setAdapter(new Photos_Pager_Adapter(images_Model_list));
                        // Runs after setAdapter so the pages exist. ViewPager clamps an
                        // out-of-range index: for example, selection 7 with 5 photos opens the
                        // fifth.
                        photos_pager.setCurrentItem(selection);
                    } else if (status.equals("Fail")) {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("action", "getGallary");
                stringMap.put("userId", user_id);
                return stringMap;
            }

        };
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    @Override
    public void onDestroy() {
        Global.release(queue);
        super.onDestroy();
    }
}
