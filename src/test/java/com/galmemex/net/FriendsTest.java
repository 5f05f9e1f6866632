/*
 * Tests the paged friends list opened from the side menu: loading its second page, paging again
 * after coming back from a profile, searching with pages of its own, keeping only the last
 * search's result, and the error shown when loading fails. Requests are checked through
 * pages(action, key), compared with lists of page numbers, so the tests check what was asked of
 * the server as well as what is shown.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.galmemex.net.fragment.FriendsProfile;
import com.galmemex.net.fragment.Friends_list;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FriendsTest extends SocialTest {

    /** Opens Friends from the side menu and waits for all three of Ann's friends. */
    private Main_Activity friends() {
        Main_Activity main = main();
        ListView menu = main.findViewById(R.id.list_slidermenu);
        menu.performItemClick(null, 1, 1);
        // Three friends come in two pages, so this wait passes only after the list has asked for
        // the second page.
        waitFor("both pages of friends", () -> shown(main) instanceof Friends_list
                && names(main).equals("Bob Smith, Carl Jones, Dan Brown"));
        return main;
    }

    private static void search(Main_Activity main, String key) {
        ((EditText) shown(main).getView().findViewById(R.id.edittxt_search)).setText(key);
    }

    @Test
    public void loadsTheSecondPageOnScrollStopsAtTheLastAndSearches() {
        Main_Activity main = friends();
        // One letter is enough here: friends search has no three-letter minimum like the
        // favourites search.
        search(main, "n");
        waitFor("the search result", () -> pages("friend", "n").size() == 1 && names(main).equals("Carl Jones, Dan Brown"));
        // the search answered after any page the list asked for, and it asked for no page past the last
        assertEquals(Arrays.asList("1", "2"), pages("friend", null));
    }

    @Test
    public void stillPagesAfterComingBackFromAProfile() {
        Main_Activity main = friends();
        ((ListView) shown(main).getView().findViewById(R.id.listvw)).performItemClick(null, 0, 0);
        waitFor("the profile", () -> shown(main) instanceof FriendsProfile);
        main.onBackPressed();
        waitFor("both pages again", () -> shown(main) instanceof Friends_list
                && names(main).equals("Bob Smith, Carl Jones, Dan Brown"));
    }

    @Test
    public void searchPagesWithItsKeyAndSaysWhenNothingMatches() {
        Main_Activity main = friends();
        search(main, "o");
        waitFor("both search pages", () -> names(main).equals("Bob Smith, Carl Jones, Dan Brown"));
        // The search pages too: a key matching all three friends asks for pages 1 and 2 with that
        // key.
        assertEquals(Arrays.asList("1", "2"), pages("friend", "o"));

        search(main, "zz");
        // A key that matches no one empties the list and says so in a toast.
        waitFor("the empty search", () -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(main).isEmpty());
    }

    @Test
    public void keysTypedBeforeAReplyShowOnlyTheLastTextsMatchesFromOneQueue() {
        Main_Activity main = friends();
        long threads = volleyThreads();
        search(main, "B");
        search(main, "Bo");
        waitFor("both searches", () -> pages("friend", "B").size() == 1 && pages("friend", "Bo").size() == 1);
        settle();
        // Only the later key's result is shown even though both requests were answered.
        assertEquals("Bob Smith", names(main));
        assertTrue(volleyThreads() - threads <= 4);
    }

    @Test
    public void aFailedLoadSaysSo() {
        Main_Activity main = main();
        stopServer();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        waitForDialog("Error from server");
    }
}
