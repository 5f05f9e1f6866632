/*
 * Shows the signed-in user's profile from the values stored in the session preferences, with no
 * network request. The values are read once in onCreateView. The edit button swaps in EditProfile
 * on the back stack, and returning runs onCreateView again, so the screen shows whatever the
 * session holds at that time.
 */
package com.galmemex.net.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galmemex.net.R;
import com.galmemex.net.global.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The user's own profile as saved in the session; the edit button opens EditProfile.
 */
public class UserProfile extends Fragment {
    CircleImageView profile_pic;
    TextView uname, uage, address, tv_about_me, tv_looking_for;
    Button edit_profile_button;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_profile, container, false);

        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.user_profile_string).toUpperCase());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        profile_pic = (CircleImageView) v.findViewById(R.id.profile_pic);
        uname = (TextView) v.findViewById(R.id.uname);
        uage = (TextView) v.findViewById(R.id.uage);
        address = (TextView) v.findViewById(R.id.address);
        tv_about_me = (TextView) v.findViewById(R.id.tv_about_me);
        tv_looking_for = (TextView) v.findViewById(R.id.tv_looking_for);
        edit_profile_button = (Button) v.findViewById(R.id.edit_profile_button);

        // The placeholder_user drawable is shown while Glide loads the saved image URL.
        Glide.with(getActivity()).load(SessionManager.get_image(prefs)).placeholder(R.drawable.placeholder_user).into(profile_pic);
        uname.setText(SessionManager.get_name(prefs).toUpperCase());
        uage.setText(SessionManager.get_age(prefs));
        address.setText(SessionManager.get_address(prefs));
        tv_about_me.setText(SessionManager.get_about_me(prefs));
        // The looking-for line is written only when that value is non-empty; for example, "Women",
        // "25" and "35" give "Women 25 - 35". Otherwise the layout's own text stays.
        if (!SessionManager.get_looking_for(prefs).equals("")) {
            tv_looking_for.setText(SessionManager.get_looking_for(prefs) + " " +
                    SessionManager.get_match_age_from(prefs) + " - " + SessionManager.get_match_age_to(prefs));
        }

        edit_profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of addToBackStack, Back returns here and rebuilds this view from the
                // session.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, new EditProfile())
                        .addToBackStack(null).commit();
            }
        });

        return v;
    }

}
