/*
 * Covers the image and video viewers the way a user reaches them: files are saved into the
 * download folders, the downloads screen opens, a grid item on a tab is tapped, and the viewer it
 * started is run through StartTest.start. Each action is checked through the intent it starts.
 * Share and edit go through a chooser, repost names one app package directly, and every stream is
 * a content URI from the app's FileProvider. Deleting goes through a confirm dialog and either
 * shrinks the viewer or closes it.
 */
package com.brineno.instantsaver;

import static com.brineno.instantsaver.SavedFilesTest.confirm;
import static com.brineno.instantsaver.SavedFilesTest.grid;
import static com.brineno.instantsaver.SavedFilesTest.item;
import static com.brineno.instantsaver.SavedFilesTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brineno.instantsaver.activities.DownloadsActivity;
import com.brineno.instantsaver.activities.ImageViewerActivity;
import com.brineno.instantsaver.activities.VideoViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/** Image viewer, video viewer, opened from the downloads grids. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The intent that the last tapped action starts, or that its chooser offers. */
    private Intent target;

    @Before
    public void setUp() {
        // Grants storage and clears the first-run flags before any file is saved or any screen is
        // opened.
        StartTest.pastFirstRun();
        // As on a device, Pictures lies under the external storage root that FileProvider reads;
        // FileProvider keeps the roots of the first test's folder unless its cache is emptied.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Taps the grid item at position on the given tab and opens the viewer that it starts. */
    private Activity open(int tab, int position) {
        // setupActivity runs the full lifecycle, so the grids are filled before an item is tapped.
        DownloadsActivity downloads = Robolectric.setupActivity(DownloadsActivity.class);
        item(grid(downloads, tab), position).performClick();
        // The viewer is not running until its intent is taken off the queue and started here.
        return StartTest.start(shadowOf(app).getNextStartedActivity());
    }

    /** Taps the action and returns the stream of the intent that it starts, or of its chooser's. */
    private Uri stream(Activity viewer, int action, String chooserAction) {
        viewer.findViewById(action).performClick();
        target = shadowOf(app).getNextStartedActivity();
        // For a chooser the real intent sits in EXTRA_INTENT; target is unwrapped to it, so
        // assertEditable later checks the inner intent's data and flags.
        if (chooserAction != null) {
            assertEquals(Intent.ACTION_CHOOSER, target.getAction());
            target = target.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(chooserAction, target.getAction());
        } else {
            // Without a chooser, repost must name that app's package directly.
            assertEquals("com.instagram.android", target.getPackage());
        }
        // This is null when the intent has no stream extra, which makes assertProvided throw.
        return target.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** An editor reads the file from the intent's data, with the right to read it. */
    private void assertEditable(File file) {
        assertProvided(target.getData(), file);
        // Without the read grant, the receiving editor could not open the content URI.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void assertProvided(Uri uri, File file) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.brineno.instantsaver.provider", uri.getAuthority());
        // Only the file name at the end of the path is checked, not the folder part that
        // FileProvider maps.
        assertTrue(uri.getPath().endsWith("/" + file.getName()));
    }

    @Test
    public void imageViewerSharesEditsRepostsAndDeletesTheImageOnScreen() throws IOException {
        save("InstaImages", "a.jpg", 1000);
        File middle = save("InstaImages", "b.jpg", 2000);
        save("InstaImages", "c.jpg", 3000);
        // Tab 1 is the images grid; with three images saved, position 1 opens on the middle one,
        // as the pager index and the streams below confirm.
        Activity viewer = open(1, 1);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());

        assertProvided(stream(viewer, R.id.txtShare, Intent.ACTION_SEND), middle);
        assertProvided(stream(viewer, R.id.txtEdit, Intent.ACTION_EDIT), middle);
        assertEditable(middle);
        assertProvided(stream(viewer, R.id.txtRepost, null), middle);
        // From here startActivity fails when no installed activity resolves the intent, so with
        // that app missing, repost must show a toast instead.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.txtRepost).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.txtDelete).performClick();
        confirm();
        assertFalse(middle.exists());
        // The pager drops the deleted page and stays open on the remaining two images.
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void deletingTheLastImageClosesTheViewer() throws IOException {
        File only = save("InstaImages", "a.jpg", 1000);
        Activity viewer = open(1, 0);
        viewer.findViewById(R.id.txtDelete).performClick();
        confirm();
        assertFalse(only.exists());
        // With no image left, the viewer closes rather than showing an empty pager.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoViewerPlaysStepsSharesAndDeletes() throws IOException {
        File older = save("InstaVideos", "a.mp4", 1000);
        File newer = save("InstaVideos", "b.mp4", 2000);
        // Tab 0 is the videos grid; position 1 holds the older video, which is set up to start
        // playing.
        Activity viewer = open(0, 1);
        VideoView video = viewer.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        assertEquals(older.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The media controller is private to VideoView, so it is read by reflection and its
        // previous and next buttons are found by their platform ids.
        View controller = ReflectionHelpers.getField(video, "mMediaController");
        View previous = controller.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android"));
        View next = controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        // Previous steps back to position 0, the newer video, and a finished playback then
        // advances to the older one again.
        previous.performClick();
        assertEquals(newer.getPath(), player.getVideoURIString());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(older.getPath(), player.getVideoURIString());

        assertProvided(stream(viewer, R.id.txtShare, Intent.ACTION_SEND), older);
        assertProvided(stream(viewer, R.id.txtEdit, Intent.ACTION_EDIT), older);
        assertEditable(older);
        assertProvided(stream(viewer, R.id.txtRepost, null), older);
        next.performClick();
        // Next on the last video closes the viewer instead of wrapping around.
        assertTrue(viewer.isFinishing());

        viewer = open(0, 0);
        viewer.findViewById(R.id.txtDelete).performClick();
        confirm();
        assertFalse(newer.exists());
        // Deleting a video closes its viewer even though the older video is still saved.
        assertTrue(viewer.isFinishing());
    }
}
