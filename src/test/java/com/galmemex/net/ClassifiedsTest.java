package com.galmemex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmemex.net.Adapters.ClassifiedsPagerAdapter;
import com.galmemex.net.Models.ClassifiedsModel;
import com.galmemex.net.fragment.AddClassifieds;
import com.galmemex.net.fragment.Classifieds;
import com.galmemex.net.fragment.Classifieds_Escort;
import com.galmemex.net.fragment.Classifieds_Party_All;
import com.galmemex.net.fragment.Classifieds_Stripper;
import com.galmemex.net.fragment.Search_Classifieds;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Classifieds: the category tabs, My Classifieds, adding and searching, the Hostess/Stripper lists. */
public class ClassifiedsTest extends AppTest {

    private Main_Activity main;

    /** Main_Activity of the logged-in seed user 1 (Ann), with the side menu entry at this position opened. */
    private Fragment menu(int position) {
        main = startAsAnn();
        main.displayView(position);
        shadowOf(main.getMainLooper()).idle();
        return shown();
    }

    private Fragment show(Fragment f) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commitNow();
        return f;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private <T extends Fragment> T waitShown(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown()));
        return type.cast(shown());
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.invite);
    }

    /** The fragment's list once it holds count classifieds. */
    private ListView listed(Fragment f, int count) {
        waitFor(count + " classifieds", () -> f.getView() != null && list(f).getAdapter().getCount() == count);
        return list(f);
    }

    private static ClassifiedsModel item(ListView list, int i) {
        return (ClassifiedsModel) list.getAdapter().getItem(i);
    }

    /** Taps the first row and gives the details screen it starts. */
    private <T extends Activity> T tapFirst(ListView list, Class<T> details) {
        waitFor("the first row", () -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(main);
        assertEquals(details.getName(), next.getComponent().getClassName());
        return start(details, next);
    }

    private void pick(View form, int id, int rows, String item) {
        Spinner s = form.findViewById(id);
        waitFor(item + " in its spinner", () -> s.getAdapter() != null && s.getAdapter().getCount() == rows);
        for (int i = 0; i < rows; i++) {
            if (s.getAdapter().getItem(i).equals(item)) {
                s.setSelection(i, false);
            }
        }
        waitFor(item + " picked", () -> item.equals(s.getSelectedItem()));
    }

    private void place(View form) {
        pick(form, R.id.country, 3, "India");
        pick(form, R.id.state, 3, "Maharashtra");
        pick(form, R.id.city, 3, "Mumbai");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryTabsListTheirClassifiedsAndOpenDetails() {
        Classifieds classifieds = (Classifieds) menu(6);
        ViewPager pager = classifieds.getView().findViewById(R.id.pager);
        waitFor("the category tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Hostess", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        waitFor("the Hostess tab", () -> classifieds.getChildFragmentManager().getFragments().size() == 3);
        for (Fragment tab : classifieds.getChildFragmentManager().getFragments()) {
            String category = tab.getArguments().getString("Title");
            ListView list = listed(tab, category.equals("Party") ? 3 : 1);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(category, item(list, i).getCategory());
            }
        }
        ListView party = list(classifieds.getChildFragmentManager().getFragments().get(0));
        ClassifiedDetails details = tapFirst(party, ClassifiedDetails.class);
        assertEquals("Party", text(details, R.id.party_title));
        assertEquals("Mumbai , Maharashtra , India", text(details, R.id.prty_location));
        assertEquals("Expiry Date : 2030-12-31", text(details, R.id.exp_date));
    }

    @Test
    public void myClassifiedsListsOnlyTheUsersOwn() {
        ListView list = listed(menu(7), 1);
        assertEquals("Ann Lee", item(list, 0).getPostby());
        assertEquals("Pune", item(list, 0).getCity());
    }

    /** Picks the flyer in the gallery the form opens. */
    private void chooseFlyer(View form, Intent flyer) {
        form.findViewById(R.id.choose_flyer).performClick();
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, flyer);
    }

    private void expiry(View form, int year, int month, int day) {
        form.findViewById(R.id.expiredate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void addedClassifiedIsFoundBySearch() throws Exception {
        menu(6);
        shadowOf(main).clickMenuItem(R.id.action_add_classifieds);
        View form = waitShown(AddClassifieds.class).getView();
        pick(form, R.id.category, 4, "Hostess");
        place(form);
        expiry(form, 2031, 0, 15);
        Intent flyer = picked(".png");
        chooseFlyer(form, flyer);
        form.findViewById(R.id.submit).performClick();
        waitForDialog("Classified added successfully");
        waitShown(Classifieds.class);

        shadowOf(main).clickMenuItem(R.id.action_search_classifieds);
        View search = waitShown(Search_Classifieds.class).getView();
        pick(search, R.id.category, 4, "Hostess");
        place(search);
        search.findViewById(R.id.search).performClick();
        ListView list = listed(waitShown(Classifieds_Party_All.class), 1);
        ClassifiedsModel found = item(list, 0);
        assertEquals("Ann Lee", found.getPostby());
        assertEquals("2031-01-15", found.getExpiredate());
        try (InputStream in = new URL(found.getFlyer()).openStream()) {
            assertArrayEquals(Files.readAllBytes(Path.of(flyer.getData().getPath())), in.readAllBytes());
        }
    }

    private static void submitSays(View form, String toast) {
        form.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addClassifiedsNeedsEveryFieldAndShowsFail() throws Exception {
        menu(0);
        View form = show(new AddClassifieds()).getView();
        submitSays(form, "Please select Category");
        pick(form, R.id.category, 4, "Party");
        submitSays(form, "Please select Expiry Date");
        expiry(form, 2031, 5, 1);
        submitSays(form, "Please select Flyer");
        chooseFlyer(form, picked(".png"));
        SessionManager.save_user_id(prefs, "99");
        form.findViewById(R.id.submit).performClick();
        waitForDialog("User not found");
        assertTrue(shown() instanceof AddClassifieds);
    }

    @Test
    public void hostessAndStripperPagesOpenStripperDetails() {
        menu(0);
        ClassifiedsPagerAdapter tabs = new ClassifiedsPagerAdapter(main.getSupportFragmentManager(),
                new CharSequence[]{"Party", "Hostess", "Stripper"}, 3);
        Fragment hostess = show(tabs.getItem(1));
        assertTrue(hostess instanceof Classifieds_Escort);
        assertEquals("Hostess", item(listed(hostess, 1), 0).getCategory());
        tapFirst(list(hostess), ClassifiedDetailsStripper.class);

        Fragment stripper = show(tabs.getItem(2));
        assertTrue(stripper instanceof Classifieds_Stripper);
        assertEquals("Stripper", item(listed(stripper, 1), 0).getCategory());
        ClassifiedDetailsStripper details = tapFirst(list(stripper), ClassifiedDetailsStripper.class);
        assertEquals("New York City , New York", text(details, R.id.prty_location));
        assertEquals("Posted By : Dan Brown", text(details, R.id.prty_posted_by));
    }

    private Fragment classifieds(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        Fragment f = new Classifieds_Party_All();
        f.setArguments(args);
        return show(f);
    }

    @Test
    public void classifiedsListPagesUpToTotalPageAndShowsNotFoundOnFail() {
        menu(0);
        Fragment party = classifieds("category_id", "1");
        listed(party, 3);
        waitFor("the last page", () -> party.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(List.of("1", "2"), pages("getClassified", null));

        View none = classifieds("user_id", "5").getView();
        waitFor("notfound", () -> none.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        assertEquals(0, list(shown()).getAdapter().getCount());
    }
}
