/*
 * Checks the launcher's routing: a first open goes to the tutorial, a later open without storage
 * permission goes to the permission screen, and the launched activity stays only once both are
 * settled. It also holds the helpers that Start and ViewerTest share: launch and start run
 * activities the way a device would, while grantStorage and pastFirstRun set the shadow
 * permissions and stored settings that decide the route.
 */
package com.brineno.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brineno.instantsaver.activities.AskPermissionActivity;
import com.brineno.instantsaver.activities.MainActivity;
import com.brineno.instantsaver.activities.TutorialActivity;
import com.brineno.instantsaver.models.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start and routing, tutorial, storage permission. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the launcher activity of the manifest as a device does: one that finishes in onCreate
     * is not started or resumed.
     */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so this assertion fails if the
        // entry point ever stops being MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // asSubclass throws for a class that is not an activity, and a missing class becomes
            // an AssertionError so the test fails rather than erroring.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Passing the intent makes it the activity's getIntent, so its extras reach onCreate;
        // create on its own runs only onCreate.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finished in onCreate is returned as it is, because driving onStart and
        // onResume on it would not match a device.
        if (!controller.get().isFinishing()) {
            // visible makes the window visible, which Start relies on to measure, search and draw
            // the screen.
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    static void grantStorage() {
        // The grant lasts for the rest of the test, so every later launch and permission check
        // sees storage as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A user past the first run: storage granted, tutorial done, auto-download off. */
    static void pastFirstRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call makes its own SessionManager; the flags outlive it, as the later reads through
        // new instances in this class show.
        new SessionManager(app).setIsFirstOpen(false);
        new SessionManager(app).setAutoDownload(false);
        grantStorage();
    }

    private String next() {
        // Pops the oldest started intent; if none is queued the call chain throws and the test
        // fails.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesFirstOpenThenPermissionThenMainScreen() {
        assertTrue(app instanceof InstaSave);
        // With fresh settings the first-open flag is set, so the launcher closes in onCreate and
        // opens the tutorial.
        assertTrue(launch().isFinishing());
        assertEquals(TutorialActivity.class.getName(), next());

        new SessionManager(app).setIsFirstOpen(false);
        // First open is cleared but no permission is granted yet, so the launcher routes to the
        // permission screen instead.
        assertTrue(launch().isFinishing());
        assertEquals(AskPermissionActivity.class.getName(), next());

        grantStorage();
        Activity main = launch();
        assertFalse(main.isFinishing());
        for (int id : new int[]{R.id.toolbar, R.id.toggleAutoDwld, R.id.btnPasteLink, R.id.txtNoDwnlds}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tutorialGoesToPermissionScreenWithoutReadAccessAndToMainWithIt() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        // Skipping without the grant leads to the permission screen, and the tutorial closes
        // itself.
        tutorial.findViewById(R.id.txtSkip).performClick();
        assertEquals(AskPermissionActivity.class.getName(), next());
        assertTrue(tutorial.isFinishing());

        grantStorage();
        tutorial = Robolectric.setupActivity(TutorialActivity.class);
        // After the grant, finishing the tutorial skips the permission screen and opens the main
        // screen directly.
        tutorial.findViewById(R.id.btnDone).performClick();
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void permissionGrantedClearsFirstOpenAndOpensMain() {
        AskPermissionActivity activity = Robolectric.setupActivity(AskPermissionActivity.class);
        activity.findViewById(R.id.btnDone).performClick();
        // The tap only requests the permissions; the result comes through
        // onRequestPermissionsResult, called by hand below with the recorded request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        grantStorage();
        // Two results are passed, both granted, matching the two permissions that grantStorage
        // grants.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(new SessionManager(app).isFirstOpen());
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDeniedOrCancelledShowsToastAndStays() {
        AskPermissionActivity activity = Robolectric.setupActivity(AskPermissionActivity.class);
        activity.findViewById(R.id.btnDone).performClick();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;

        // Empty arrays are what Android delivers when the request dialog is cancelled; the toast
        // appears for that case and again for the explicit denial below.
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals("You need to grant storage permission to use this app.", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Neither answer closes the screen or clears the first-open flag, which starts out set.
        assertFalse(activity.isFinishing());
        assertTrue(new SessionManager(app).isFirstOpen());
    }
}
