/*
 * Shows the chat screen by inflating its layout and setting the activity toolbar's title to the
 * upper-cased chat string; it keeps no state and makes no requests.
 */
package com.galmemex.net.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galmemex.net.R;

public class Chat extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat, container, false);

        // The toolbar is found in the host activity's view, not in this fragment's layout.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        TextView tb_title = (TextView)toolbar.findViewById(R.id.text_toolbar);

        tb_title.setText(getResources().getString(R.string.chat_string).toUpperCase());

        return rootView;
    }
}
