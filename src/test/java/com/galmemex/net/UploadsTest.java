/*
 * Tests the photo and video galleries opened from the side menu against the backend's stored
 * galleries. open saves the user id, opens the menu entry, and waits until loading ends with the
 * expected item count. It also sets the shared main and grid fields, so every test calls open
 * before anything else. add taps Add, answers the chooser's result, and returns the wrapped pick
 * intent so a test can check what was asked for.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.galmemex.net.Models.ImagesVideoModel;
import com.galmemex.net.global.SessionManager;

import org.junit.Test;

/** UploadPhotos (photos and videos) opened from the side menu, against the backend's galleries. */
public class UploadsTest extends AppTest {

    private Main_Activity main;
    private GridView grid;

    private void open(String userId, int menuPosition, int items) {
        // The user id is saved before the screen opens, so the gallery is loaded for that user.
        SessionManager.save_user_id(prefs, userId);
        main = openMenu(menuPosition);
        grid = main.findViewById(R.id.gridview);
        // Both conditions are needed: a count of 0 alone would already hold before loading ends,
        // while the wheel is still showing.
        waitFor(items + " gallery items", () -> main.findViewById(R.id.progress_wheel).getVisibility() == View.GONE
                && grid.getCount() == items);
    }

    /** Taps Add and answers the gallery pick; gives the pick intent. */
    private Intent add(int result, Intent data) {
        main.findViewById(R.id.add).performClick();
        // The chooser intent carries the request code that receiveResult needs to reach
        // onActivityResult.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, result, data);
        // The chooser wraps the real pick intent in EXTRA_INTENT; it is returned so tests can
        // check its data.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void addsAPickedPhotoThenDeletesItOnLongPress() throws Exception {
        // Menu position 2 is the photo gallery, where user 1 starts with 3 photos.
        open("1", 2, 3);
        add(Activity.RESULT_OK, picked(".png"));
        waitFor("the uploaded photo listed", () -> grid.getCount() == 4);

        String added = ((ImagesVideoModel) grid.getItemAtPosition(3)).getGalleryId();
        // The listener is called directly with no view; position 3 is the photo just added.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
        ((AlertDialog) waitForDialog("Do you want to delete this photo?")).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor("the list without it", () -> grid.getCount() == 3);
        // Back at 3 items, the last one is no longer the photo that was added.
        assertNotEquals(added, ((ImagesVideoModel) grid.getItemAtPosition(2)).getGalleryId());
    }

    @Test
    public void theVideoGalleryKeepsVideosApart() throws Exception {
        // the user has photos only: an empty list shows they were left out
        open("1", 3, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound).getVisibility());
        Intent pick = add(Activity.RESULT_OK, picked(".mp4"));
        // A video pick must query the video store, not the image store.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        waitFor("the uploaded video listed", () -> grid.getCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void aCancelledPickAddsNothingAndARefusedDeleteSaysWhy() throws Exception {
        open("1", 2, 3);
        // A cancelled pick with no data must upload nothing.
        add(Activity.RESULT_CANCELED, null);
        // the first photo is deleted from another device meanwhile
        assertEquals("Success", post("action", "deleteGallery", "userId", "1", "galleryId", "1").getString("status"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) waitForDialog("Do you want to delete this photo?")).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The backend refuses the delete because the photo is already gone, and the screen shows
        // the server's message.
        waitForDialog("Photo not found");
        // not reloaded, neither after the cancel nor after the refusal
        assertEquals("1", ((ImagesVideoModel) grid.getItemAtPosition(0)).getGalleryId());
    }
}
