/*
 * Drives the classifieds screens of Main_Activity, logged in as seeded user 1, against a Flaky
 * backend that records every form and can fail one getClassified page or drop the city of a
 * reply's second row. Fragments go into R.id.frame_container either through the side menu or
 * directly through show. Tests wait on each fragment's ListView (R.id.invite) until its adapter
 * holds the expected count. Several tests add another user's classifieds with post so lists span
 * pages. They then compare the pages the app asked for, read back from posts through pages,
 * against the expected order. Spinners, the date picker and the gallery result are fed through
 * helper methods.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmemex.backend.BackendServer;
import com.galmemex.net.Adapters.ClassifiedsPagerAdapter;
import com.galmemex.net.Models.ClassifiedsModel;
import com.galmemex.net.fragment.AddClassifieds;
import com.galmemex.net.fragment.Classifieds;
import com.galmemex.net.fragment.Classifieds_Escort;
import com.galmemex.net.fragment.Classifieds_Party_All;
import com.galmemex.net.fragment.Classifieds_Stripper;
import com.galmemex.net.fragment.Search_Classifieds;
import com.galmemex.net.global.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** Classifieds: the category tabs, My Classifieds, adding and searching, the Hostess/Stripper lists. */
public class ClassifiedsTest extends AppTest {

    /**
     * Set only by menu and read by every other helper, so each test calls menu before anything
     * else.
     */
    private Main_Activity main;

    /** Main_Activity of the logged-in seed user 1 (Ann), with the side menu entry at this position opened. */
    private Fragment menu(int position) {
        main = startAsAnn();
        // displayView is called directly instead of clicking the list, and the idle runs its
        // fragment transaction before shown() reads the container.
        main.displayView(position);
        shadowOf(main.getMainLooper()).idle();
        return shown();
    }

    private Fragment show(Fragment f) {
        // commitNow runs the transaction at once, so getView() is usable as soon as this returns.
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
        // getView() is null until the fragment's view exists, so it is checked before the list is
        // touched; the count rises as reply pages arrive.
        waitFor(count + " classifieds", () -> f.getView() != null && list(f).getAdapter().getCount() == count);
        return list(f);
    }

    private static ClassifiedsModel item(ListView list, int i) {
        return (ClassifiedsModel) list.getAdapter().getItem(i);
    }

    /** Taps the first row and gives the details screen it starts. */
    private <T extends Activity> T tapFirst(ListView list, Class<T> details) {
        // Rows are laid out only after the adapter has data, so the click waits for a first child
        // view.
        waitFor("the first row", () -> list.getChildCount() > 0);
        // performItemClick goes through the list's item listener as a tap would, which is what
        // starts the details screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(main);
        assertEquals(details.getName(), next.getComponent().getClassName());
        return start(details, next);
    }

    private void pick(View form, int id, int rows, String item) {
        Spinner s = form.findViewById(id);
        // The spinner's rows come from a backend reply, so reaching the expected count shows the
        // reply has been applied: four for category, three for country, state and city.
        waitFor(item + " in its spinner", () -> s.getAdapter() != null && s.getAdapter().getCount() == rows);
        for (int i = 0; i < rows; i++) {
            if (s.getAdapter().getItem(i).equals(item)) {
                // Selecting without animation applies at once; the loop does not stop at the
                // match, so a repeated item would leave the later row selected.
                s.setSelection(i, false);
            }
        }
        // Waiting for the selection to take lets place rely on it before it reads the next
        // spinner.
        waitFor(item + " picked", () -> item.equals(s.getSelectedItem()));
    }

    private void place(View form) {
        // Country, state and city are picked in this order, and each pick waits for its own
        // spinner to be filled before choosing.
        pick(form, R.id.country, 3, "India");
        pick(form, R.id.state, 3, "Maharashtra");
        pick(form, R.id.city, 3, "Mumbai");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryTabsListTheirClassifiedsAndOpenDetails() {
        // The cast shows this menu entry puts the Classifieds pager in the container.
        Classifieds classifieds = (Classifieds) menu(6);
        ViewPager pager = classifieds.getView().findViewById(R.id.pager);
        waitFor("the category tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Hostess", pager.getAdapter().getPageTitle(1));
        // From the middle tab the ViewPager keeps one page on each side, so all three category
        // fragments exist once it settles.
        pager.setCurrentItem(1);
        waitFor("the Hostess tab", () -> classifieds.getChildFragmentManager().getFragments().size() == 3);
        for (Fragment tab : classifieds.getChildFragmentManager().getFragments()) {
            String category = tab.getArguments().getString("Title");
            // The seeded data gives Party three rows and each of the other two categories one.
            ListView list = listed(tab, category.equals("Party") ? 3 : 1);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(category, item(list, i).getCategory());
            }
        }
        // The first child fragment is the Party tab, and its first row opens ClassifiedDetails.
        ListView party = list(classifieds.getChildFragmentManager().getFragments().get(0));
        ClassifiedDetails details = tapFirst(party, ClassifiedDetails.class);
        assertEquals("Party", text(details, R.id.party_title));
        // The location joins city, state and country with " , ", as the details screen shows it.
        assertEquals("Mumbai , Maharashtra , India", text(details, R.id.prty_location));
        assertEquals("Expiry Date : 2030-12-31", text(details, R.id.exp_date));
    }

    @Test
    public void myClassifiedsListsOnlyTheUsersOwn() {
        // This menu entry lists only the logged-in user's classifieds, which hold one seeded row.
        ListView list = listed(menu(7), 1);
        assertEquals("Ann Lee", item(list, 0).getPostby());
        assertEquals("Pune", item(list, 0).getCity());
    }

    /** Picks the flyer in the gallery the form opens. */
    private void chooseFlyer(View form, Intent flyer) {
        form.findViewById(R.id.choose_flyer).performClick();
        // receiveResult hands the picked file back through the intent the form started, as a
        // gallery app would.
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, flyer);
    }

    private void expiry(View form, int year, int month, int day) {
        form.findViewById(R.id.expiredate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the call expiry(form, 2031, 0, 15) is stored
        // as 2031-01-15, as the search check later expects.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void addedClassifiedIsFoundBySearch() throws Exception {
        menu(6);
        // The options menu's add action replaces the pager with AddClassifieds, which waitShown
        // then finds in the container.
        shadowOf(main).clickMenuItem(R.id.action_add_classifieds);
        View form = waitShown(AddClassifieds.class).getView();
        pick(form, R.id.category, 4, "Hostess");
        place(form);
        expiry(form, 2031, 0, 15);
        Intent flyer = picked(".png");
        chooseFlyer(form, flyer);
        form.findViewById(R.id.submit).performClick();
        waitForDialog("Classified added successfully");
        // After the success dialog the app goes back to the Classifieds pager, which must happen
        // before the search action is used.
        waitShown(Classifieds.class);

        shadowOf(main).clickMenuItem(R.id.action_search_classifieds);
        View search = waitShown(Search_Classifieds.class).getView();
        pick(search, R.id.category, 4, "Hostess");
        place(search);
        search.findViewById(R.id.search).performClick();
        // The search opens a Classifieds_Party_All list holding just the one match.
        ListView list = listed(waitShown(Classifieds_Party_All.class), 1);
        ClassifiedsModel found = item(list, 0);
        assertEquals("Ann Lee", found.getPostby());
        assertEquals("2031-01-15", found.getExpiredate());
        // The flyer URL the backend hands back must serve exactly the bytes of the file picked
        // earlier.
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
        // Menu entry 0 only provides a running Main_Activity; the form is then placed directly
        // with show.
        menu(0);
        View form = show(new AddClassifieds()).getView();
        // Each missing field is reported by a toast in turn, first the category, then the expiry
        // date, then the flyer.
        submitSays(form, "Please select Category");
        pick(form, R.id.category, 4, "Party");
        submitSays(form, "Please select Expiry Date");
        expiry(form, 2031, 5, 1);
        submitSays(form, "Please select Flyer");
        chooseFlyer(form, picked(".png"));
        // A user id the backend does not know makes the add fail with a dialog, and the form must
        // stay shown rather than go back to the list.
        SessionManager.save_user_id(prefs, "99");
        form.findViewById(R.id.submit).performClick();
        waitForDialog("User not found");
        assertTrue(shown() instanceof AddClassifieds);
    }

    @Test
    public void hostessAndStripperPagesOpenStripperDetails() {
        menu(0);
        // The adapter is built by hand with three titles so getItem hands back the Hostess and
        // Stripper fragments directly, outside any pager.
        ClassifiedsPagerAdapter tabs = new ClassifiedsPagerAdapter(main.getSupportFragmentManager(),
                new CharSequence[]{"Party", "Hostess", "Stripper"}, 3);
        Fragment hostess = show(tabs.getItem(1));
        assertTrue(hostess instanceof Classifieds_Escort);
        assertEquals("Hostess", item(listed(hostess, 1), 0).getCategory());
        // Hostess rows open the same ClassifiedDetailsStripper screen as Stripper rows.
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
        // Classifieds_Party_All is filtered by whichever argument it is given, a category_id or a
        // user_id, as the next test uses both.
        Fragment f = new Classifieds_Party_All();
        f.setArguments(args);
        return show(f);
    }

    @Test
    public void classifiedsListPagesUpToTotalPageAndShowsNotFoundOnFail() {
        menu(0);
        Fragment party = classifieds("category_id", "1");
        listed(party, 3);
        // Hiding the wheel marks the last page's reply, so no page request is still on its way
        // when the pages are compared.
        waitFor("the last page", () -> party.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        // Category 1's three rows come over two pages, so the list asks for page 1, then page 2,
        // and no more.
        assertEquals(List.of("1", "2"), pages("getClassified", null));

        // With user id 5 the list gets no rows and must show its notfound view.
        View none = classifieds("user_id", "5").getView();
        waitFor("notfound", () -> none.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        assertEquals(0, list(shown()).getAdapter().getCount());
    }

    /** The backend; it can fail one getClassified page, or leave out the city of each page's second row. */
    private Flaky flaky;

    @Override
    protected BackendServer newServer() {
        // AppTest's @Before calls this, so each test gets a fresh Flaky whose switches it can set
        // through this field.
        return flaky = new Flaky();
    }

    private class Flaky extends Recording {
        /**
         * volatile because the backend serves on its own threads while the test thread sets these
         * switches.
         */
        volatile String failPage;
        volatile boolean noCity;

        @Override
        public Response serve(IHTTPSession session) {
            // super.serve records the form first, so even a failed page request is counted in
            // posts.
            Response r = super.serve(session);
            Map<String, String> p = session.getParms();
            if (!"getClassified".equals(p.get("action"))) {
                return r;
            }
            // failPage is cleared when it fires, so only the first request for that page fails and
            // the retry is answered normally.
            if (p.get("page").equals(failPage)) {
                failPage = null;
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "down");
            }
            if (!noCity) {
                return r;
            }
            try {
                // The reply body is read to its end, so a new response is built from the edited
                // JSON, keeping the status and mime type.
                JSONObject reply = new JSONObject(new String(r.getData().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray rows = reply.optJSONArray("response");
                if (rows != null && rows.length() > 1) {
                    // Only the second row loses its city; a reply with one row or none passes
                    // through unchanged.
                    rows.getJSONObject(1).remove("city");
                }
                return newFixedLengthResponse(r.getStatus(), r.getMimeType(), reply.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Another user's classifieds of this category (1 Party, 2 Hostess), added as the app adds them. */
    private void add(String category, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each call adds one row for user 2 with the same place and expiry, growing the
            // category lists without touching user 1's own list.
            post("action", "addClassified", "user_id", "2", "category_id", category, "country_id", "101",
                    "state_id", "21", "city_id", "5004", "expiredate", "2031-01-01");
        }
    }

    /** The Party, Hostess and category-1 lists (Classifieds_Party, Classifieds_Escort, Classifieds_Party_All), shown in turn. */
    private Fragment paged(int which) {
        // Values 0 and 1 come from a two-title pager adapter, and 2 from a category-1
        // Classifieds_Party_All.
        if (which == 2) {
            return classifieds("category_id", "1");
        }
        return show(new ClassifiedsPagerAdapter(main.getSupportFragmentManager(),
                new CharSequence[]{"Party", "Hostess"}, 2).getItem(which));
    }

    private void loaded(Fragment f) {
        waitFor("the wheel hidden", () -> f.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
    }

    @Test
    public void pagingThroughAListKeepsOneRequestQueue() throws Exception {
        add("1", 3);
        add("2", 4);
        menu(0);
        for (int which = 0; which < 3; which++) {
            // Threads are counted before the fragment starts. Since each request queue starts
            // four, at most four more means one queue served all of the fragment's pages.
            long before = volleyThreads();
            Fragment f = paged(which);
            // Party and category 1 have three seeded rows plus three added, giving six; Hostess
            // has one seeded plus four added, giving five.
            listed(f, which == 1 ? 5 : 6);
            loaded(f);
            assertTrue(f + ": " + (volleyThreads() - before) + " more threads", volleyThreads() - before <= 4);
        }
    }

    @Test
    public void listStartsOverWhenItsViewIsRecreated() {
        menu(0);
        for (int which = 0; which < 2; which++) {
            // posts is cleared so the comparison sees only this fragment's requests.
            posts.clear();
            Fragment f = paged(which);
            int rows = which == 0 ? 3 : 1;
            listed(f, rows);
            loaded(f);
            // Replacing f with an empty Fragment on the back stack destroys f's view but keeps f,
            // and pressing back builds the view again.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment())
                    .addToBackStack(null).commit();
            shadowOf(main.getMainLooper()).idle();
            main.getOnBackPressedDispatcher().onBackPressed();
            listed(f, rows);
            loaded(f);
            // Party asks for pages 1 and 2 both before and after, so a rebuilt view starts again
            // from page 1; Hostess fits on one page.
            assertEquals(which == 0 ? List.of("1", "2", "1", "2") : List.of("1", "1"), pages("getClassified", null));
        }
    }

    /** The user drags the list up, as to see further rows. */
    private static void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at the list's centre and moves up 200 pixels between down and up, which
        // scrolls the list toward its end.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void failedPageIsAskedAgainOnTheNextScroll() throws Exception {
        add("2", 2);
        menu(0);
        for (int which = 0; which < 3; which++) {
            posts.clear();
            // The first request for page 2 fails; Flaky then forgets the setting, so the retry
            // after the drag is answered.
            flaky.failPage = "2";
            Fragment f = paged(which);
            // The failure shows a dialog that is dismissed before the drag reaches the list.
            waitForDialog("Error from server").dismiss();
            // Page 1 gives two rows; the third comes only after the drag asks for page 2 again.
            drag(listed(f, 2));
            listed(f, 3);
            // Page 2 appears twice, once for the failed request and once for the retry the scroll
            // caused.
            assertEquals(List.of("1", "2", "2"), pages("getClassified", null));
        }
    }

    @Test
    public void rowWithoutCityShowsTheRowsBeforeItAndTheError() throws Exception {
        add("2", 1);
        // Every getClassified reply from here on lacks the city of its second row.
        flaky.noCity = true;
        menu(0);
        for (int which = 0; which < 3; which++) {
            Fragment f = paged(which);
            waitForDialog("Error in server").dismiss();
            loaded(f);
            // Hostess holds one seeded and one added row on a single page, so its second row loses
            // the city and only the first is shown.
            int rows = which == 1 ? 1 : 2;
            waitFor(rows + " rows shown", () -> list(f).getCount() == rows && list(f).getAdapter().getCount() == rows);
            // The row shown first always belongs to the list's own category.
            assertEquals(which == 1 ? "Hostess" : "Party", item(list(f), 0).getCategory());
        }
    }
}
