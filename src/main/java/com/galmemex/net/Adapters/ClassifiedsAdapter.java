/*
 * Shows classified listings. Each row has the listing's category as its title, its city and state
 * as its location, and its flyer image loaded by Glide over a loading placeholder. Rows are reused
 * through a holder in the view tag, and a reused row replays a slide animation on its container
 * before it is refilled.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmemex.net.Models.ClassifiedsModel;
import com.galmemex.net.R;

import java.util.ArrayList;

public class ClassifiedsAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> text;
    LayoutInflater inflater = null;
    /**
     * Reassigned on each getView call; only points to the holder of the row bound last.
     */
    ViewHolder holder = null;
    ArrayList<ClassifiedsModel> arrayList;
    public ClassifiedsAdapter(Context context,ArrayList<ClassifiedsModel> arrayList) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList  = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View vi = view;
        if (view == null) {
            vi = inflater.inflate(R.layout.classifieds_party_adapter, null);
            holder = new ViewHolder();
            holder.title = vi.findViewById(R.id.title);
            holder.location = vi.findViewById(R.id.location);
            holder.bg = vi.findViewById(R.id.bg);
            holder.relative_dash = vi.findViewById(R.id.relative_dash);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
            // Only the recycled branch animates, so rows inflated for the first time appear
            // without the animation.
            Animation myanim = AnimationUtils.loadAnimation(context, R.anim.list_anim_up);
            holder.relative_dash.startAnimation(myanim);
        }
        holder.title.setText(arrayList.get(i).getCategory());
        // City and state are joined with " , "; a null part appears as the text null, because of
        // string concatenation.
        holder.location.setText(arrayList.get(i).getCity()+" , "+arrayList.get(i).getState());

        // Glide shows the loading drawable until the flyer arrives, and cancels any earlier load
        // aimed at the reused ImageView.
        Glide.with(context).load(arrayList.get(i).getFlyer()).placeholder(R.drawable.loading)
                .into(holder.bg);

        return vi;
    }

    private class ViewHolder {
        TextView title,location;
        ImageView bg;
        RelativeLayout relative_dash;
    }
}
