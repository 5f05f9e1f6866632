/*
 * Shows profile option groups for editing. Each row holds the group name and a non-scrolling grid,
 * filled with radio buttons when the group's select type is exactly "Single" and with check boxes
 * otherwise. Both inner adapters write picks straight into the selected flags of the group's
 * OptionsModel list, so the caller's list holds the edited profile. The radio grid keeps one pick
 * by clearing every flag and redrawing, while the check grid mirrors each tick.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.R;
import com.galmemex.net.global.NonScrollableGridView;

import java.util.ArrayList;

public class EditAdvanceProfileAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater = null;
    /**
     * Reassigned on every call; refers only to the holder of the row bound last.
     */
    ViewHolder1 holder = null;
    ArrayList<AdvanceOptionsModel> arrayList;
    AdvanceOptionsGridAdapter optionsAdapter;
    AdvanceOptionsGridAdapterMultiple optionsMultipleAdapter;
    public EditAdvanceProfileAdapter(Context context, ArrayList<AdvanceOptionsModel> arrayList) {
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
            vi = inflater.inflate(R.layout.advance_search_list, null);
            holder = new ViewHolder1();
            holder.title = vi.findViewById(R.id.title);
            holder.options_grid =vi.findViewById(R.id.options_grid);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder1) vi.getTag();

        }
        holder.title.setText(arrayList.get(i).getName());
        // Case-sensitive match, so "single" or any other value gets the multiple-choice check box
        // grid.
        if(arrayList.get(i).getSelect_type().equals("Single")){
            // Each bind builds a new grid adapter for row i; the two adapter fields keep only the
            // most recent of each kind.
            optionsAdapter = new AdvanceOptionsGridAdapter(context,arrayList.get(i).getOptions());
            holder.options_grid.setAdapter(optionsAdapter);
        }else {
            optionsMultipleAdapter = new AdvanceOptionsGridAdapterMultiple(context,arrayList.get(i).getOptions());
            holder.options_grid.setAdapter(optionsMultipleAdapter);
        }

        return vi;
    }
    public class AdvanceOptionsGridAdapter extends BaseAdapter {
        Context gridContext;
        LayoutInflater gridInflater = null;
        ArrayList<OptionsModel> options;
        GridRadioViewHolder holder;
        private RadioButton mSelectedRB;
        private int mSelectedPosition = -1;

        public AdvanceOptionsGridAdapter(Context gridContext, ArrayList<OptionsModel> options) {
            this.gridContext = gridContext;
            // The inflater comes from the outer adapter's context; gridContext is stored but not
            // read.
            gridInflater = (LayoutInflater) EditAdvanceProfileAdapter.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                vi = gridInflater.inflate(R.layout.advance_edit_profile_options, null);
                holder = new GridRadioViewHolder();
                holder.option = vi.findViewById(R.id.option);
                vi.setTag(holder);

            } else {
                holder = (GridRadioViewHolder) vi.getTag();

            }
            // The tag holds the current option index, which the click listener reads to know which
            // option was chosen.
            holder.option.setTag(i);
            holder.option.setText(options.get(i).getName());
            // The radio's check comes from the model, which is what lets the redraw after a click
            // show only the chosen option as selected.
            holder.option.setChecked(options.get(i).getSelected());
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // single choice: clear all, then select the clicked option
                    int position = (int) v.getTag();
                    // Example with three options and a click on index 1: the flags go to false,
                    // false, false and then false, true, false. notifyDataSetChanged redraws the
                    // grid, so every radio re-reads its flag.
                    for (int j = 0; j < options.size() ; j++) {
                        options.get(j).setSelected(false);
                    }
                    options.get(position).setSelected(true);
                    notifyDataSetChanged();


                }
            });


            return vi;
        }

        private class GridRadioViewHolder {
            RadioButton option;
        }
    }
    public class AdvanceOptionsGridAdapterMultiple extends BaseAdapter {
        Context gridContext;
        LayoutInflater gridInflater = null;
        ArrayList<OptionsModel> options;
        GridCheckViewHolder holder;


        public AdvanceOptionsGridAdapterMultiple(Context gridContext, ArrayList<OptionsModel> options) {
            this.gridContext = gridContext;
            gridInflater = (LayoutInflater) EditAdvanceProfileAdapter.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                // Multiple choice uses the check box layout, while the single-choice grid uses its
                // own radio layout.
                vi = gridInflater.inflate(R.layout.advance_search_options, null);
                holder = new GridCheckViewHolder();
                holder.option = vi.findViewById(R.id.option);
                vi.setTag(holder);

            } else {
                holder = (GridCheckViewHolder) vi.getTag();

            }
            // The index tag lets one listener per box find the option it stands for at the time of
            // the tick.
            holder.option.setTag(i);
            holder.option.setText(options.get(i).getName());
            // The tick is applied before this bind's listener is attached. On a reused box, the
            // call reaches the listener attached earlier, which addresses the index in the tag set
            // just above.
            holder.option.setChecked(options.get(i).getSelected());
            holder.option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    int position = (Integer)view.getTag();
                    options.get(position).setSelected(isChecked);
                }
            });

            return vi;
        }

        private class GridCheckViewHolder {
            CheckBox option;
        }
    }
    private class ViewHolder1 {
        TextView title;
        NonScrollableGridView options_grid;
    }

}
