/*
 * Drives the partner-search fragments inside one Main_Activity started as Ann. open swaps each
 * form into frame_container, and click follows the app's own navigation. Helpers wait for spinners
 * to fill before picking by text, find rows and checkboxes in the option lists, and read the
 * arguments the forms hand to Search_list. Tests therefore check both what a form sends and which
 * seeded users come back. Failures are covered by pointing Global.URL at a closed port or by
 * saving an unknown user id.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galmemex.net.fragment.AdvanceSearch;
import com.galmemex.net.fragment.AdvanceSearch2;
import com.galmemex.net.fragment.FriendsProfile;
import com.galmemex.net.fragment.SearchPartners;
import com.galmemex.net.fragment.Search_list;
import com.galmemex.net.global.Global;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Partner search: the simple form, both advanced forms, the result list and its paging. */
public class SearchTest extends AppTest {

    /**
     * Started by the first open, or set directly, and shared by all steps of one test.
     */
    private Main_Activity main;

    /** Main_Activity of the logged-in seed user 1 (Ann), showing f. */
    private View open(Fragment f) {
        if (main == null) {
            main = startAsAnn();
        }
        // commitNow applies the replacement at once, so getView returns the new fragment's view.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commitNow();
        return f.getView();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Picks the item as the spinner's drop-down does, once it has rows rows. */
    private void pick(Spinner s, int rows, String item) {
        // Waits for exactly rows entries, so a pick is never made on an empty or partly loaded
        // list.
        waitFor(item + " in its spinner", () -> s.getAdapter() != null && s.getAdapter().getCount() == rows);
        for (int i = 0; i < rows; i++) {
            // Every matching row is selected in turn, so with duplicate texts the last one wins;
            // animate false makes the selection without animation.
            if (s.getAdapter().getItem(i).equals(item)) {
                s.setSelection(i, false);
            }
        }
        waitFor(item + " picked", () -> item.equals(s.getSelectedItem()));
    }

    private void click(View form, int id, Class<? extends Fragment> next) {
        form.findViewById(id).performClick();
        waitFor(next.getSimpleName(), () -> next.isInstance(shown()));
    }

    /** The result list once it shows count users. */
    private ListView results(int count) {
        // The list is looked up once, in whatever fragment is shown now, so callers must already
        // have reached Search_list.
        ListView list = shown().getView().findViewById(R.id.listvw);
        waitFor(count + " results", () -> list.getAdapter().getCount() == count);
        return list;
    }

    private static boolean shows(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with a null convertView, so rows that aren't on
            // screen are checked too.
            if (contains(list.getAdapter().getView(i, null, list), name)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the user and waits for his profile. */
    private void openProfile(ListView list, String name) {
        // Always taps the first row. The name is used only to recognise the profile, so callers
        // pass lists where that user is at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the profile", () -> shown() instanceof FriendsProfile);
        View profile = shown().getView();
        // The profile shows the name upper-cased, so the check looks for that form.
        waitFor(name + "'s profile", () -> contains(profile, name.toUpperCase()));
    }

    @Test
    public void searchPartnersFindsMatchAndOpensProfile() {
        View form = open(new SearchPartners());
        // Country, state and city are picked in that order, each after the one before it is set,
        // and each waits until its own list has three entries.
        pick(form.findViewById(R.id.lknfor), 3, "Male");
        pick(form.findViewById(R.id.country), 3, "India");
        pick(form.findViewById(R.id.state), 3, "Maharashtra");
        pick(form.findViewById(R.id.city), 3, "Pune");
        ((EditText) form.findViewById(R.id.age_from)).setText("25");
        ((EditText) form.findViewById(R.id.age_to)).setText("35");
        click(form, R.id.search, Search_list.class);
        ListView list = results(1);
        assertTrue(shows(list, "Bob Smith"));
        openProfile(list, "Bob Smith");
    }

    @Test
    public void searchPartnersNeedsLookingForAndSwapsReversedAges() {
        View form = open(new SearchPartners());
        // Waits for the genders but picks none, so the refusal is tested with the options present.
        waitFor("genders", () -> ((Spinner) form.findViewById(R.id.lknfor)).getCount() == 3);
        form.findViewById(R.id.search).performClick();
        assertEquals("Please select Looking For", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SearchPartners);

        pick(form.findViewById(R.id.lknfor), 3, "Male");
        ((EditText) form.findViewById(R.id.age_from)).setText("35");
        ((EditText) form.findViewById(R.id.age_to)).setText("25");
        click(form, R.id.search, Search_list.class);
        // The range 35 to 25 is sent as 25 to 35, so the form swaps reversed bounds before
        // building the arguments.
        assertEquals("25", shown().getArguments().getString("age_from"));
        assertEquals("35", shown().getArguments().getString("age_to"));
        // Without the age range used in the first test, two users match.
        ListView list = results(2);
        assertTrue(shows(list, "Bob Smith") && shows(list, "Carl Jones"));
    }

    @Test
    public void searchPartnersAsksForLookingForBeforeTheGendersLoad() {
        // No wait here: search is tapped while the genders may still be loading, and it must still
        // be refused.
        View form = open(new SearchPartners());
        form.findViewById(R.id.search).performClick();
        assertEquals("Please select Looking For", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SearchPartners);
    }

    /** Picks India, Maharashtra and Pune in the form's location spinners. */
    private void pickPune(View form) {
        pick(form.findViewById(R.id.country), 3, "India");
        pick(form.findViewById(R.id.state), 3, "Maharashtra");
        pick(form.findViewById(R.id.city), 3, "Pune");
    }

    private void assertArgs(String country, String state, String city) {
        Bundle args = shown().getArguments();
        // Comparing whole lists puts all three values into one failure message.
        assertEquals(List.of(country, state, city),
                List.of(args.getString("country"), args.getString("state"), args.getString("city")));
    }

    @Test
    public void anotherCountrySearchesWithoutTheOldStateAndCity() {
        View form = open(new SearchPartners());
        pick(form.findViewById(R.id.lknfor), 3, "Male");
        pickPune(form);
        // A new country after Pune must drop the old state and city. The state spinner is awaited
        // until it holds the new country's states.
        pick(form.findViewById(R.id.country), 3, "United States");
        Spinner state = form.findViewById(R.id.state);
        waitFor("the new states", () -> "California".equals(state.getItemAtPosition(1)));
        click(form, R.id.search, Search_list.class);
        // State and city go out empty rather than as the earlier Maharashtra and Pune.
        assertArgs("231", "", "");

        form = open(new AdvanceSearch2());
        pickPune(form);
        // Going back to the Select Country entry clears all three arguments.
        pick(form.findViewById(R.id.country), 3, "Select Country");
        click(form, R.id.adv_search, Search_list.class);
        assertArgs("", "", "");
        // Back gives new, empty spinners; a search before they load sends no old place
        main.getSupportFragmentManager().popBackStackImmediate();
        // After the pop, the form is a new view, so it is looked up again and Pune is picked on
        // it.
        pickPune(form = shown().getView());
        click(form, R.id.adv_search, Search_list.class);
        // This second pop gives fresh spinners that are not awaited. Searching straight away must
        // send empty place values, not the Pune picked on the earlier form.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(shown().getView(), R.id.adv_search, Search_list.class);
        assertArgs("", "", "");
    }

    /** The option spinner of the group at this row of the AdvanceSearch2 list. */
    private Spinner group(View form, int row) {
        ListView groups = form.findViewById(R.id.advance_list);
        // Waits for three drawn group rows, because getChildAt only reaches rows that have been
        // laid out.
        waitFor("the option groups", () -> groups.getChildCount() == 3);
        return groups.getChildAt(row).findViewById(R.id.spinner);
    }

    @Test
    public void advanceSearch2FindsMatchAndOpensProfile() {
        click(open(new SearchPartners()), R.id.adv_search, AdvanceSearch2.class);
        View form = shown().getView();
        // Rows are zero-based: row 1 is the group holding Athletic, whose spinner has four
        // entries.
        pick(group(form, 1), 4, "Athletic");
        pick(form.findViewById(R.id.country), 3, "United States");
        click(form, R.id.adv_search, Search_list.class);
        ListView list = results(1);
        assertTrue(shows(list, "Dan Brown"));
        openProfile(list, "Dan Brown");
    }

    @Test
    public void advanceSearch2KeepsOnePickPerGroup() {
        View form = open(new AdvanceSearch2());
        pick(group(form, 0), 5, "Reading");
        // A second pick in a group replaces the first, and picking Select clears group 1, so each
        // group keeps at most one pick.
        pick(group(form, 0), 5, "Movies");
        pick(group(form, 1), 4, "Slim");
        pick(group(form, 1), 4, "Select");
        // a redrawn list (e.g. scrolled) shows and keeps the group's pick
        ListView groups = form.findViewById(R.id.advance_list);
        ((android.widget.BaseAdapter) groups.getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged requests a new layout, and waiting for it to finish means
        // group(form, 0) reads a rebuilt row.
        waitFor("the redrawn groups", () -> !groups.isLayoutRequested());
        assertEquals("Movies", group(form, 0).getSelectedItem());
        click(form, R.id.adv_search, Search_list.class);
        // A single value is sent, so Reading was replaced and the Slim pick was cleared.
        assertEquals("3", shown().getArguments().getString("selectedoptions"));
        ListView list = results(2);
        assertTrue(shows(list, "Carl Jones") && shows(list, "Eva Green"));
    }

    /** The option's box in the checkbox grid of the group at this row. */
    private CheckBox box(ListView groups, int row, String option) {
        // Searches one group row's grid and returns the CheckBox of the first cell whose text
        // contains option. It throws with the option's name when no cell matches.
        ViewGroup grid = groups.getChildAt(row).findViewById(R.id.options_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (contains(grid.getChildAt(i), option)) {
                return grid.getChildAt(i).findViewById(R.id.option);
            }
        }
        throw new AssertionError(option);
    }

    private void tick(ListView groups, int row, String option) {
        box(groups, row, option).performClick();
    }

    @Test
    public void advanceSearchTicksOptionsAndLists() {
        View form = open(new AdvanceSearch());
        ListView groups = form.findViewById(R.id.advance_list);
        waitFor("the option groups", () -> groups.getChildCount() == 3);
        tick(groups, 0, "Movies");
        tick(groups, 1, "Average");
        // a redrawn list (e.g. scrolled) shows the ticks
        ((android.widget.BaseAdapter) groups.getAdapter()).notifyDataSetChanged();
        waitFor("the redrawn groups", () -> !groups.isLayoutRequested());
        assertTrue(box(groups, 0, "Movies").isChecked() && !box(groups, 0, "Reading").isChecked());
        click(form, R.id.adv_search, Search_list.class);
        // Ticks from two groups are sent together, separated by a comma.
        assertEquals("3,7", shown().getArguments().getString("selectedoptions"));
        assertTrue(shows(results(1), "Carl Jones"));
    }

    @Test
    public void aScreenLeftBeforeItsRepliesComeStaysQuiet() {
        main = startAsAnn();
        // Port 1 on localhost is expected to refuse connections, so every request these screens
        // send fails.
        Global.URL = "http://127.0.0.1:1/";
        open(new SearchPartners());
        open(new AdvanceSearch2());
        open(new AdvanceSearch());
        // Each form is replaced before its reply arrives. Only one error dialog is awaited, and
        // the replaced screens must not break when their failures come in.
        waitForDialog("Error from server");
    }

    @Test
    public void advanceSearchBeforeTheOptionsLoadSearchesAll() {
        click(open(new AdvanceSearch()), R.id.adv_search, Search_list.class);
        // Nothing is ticked before the options load, so the option list goes out empty.
        assertEquals("", shown().getArguments().getString("selectedoptions"));
    }

    @Test
    public void searchListPagesUpToTotalPageOnly() {
        Bundle args = new Bundle();
        args.putString("search", "AdvanceSearch");
        Fragment f = new Search_list();
        f.setArguments(args);
        View v = open(f);
        // Four results over two pages. Once the wheel hides, only pages 1 and 2 may have been
        // requested, none beyond the total.
        results(4);
        waitFor("the last page", () -> v.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(List.of("1", "2"), pages("searchPartner", null));
    }

    /**
     * Builds a simple-search Search_list straight from its arguments, bypassing the form.
     */
    private View searchFor(String lknfor, String ageFrom) {
        Bundle args = new Bundle();
        args.putString("search", "Search");
        args.putString("lknfor", lknfor);
        args.putString("age_from", ageFrom);
        Fragment f = new Search_list();
        f.setArguments(args);
        return open(f);
    }

    @Test
    public void searchListShowsNoResultFailAndServerError() {
        // No seeded user matches, so the empty-state text shows and the adapter stays empty.
        View v = searchFor("2", "50");
        waitFor("No Result Found", () -> v.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        assertTrue(contains(v, "No Result Found"));
        assertEquals(0, ((ListView) v.findViewById(R.id.listvw)).getAdapter().getCount());

        // An unknown user id makes the backend reply with an error that the screen shows in a
        // dialog.
        SessionManager.save_user_id(prefs, "99");
        searchFor("1", "");
        waitForDialog("User not found");

        Global.URL = "http://127.0.0.1:1/";
        searchFor("1", "");
        waitForDialog("Error from server");
    }
}
