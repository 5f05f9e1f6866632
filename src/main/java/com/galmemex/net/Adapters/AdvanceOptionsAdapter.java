/*
 * Shows a list of option groups, each row holding the group's name and a non-scrolling grid of
 * check boxes, one per option. Each time a row is bound, a fresh inner grid adapter is built over
 * that group's option list. Ticking a box writes the flag straight into the matching OptionsModel,
 * so the caller's own list carries the picks. Row and cell views are reused through holders kept
 * in each view's tag.
 */
package com.galmemex.net.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmemex.net.Models.AdvanceOptionsModel;
import com.galmemex.net.Models.OptionsModel;
import com.galmemex.net.R;
import com.galmemex.net.global.NonScrollableGridView;

import java.util.ArrayList;

public class AdvanceOptionsAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater = null;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row bound last.
     */
    ViewHolder1 holder = null;
    ArrayList<AdvanceOptionsModel> arrayList;
    AdvanceOptionsGridAdapter optionsAdapter;
    public AdvanceOptionsAdapter(Context context, ArrayList<AdvanceOptionsModel> arrayList) {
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
            // Holder lookups happen once per inflated row; a recycled row gets them back from its
            // tag in the else branch.
            vi = inflater.inflate(R.layout.advance_search_list, null);
            holder = new ViewHolder1();
            holder.title = vi.findViewById(R.id.title);
            holder.options_grid =vi.findViewById(R.id.options_grid);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder1) vi.getTag();

        }
        holder.title.setText(arrayList.get(i).getName());
        // A new grid adapter per bind ties the grid to row i's option list; this field keeps only
        // the most recent one.
        optionsAdapter = new AdvanceOptionsGridAdapter(context,arrayList.get(i).getOptions());
        holder.options_grid.setAdapter(optionsAdapter);

        return vi;
    }
    public class AdvanceOptionsGridAdapter extends BaseAdapter {
        Context gridContext;
        LayoutInflater gridInflater = null;
        ArrayList<OptionsModel> options;
        GridViewHolder holder;

        public AdvanceOptionsGridAdapter(Context gridContext, ArrayList<OptionsModel> options) {
            this.gridContext = gridContext;
            // The inflater comes from the outer adapter's context; gridContext is stored but not
            // read in this class.
            gridInflater = (LayoutInflater) AdvanceOptionsAdapter.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The tag carries the current option index, so the listener reads the index at click
            // time instead of relying on a position captured earlier.
            holder.option.setTag(i);
            holder.option.setText(options.get(i).getName());
            // The listener is replaced before the tick is set. The setChecked call below then
            // reports to this listener, which writes the option's own flag back to the same option
            // and leaves the model unchanged.
            holder.option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    int position = (Integer)view.getTag();
                    options.get(position).setSelected(isChecked);
                }
            });
            // A rebound or recycled box shows its option's tick, not the one it had before.
            holder.option.setChecked(options.get(i).getSelected());

            return vi;
        }

        private class GridViewHolder {
            CheckBox option;
        }
    }
    private class ViewHolder1 {
        TextView title;
        NonScrollableGridView options_grid;
    }

}
