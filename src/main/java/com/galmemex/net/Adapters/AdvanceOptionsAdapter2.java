/*
 * Shows a list of option groups, each row holding the group's name and a spinner of its option
 * names, and keeps one pick per group in the OptionsModel selected flags. Index 0 of every option
 * list is a placeholder that is never flagged. The spinner's tag holds the index of the group it
 * shows. When a row is recycled, getView first saves the spinner's current position into that
 * earlier group. It then rebinds the spinner to the new group, restores the flagged option and
 * attaches a listener that copies later picks back into the model.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.R;

import java.util.ArrayList;

public class AdvanceOptionsAdapter2 extends BaseAdapter {
    Context context;
    LayoutInflater inflater = null;
    /**
     * Reassigned on each call; refers only to the holder of the row bound last.
     */
    private ViewHolder1 holder = null;
    private ArrayList<AdvanceOptionsModel> arrayList;
    AdvanceOptionsGridAdapter optionsAdapter;
    public AdvanceOptionsAdapter2(Context context, ArrayList<AdvanceOptionsModel> arrayList) {
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View vi = view;
        if (view == null) {
            vi = inflater.inflate(R.layout.advance_search_list2, null);
            holder = new ViewHolder1();
            holder.title = vi.findViewById(R.id.title);
            holder.spinner = vi.findViewById(R.id.spinner);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder1) vi.getTag();
            // A pick the spinner has not reported yet (the list redraws first) is kept for the
            // group it was made in, before the new adapter below resets the spinner.
            int shown = (Integer) holder.spinner.getTag();
            // Example: if the recycled spinner showed group 3 at position 2, every option of group
            // 3 from index 1 on becomes false except option 2, which becomes true.
            for (int k = 1; k < arrayList.get(shown).getOptions().size(); k++) {
                arrayList.get(shown).getOptions().get(k).setSelected(k == holder.spinner.getSelectedItemPosition());
            }

        }
        holder.title.setText(arrayList.get(i).getName());
        // getNameList keeps option order, so spinner position k is option index k, which the
        // restore loop, the save loop and the listener all rely on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, getNameList(arrayList.get(i).getOptions()));
        holder.spinner.setAdapter(adapter);
        // A rebind shows the group's current pick, so the listener below keeps it, not clears it.
        for (int k = 1; k < arrayList.get(i).getOptions().size(); k++) {
            // If several options are flagged, the last one wins. If none is, the spinner stays at
            // position 0, where setting the new adapter put it.
            if (arrayList.get(i).getOptions().get(k).getSelected()) {
                holder.spinner.setSelection(k);
            }
        }
        // The tag is set before the listener is attached. Callbacks for this bind read it from
        // parent and so address group i, and the save step reads the same tag on the next rebind.
        holder.spinner.setTag(i);

        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Position 0 ("Select") is never marked selected. A pick clears the group's other
              // picks, so picking "Select" clears the group.
              int group = (Integer)parent.getTag();
              // Example with options Select, A, B, C: picking position 2 sets A false, B true and
              // C false; picking position 0 sets all three false.
              for (int k = 1; k < arrayList.get(group).getOptions().size(); k++) {
                  arrayList.get(group).getOptions().get(k).setSelected(k == position);
              }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return vi;
    }
    /**
     * Collects option names in list order; an empty option list gives an empty spinner.
     */
    public ArrayList<String> getNameList(ArrayList<OptionsModel> optionsModels){
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i <optionsModels.size() ; i++) {
            names.add(optionsModels.get(i).getName());
        }
        return  names;
    }
    /**
     * Grid of check boxes over one option list; a tick sets the selected flag of the option whose
     * index is in the box's tag.
     */
    public class AdvanceOptionsGridAdapter extends BaseAdapter {
        Context gridContext;
        LayoutInflater gridInflater = null;
        ArrayList<OptionsModel> options;
        GridViewHolder holder;

        public AdvanceOptionsGridAdapter(Context gridContext, ArrayList<OptionsModel> options) {
            this.gridContext = gridContext;
            gridInflater = (LayoutInflater) AdvanceOptionsAdapter2.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.options  = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View vi = view;
            if (view == null) {
                vi = gridInflater.inflate(R.layout.advance_search_options, null);
                holder = new GridViewHolder();
                holder.option = vi.findViewById(R.id.option);
                vi.setTag(holder);

            } else {
                holder = (GridViewHolder) vi.getTag();

            }
            // The tag holds the current option index, so one listener per box finds the right
            // option even after the view is reused.
            holder.option.setTag(i);
            holder.option.setText(options.get(i).getName());
            holder.option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    int position = (Integer)view.getTag();
                    options.get(position).setSelected(isChecked);
                }
            });

            return vi;
        }

        private class GridViewHolder {
            CheckBox option;
        }
    }
    private class ViewHolder1 {
        TextView title;
        Spinner spinner;
    }

}
