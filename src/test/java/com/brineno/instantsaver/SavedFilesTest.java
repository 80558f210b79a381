/*
 * Checks the recent-downloads row of MainActivity and the grids of DownloadsActivity against files
 * written straight into the public Pictures/InstaSave folders. save writes a file with a chosen
 * modified time, so ordering by recency can be tested; grid switches the pager tab and returns
 * that tab's RecyclerView, item lays the grid out so view holders exist, and confirm presses the
 * positive button of the latest dialog. grid and save are also used from MainScreenTest.
 */
package com.brineno.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brineno.instantsaver.activities.DownloadsActivity;
import com.brineno.instantsaver.activities.MainActivity;
import com.brineno.instantsaver.adapter.GridViewAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Recent downloads row, downloads screen, select and delete many. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StartTest.pastFirstRun();
    }

    /** A saved file in Pictures/InstaSave/FOLDER, last modified at the given time. */
    static File save(String folder, String name, long time) throws IOException {
        // The same public Pictures directory that SaveTest's requests target under
        // /Pictures/InstaSave/.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InstaSave/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        // Set after writing, since writing updates the modified time; small values like 1000 and
        // 2000 only serve to order files.
        file.setLastModified(time);
        return file;
    }

    static View item(RecyclerView grid, int position) {
        // Idling first applies pending adapter updates before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates no view holders until laid out and nothing lays it out here on
        // its own, so it is measured and laid out at 720 by 1280 by hand; without this
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    /** The downloads screen on the given tab, with its grid there. */
    static RecyclerView grid(Activity downloads, int tab) {
        ((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab's grid has its own id, and it can only be found once the pager has created that
        // tab's fragment.
        return downloads.findViewById(tab == 0 ? R.id.rvVideos : R.id.rvImages);
    }

    static void confirm() {
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem adsItem(Activity downloads) {
        // The ads item lives in the toolbar's menu, so its visibility shows whether selection mode
        // hid it.
        return ((Toolbar) downloads.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuShowAds);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void recentRowShowsUpToThreeNewestFilesOrTheNoDownloadsText() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, visibility(main, R.id.txtNoDwnlds));
        assertEquals(View.GONE, visibility(main, R.id.civRecentFirst));

        save("InstaImages", "a.jpg", 1000);
        // The row is read again on resume, so pause then resume picks up the newly saved file.
        controller.pause().resume();
        assertEquals(View.GONE, visibility(main, R.id.txtNoDwnlds));
        assertEquals(View.VISIBLE, visibility(main, R.id.civRecentFirst));
        assertEquals(View.GONE, visibility(main, R.id.civRecentSecond));

        save("InstaVideos", "b.mp4", 2000);
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(main, R.id.civRecentSecond));
        assertEquals(View.GONE, visibility(main, R.id.civSeeMore));

        // With four files the see-more view shows; at two files it stayed hidden.
        save("InstaImages", "c.png", 3000);
        save("InstaVideos", "d.avi", 4000);
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(main, R.id.civSeeMore));

        main.findViewById(R.id.civSeeMore).performClick();
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsScreenShowsTabsAndGridsNewestFirstWithErrorViewWhenEmpty() throws IOException {
        File older = save("InstaVideos", "old.mp4", 1000);
        // Upper-case .MP4 must still count as a video and notes.txt must be left out, so selectAll
        // finds exactly two paths.
        File newer = save("InstaVideos", "new.MP4", 2000);
        save("InstaVideos", "notes.txt", 3000);
        DownloadsActivity downloads = Robolectric.setupActivity(DownloadsActivity.class);
        TabLayout tabs = downloads.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Images", tabs.getTabAt(1).getText().toString());

        RecyclerView videos = grid(downloads, 0);
        GridViewAdapter adapter = (GridViewAdapter) videos.getAdapter();
        adapter.selectAll();
        // getSelectedItem follows the adapter's order: the newer file at time 2000 comes before
        // the older one at 1000.
        assertEquals(newer.getPath(), adapter.getSelectedItem().get(0));
        assertEquals(older.getPath(), adapter.getSelectedItem().get(1));
        assertEquals(2, adapter.getSelectedItem().size());
        assertEquals(View.GONE, ((View) videos.getParent()).findViewById(R.id.errorView).getVisibility());

        RecyclerView images = grid(downloads, 1);
        assertEquals(View.VISIBLE, ((View) images.getParent()).findViewById(R.id.errorView).getVisibility());
        // Only checks that the ads item handles the click.
        assertTrue(shadowOf(downloads).clickMenuItem(R.id.menuShowAds));
    }

    @Test
    public void selectionTogglesSelectsAllAndDeletesTheSelectedFiles() throws IOException {
        File[] files = {save("InstaImages", "a.jpg", 1000), save("InstaImages", "b.jpg", 2000),
                save("InstaImages", "c.jpg", 3000)};
        DownloadsActivity downloads = Robolectric.setupActivity(DownloadsActivity.class);
        RecyclerView images = grid(downloads, 1);
        GridViewAdapter adapter = (GridViewAdapter) images.getAdapter();

        // A long click starts selection and selects item 0, the newest file c.jpg.
        item(images, 0).performLongClick();
        assertEquals(View.VISIBLE, visibility(downloads, R.id.imgSelectAll));
        assertFalse(adsItem(downloads).isVisible());
        assertEquals(View.VISIBLE, ((View) images.getParent()).findViewById(R.id.selectionLayout).getVisibility());
        // In selection mode plain clicks toggle: item 1, b.jpg, goes in and then out again.
        item(images, 1).performClick();
        assertEquals(2, adapter.getSelectedItem().size());
        item(images, 1).performClick();
        assertEquals(1, adapter.getSelectedItem().size());
        assertEquals(files[2].getPath(), adapter.getSelectedItem().get(0));

        downloads.findViewById(R.id.imgSelectAll).performClick();
        assertEquals(3, adapter.getSelectedItem().size());
        ((View) images.getParent()).findViewById(R.id.deleteAll).performClick();
        // Deleting waits for the confirm dialog; the files exist until its positive button runs.
        confirm();
        for (File file : files) {
            assertFalse(file.exists());
        }
        // Deleting every file empties the adapter, ends selection mode and brings back both the
        // error view and the ads item.
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, ((View) images.getParent()).findViewById(R.id.errorView).getVisibility());
        assertEquals(View.GONE, visibility(downloads, R.id.imgSelectAll));
        assertTrue(adsItem(downloads).isVisible());
    }

    @Test
    public void cancelOrBackLeavesSelectionAndKeepsTheScreen() throws IOException {
        File file = save("InstaImages", "a.jpg", 1000);
        DownloadsActivity downloads = Robolectric.setupActivity(DownloadsActivity.class);
        RecyclerView images = grid(downloads, 1);
        ViewGroup fragment = (ViewGroup) images.getParent();

        item(images, 0).performLongClick();
        // The close button ends selection mode without deleting.
        fragment.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, fragment.findViewById(R.id.selectionLayout).getVisibility());

        item(images, 0).performLongClick();
        // Back in selection mode clears the selection instead of leaving the screen, and the file
        // is left in place.
        downloads.onBackPressed();
        assertEquals(View.GONE, fragment.findViewById(R.id.selectionLayout).getVisibility());
        assertEquals(View.GONE, visibility(downloads, R.id.imgSelectAll));
        assertEquals(0, ((GridViewAdapter) images.getAdapter()).getSelectedItem().size());
        assertFalse(downloads.isFinishing());
        assertTrue(file.exists());
    }
}
