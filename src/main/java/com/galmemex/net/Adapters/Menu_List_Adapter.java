/*
 * Supplies a fixed list of fifteen navigation menu labels to a list view, each row a single text
 * item. getItem returns the label string and the item id is its position, so Dashboard is 0 and
 * Logout is 14.
 */
package com.galmemex.net.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmemex.net.R;

import java.util.ArrayList;

public class Menu_List_Adapter extends BaseAdapter {
    Context context;
    /**
     * Labels in display order, filled once in the constructor and not changed afterwards.
     */
    ArrayList<String> text;
    LayoutInflater inflater = null;
    Activity activity;
    public Menu_List_Adapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text = new ArrayList<>();
        text.add("Dashboard");
        text.add("Friends");
        text.add("Add/Remove Photo");
        text.add("Add/Remove Video");
        text.add("Search Partners");
        text.add("Chat/Video Chat");
        text.add("Classifieds");
        text.add("My Classifieds");
        text.add("Upgrade Account");
        text.add("Change Password");
        text.add("Help");
        text.add("Update Security Questions");
        text.add("Tearms & Conditions");
        text.add("Privacy Policy");
        text.add("Logout");

    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int i) {
        return text.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi;
        // A new row is inflated on every call and the recycled view is ignored, so no holder or
        // tag is involved.
        vi = inflater.inflate(R.layout.list_adapter_item, null);
        TextView title = vi.findViewById(R.id.textView_list_item);
        title.setText(text.get(i));
        return vi;
    }
}
