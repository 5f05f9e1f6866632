/*
 * Shows the help screen. It puts the upper-cased help string into the host activity's toolbar
 * title, and it makes the info text a tap-to-email link. A tap opens a send chooser addressed to
 * whatever address that text currently shows.
 */
package com.galmemex.net.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.galmemex.net.R;

public class AboutUs extends Fragment {
    SharedPreferences prefs;
    Button change_pass;
    RequestQueue queue;
    TextView info;
    ProgressWheel progress_wheel;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_us, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The toolbar belongs to the host activity, not to this fragment's layout. The host must
        // contain a toolbar with a text_toolbar child, or this lookup chain fails with a null
        // pointer.
        Toolbar toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView text_toolbar = (TextView) toolbar1.findViewById(R.id.text_toolbar);
        text_toolbar.setText(getResources().getString(R.string.help_string).toUpperCase());

        info = (TextView )v.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, not when the view is created. The address goes
                // into both the mailto URI and EXTRA_EMAIL, and the subject is filled with the app
                // name.
                Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"+info.getText().toString()));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{info.getText().toString()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setType("text/plain");
                // The chooser lists every app that accepts text/plain sends, so the user picks the
                // mail client each time.
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
        progress_wheel = (ProgressWheel ) v.findViewById(R.id.progress_wheel);
        return v;
    }

}
