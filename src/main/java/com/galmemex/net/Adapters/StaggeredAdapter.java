/*
 * Supplies the dashboard's staggered grid with one image row per ImagesVideoModel. ArrayAdapter
 * keeps the backing list, so getItem reads from it, and Glide loads each item's image string with
 * a loading placeholder.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmemex.net.Models.ImagesVideoModel;
import com.galmemex.net.R;

import java.util.ArrayList;

/**
 * Gallery images for the dashboard's StaggeredGridView. Each item is the staggered_item row, whose
 * imageView1 shows the image.
 */
public class StaggeredAdapter extends ArrayAdapter<ImagesVideoModel> {
    Context context;
    LayoutInflater inflater;

    public StaggeredAdapter(Context context, int textViewResourceId, ArrayList<ImagesVideoModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is; with no holder, the image view is looked up again on
        // every call.
        if (vi == null) {
            vi = inflater.inflate(R.layout.staggered_item, parent, false);
        }
        ImageView imageView = (ImageView) vi.findViewById(R.id.imageView1);

        Glide.with(context).load(getItem(position).getImage()).placeholder(R.drawable.loading)
                .into(imageView);

        return vi;
    }
}
