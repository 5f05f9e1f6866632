/*
 * Hosts the main screen: a toolbar, a side drawer whose rows map by position to screens, and a
 * container that holds one fragment at a time. onCreate wires the drawer toggle to the toolbar and
 * sets a row click listener, which closes the drawer and calls displayView. On a fresh start,
 * position 0, the dashboard, is shown. displayView swaps a new fragment into frame_container,
 * starts another activity, opens a URL with ACTION_VIEW, or logs out. The default preferences are
 * read through SessionManager for the user id and are wiped on logout.
 */
package com.galmemex.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galmemex.net.Adapters.Menu_List_Adapter;
import com.galmemex.net.fragment.AboutUs;
import com.galmemex.net.fragment.ChangePassword;
import com.galmemex.net.fragment.Chat;
import com.galmemex.net.fragment.Classifieds;
import com.galmemex.net.fragment.Classifieds_Party_All;
import com.galmemex.net.fragment.Dashboard;
import com.galmemex.net.fragment.Friends_list;
import com.galmemex.net.fragment.SearchPartners;
import com.galmemex.net.fragment.UploadPhotos;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;
import com.quickblox.q_municate_core.models.AppSession;

/**
 * The app's main screen: a toolbar, the fragment container and the side menu. The menu
 * entries are picked by their position in Menu_List_Adapter.
 */
public class Main_Activity extends AppCompatActivity {
    DrawerLayout drawer_layout;
    ListView list_slidermenu;
    Menu_List_Adapter adapter;
    ActionBarDrawerToggle toggle;
    TextView text_toolbar;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        text_toolbar = (TextView) toolbar.findViewById(R.id.text_toolbar);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        list_slidermenu = (ListView) findViewById(R.id.list_slidermenu);
        toggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        // syncState makes the drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        adapter = new Menu_List_Adapter(this);
        list_slidermenu.setAdapter(adapter);
        list_slidermenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer_layout.closeDrawer(list_slidermenu);
                displayView(position);
            }
        });

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the previous fragment itself; calling displayView(0) here would replace it with
        // the dashboard.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    /** Opens the screen of the menu entry at this position. */
    public void displayView(int position) {
        Fragment fragment = null;
        Bundle args;
        // Positions must follow the row order of Menu_List_Adapter. Cases 8 and 11 to 14 leave
        // fragment null, so the current screen stays; any other unknown position, such as 15, does
        // nothing at all.
        switch (position) {
            case 0:
                fragment = new Dashboard();
                break;
            case 1:
                fragment = new Friends_list();
                break;
            case 2:
                fragment = new UploadPhotos();
                break;
            case 3:
                // The same fragment as case 2, but its "type" argument is set to "video".
                fragment = new UploadPhotos();
                args = new Bundle();
                args.putString("type", "video");
                fragment.setArguments(args);
                break;
            case 4:
                fragment = new SearchPartners();
                break;
            case 5:
                fragment = new Chat();
                break;
            case 6:
                fragment = new Classifieds();
                break;
            case 7:
                // the user's own classifieds
                fragment = new Classifieds_Party_All();
                args = new Bundle();
                args.putString("Title", getResources().getString(R.string.main_my_classifieds));
                // Passes the logged-in user's id as saved in the preferences by SessionManager.
                args.putString("user_id", SessionManager.get_user_id(prefs));
                fragment.setArguments(args);
                // this list sets no title of its own
                text_toolbar.setText(getResources().getString(R.string.main_my_classifieds).toUpperCase());
                break;
            case 8:
                // The new activity opens on top of this one, which stays below it, so Back returns
                // here.
                startActivity(new Intent(Main_Activity.this, Upgrade_Account.class));
                break;
            case 9:
                fragment = new ChangePassword();
                break;
            case 10:
                fragment = new AboutUs();
                break;
            case 11:
                startActivity(new Intent(Main_Activity.this, UpdateSecurityQuestions.class));
                break;
            case 12:
                // The URL is handled by whichever app answers ACTION_VIEW for it, outside this
                // app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.URL + "terms")));
                break;
            case 13:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.URL + "privacy")));
                break;
            case 14:
                // logout finishes this activity; fragment stays null, so no transaction follows.
                logout();
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // screens opened from inside a fragment are dropped, so Back does not bring them over the new one
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // replace removes whatever fragment is in frame_container; commit only schedules the
            // transaction, it does not run it at once.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    /** Clears the saved session and the chat session, then goes back to Login. */
    public void logout() {
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in the default preferences, not only the session keys. commit
        // writes synchronously, so the data is gone before Login starts.
        editor.clear();
        editor.commit();
        // The chat session is closed and cleared as well, so the next user does not inherit it.
        AppSession.getSession().closeAndClear();
        Intent i = new Intent(Main_Activity.this, Login.class);
        startActivity(i);
        // Finishing removes this screen, so Back from Login does not return to the signed-in menu.
        finish();
    }
}
