package com.galmemex.net.Adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galmemex.net.fragment.Classifieds_Escort;
import com.galmemex.net.fragment.Classifieds_Party;
import com.galmemex.net.fragment.Classifieds_Stripper;

public class ClassifiedsPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // Titles of the tabs, passed in when this adapter is created
    int NumbOfTabs; // Number of tabs, passed in when this adapter is created

    /**
     * Titles needs at least mNumbOfTabs entries, because getPageTitle indexes it by every page
     * position.
     */
    public ClassifiedsPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Classifieds_Party();
            case 1:
                return new Classifieds_Escort();
            case 2:
                return new Classifieds_Stripper();
        }
        // Any position other than 0, 1 or 2 also gets a party page.
        return new Classifieds_Party();
    }


    @Override
    public CharSequence getPageTitle(int position) {

        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so pages are rebuilt fresh after a restore.
        return null;
    }
}
