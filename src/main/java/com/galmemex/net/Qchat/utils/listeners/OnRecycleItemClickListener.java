package com.galmemex.net.Qchat.utils.listeners;

import android.view.View;

/**
 * Clicks on a list item, with the item's data and position.
 */
public interface OnRecycleItemClickListener<T> {

    void onItemClicked(View view, T data, int position);

    void onItemLongClicked(View view, T data, int position);
}
