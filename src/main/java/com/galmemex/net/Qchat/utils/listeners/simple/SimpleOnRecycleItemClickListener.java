/*
 * Supplies a generic listener whose click and long-click callbacks do nothing, so a subclass can
 * override just the one it needs.
 */
package com.galmemex.net.Qchat.utils.listeners.simple;

import android.view.View;

import com.galmemex.net.Qchat.utils.listeners.OnRecycleItemClickListener;

public class SimpleOnRecycleItemClickListener<T> implements OnRecycleItemClickListener<T>{
    @Override
    public void onItemClicked(View v, T data, int position) {
    }

    @Override
    public void onItemLongClicked(View v, T data, int position) {
    }
}
