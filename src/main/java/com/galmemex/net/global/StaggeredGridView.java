/*
 * Builds a fixed view tree once in the constructor: a horizontal row holding two equal-width
 * vertical columns. It rebuilds the columns' children from the adapter on every setAdapter call
 * and every data change. The observer field links the adapter to populate, and setAdapter moves it
 * from the old adapter to the new one. Clicks reach the single OnItemClickListener through
 * listeners set on each child during populate.
 */
package com.galmemex.net.global;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * The dashboard photo grid: lays the adapter's views out in two columns (item i goes to column
 * i % 2, so the columns keep their own heights) and scrolls. It is filled again whenever the
 * adapter's data changes.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    /**
     * Changing this value also changes how many columns are built and where i % COLUMN_COUNT
     * places items; with 3 columns, item 4 would go to column 1.
     */
    private static final int COLUMN_COUNT = 2;

    private final LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
    private ListAdapter adapter;
    private int itemMargin;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < COLUMN_COUNT; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 splits the row evenly, so each column gets half the width
            // whatever its content.
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from refilling this grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    /** Space in pixels around each item. */
    public void setItemMargin(int margin) {
        // The margin takes effect only at the next populate. Half of it goes on each side, so 10
        // px gives 5 px per side and 10 px between neighbours; an odd 11 px gives 5 per side.
        itemMargin = margin;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Starts from empty columns each time and passes a null convertView, so every item view is
     * built anew by the adapter. With no adapter, the grid is left empty.
     */
    private void populate() {
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout column = columns[i % COLUMN_COUNT];
            View child = adapter.getView(i, null, column);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // position is captured for each item, while the id is read from the
                        // adapter when the click happens.
                        onItemClickListener.onItemClick(StaggeredGridView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
            column.addView(child, params);
        }
    }
}
