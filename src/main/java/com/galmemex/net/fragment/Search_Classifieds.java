/*
 * Lets the user narrow classifieds by category and place, then opens the results. The selectors
 * are run by AddClassifieds.Choices, built over this fragment's root view with its own Volley
 * queue. The search button reads the four chosen ids from it and passes them as arguments to
 * Classifieds_Party_All.
 */
package com.galmemex.net.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.Volley;
import com.galmemex.net.R;

/**
 * Search form for classifieds: category and country/state/city, each optional. The results are
 * shown by a Classifieds_Party_All given the chosen ids ("" for any).
 */
public class Search_Classifieds extends Fragment {

    AddClassifieds.Choices choices;
    Button search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_classifieds, container, false);

        TextView title = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.text_toolbar);
        title.setText(getResources().getString(R.string.search_classifieds_title).toUpperCase());

        // Built after inflation because it works on the inflated root; a new Choices and queue are
        // made each time this view is recreated.
        choices = new AddClassifieds.Choices(getActivity(), Volley.newRequestQueue(getActivity()), v);
        search = (Button) v.findViewById(R.id.search);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new Classifieds_Party_All();
                Bundle bundle = new Bundle();
                // Read at click time, so the ids reflect the selections current when the button is
                // pressed.
                bundle.putString("category_id", choices.categoryId());
                bundle.putString("country_id", choices.countryId());
                bundle.putString("state_id", choices.stateId());
                bundle.putString("city_id", choices.cityId());
                fragment.setArguments(bundle);
                // The transaction is added to the back stack, so Back destroys the results and
                // runs onCreateView here again.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                        .addToBackStack(null).commit();
            }
        });

        return v;
    }
}
