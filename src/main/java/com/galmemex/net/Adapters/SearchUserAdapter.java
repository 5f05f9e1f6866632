/*
 * Fills a list with one row per UserModel. Each row's view is inflated once and its three child
 * views are kept in a ViewHolder stored as the row's tag, so a recycled row skips the view
 * lookups. getView then writes the first name and address as text and hands the image string to
 * Glide, which loads it asynchronously and shows a placeholder in the meantime.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmemex.net.Models.UserModel;
import com.galmemex.net.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One user per row: picture, name and address. getItem gives the UserModel of the row.
 */
public class SearchUserAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater = null;
    ViewHolder holder = null;
    ArrayList<UserModel> arrayList;

    public SearchUserAdapter(Context context, ArrayList<UserModel> arrayList) {
        this.context = context;
        // The inflater is fetched once here and reused by every getView call.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayList;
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
        // The row position is used as the id, so an item's id changes when the list is reordered
        // or shrinks.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        // A null view means there is no recycled row to reuse; otherwise the tag set at inflation
        // already holds the row's views.
        if (view == null) {
            vi = inflater.inflate(R.layout.search_user_item, viewGroup, false);
            holder = new ViewHolder();
            holder.user_pic = vi.findViewById(R.id.user_pic);
            holder.user_name = vi.findViewById(R.id.user_name);
            holder.user_address = vi.findViewById(R.id.user_address);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.user_name.setText(arrayList.get(i).getFirstName());
        holder.user_address.setText(arrayList.get(i).getAddress());

        // Glide clears the earlier request on the same ImageView, so a recycled row does not end
        // up showing the previous user's picture.
        Glide.with(context).load(arrayList.get(i).getImage()).placeholder(R.drawable.placeholder_user)
                .into(holder.user_pic);

        return vi;
    }

    private class ViewHolder {
        CircleImageView user_pic;
        TextView user_name, user_address;
    }
}
