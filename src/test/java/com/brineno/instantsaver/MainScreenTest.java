/*
 * Drives MainActivity under Robolectric and checks which intents its drawer, options menu, help
 * icon, back key and rate dialog start, reading each from the shadow application's queue of
 * started activities. setUp launches the main screen before every test, and drawerItem and back
 * wrap the open, act and settle steps, so each test asserts only on the intent or dialog that
 * results. installInstagram registers a launchable activity for the com.instagram.android package
 * in the shadow package manager, so tests can show that the open-app actions start nothing until
 * it exists.
 */
package com.brineno.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.brineno.instantsaver.activities.DownloadsActivity;
import com.brineno.instantsaver.activities.MainActivity;
import com.brineno.instantsaver.activities.TutorialActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Drawer, options menu and help, back and rate dialog, and the error view's actions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Store details link for this package; both the rate drawer item and the dialog's rate button
     * must open exactly this URI.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.brineno.instantsaver";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void setUp() {
        StartTest.pastFirstRun();
        // The cast fails at once if launch returns any activity other than MainActivity.
        main = (MainActivity) StartTest.launch();
        drawer = main.findViewById(R.id.drawer_layout);
    }

    private void installInstagram() {
        ComponentName launcher = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a launcher query for the
        // package finds it; the activity alone would not match such a query.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Lets the drawer's slide run: each frame that a device would draw moves it on. */
    private void settle() {
        // 60 frames of 16 ms is about one second of simulated time, longer than the slide takes;
        // no drawing pass calls computeScroll here, so calling it by hand after each step moves
        // the slide on one frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private Intent drawerItem(int id) {
        drawer.openDrawer(GravityCompat.START);
        settle();
        // Asserting open before acting proves the later closed check comes from the item's click,
        // not from a drawer that never opened.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Returns null when nothing was started, which feedbackWithoutMailAppShowsToast relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Throws if the intent has no explicit component, as with the chooser or VIEW intents, so
        // only use it on explicit ones.
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerItemsOpenDownloadsShareRateAndFeedback() {
        assertEquals(DownloadsActivity.class.getName(), target(drawerItem(R.id.nav_my_downloads)));

        Intent chooser = drawerItem(R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = drawerItem(R.id.nav_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        Intent mail = drawerItem(R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void feedbackWithoutMailAppShowsToast() {
        // With checkActivities on, the shadow application throws instead of recording when no
        // activity resolves the intent, so the mailto intent finds no handler and the app must
        // fall back to its toast.
        shadowOf(app).checkActivities(true);
        assertNull(drawerItem(R.id.nav_feedback));
        assertEquals(main.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensDownloadsAndInstagramWhenInstalledAndHelpOpensTutorial() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuOpenDownloads));
        assertEquals(DownloadsActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));

        assertTrue(shadowOf(main).clickMenuItem(R.id.menuOpenInsta));
        // Before installInstagram no launch intent resolves, so the menu item must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        installInstagram();
        shadowOf(main).clickMenuItem(R.id.menuOpenInsta);
        assertEquals("com.instagram.android", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        main.findViewById(R.id.imgHelp).performClick();
        assertEquals(TutorialActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));
    }

    private DialogFragment back() {
        // settle lets the dialog fragment's commit run, so the lookup by tag finds it; the result
        // is null when back showed no dialog.
        main.onBackPressed();
        settle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_rate_us");
    }

    @Test
    public void backClosesAnOpenDrawerWithoutTheDialog() {
        drawer.openDrawer(GravityCompat.START);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // An open drawer takes the first back press, so no rate dialog appears.
        assertNull(back());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backShowsRateDialogWhoseButtonsCancelRateAndExit() {
        DialogFragment dialog = back();
        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_rate_us"));

        // Cancel removed the dialog, so a second back shows a new one whose rate button opens the
        // store link.
        back().getDialog().findViewById(R.id.btnRateUs).performClick();
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());

        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_rate_us"))
                .getDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorViewMessageOpensTutorialAndButtonOpensInstagram() {
        // With no image saved in this test, tab 1 of a new downloads screen shows its error view.
        View error = SavedFilesTest.grid(Robolectric.setupActivity(DownloadsActivity.class), 1)
                .getRootView().findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.errorMessage).performClick();
        assertEquals(TutorialActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));
        installInstagram();
        error.findViewById(R.id.openInsta).performClick();
        assertEquals("com.instagram.android", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
