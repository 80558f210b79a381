/*
 * Exercises saving from a copied post link end to end: each test puts a link on the clipboard,
 * triggers the paste button or the clipboard monitor service, waits for requests in the shadow
 * DownloadManager, checks their source URI and destination, and may finish them with complete.
 * Post folders made by post under the temporary folder are served by PostServer at server.base(),
 * while answers serves hand-written JSON for shapes those folders can't give. setUp starts both
 * servers and tearDown stops them, so each test gets new ones.
 */
package com.brineno.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.brineno.instantsaver.activities.MainActivity;
import com.brineno.instantsaver.models.SessionManager;
import com.brineno.instantsaver.services.ClipboardMonitorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import postserver.PostServer;

/** Save a post from a copied link, auto-download, against the post endpoint stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * Each test gets a new root, so post codes only need to be unique within one test; a repeated
     * code makes newFolder throw.
     */
    @Rule
    public TemporaryFolder posts = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private PostServer server;
    /** Answers that the stand-in's posts can't give, one path each. */
    private HttpServer answers;

    @Before
    public void setUp() throws IOException {
        server = new PostServer(posts.getRoot(), 0);
        // Port 0 asks the system for a free port, read back in answer through getAddress; backlog
        // 0 takes the system default.
        answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answers.start();
        StartTest.pastFirstRun();
    }

    @After
    public void tearDown() {
        server.stop();
        answers.stop(0);
    }

    /** Serves json at the post link "/p/CODE/" of the answers server and returns that link. */
    private String answer(String code, String json) {
        // Each context serves only its own code, so one test can register several posts, but
        // registering the same code twice throws.
        answers.createContext("/p/" + code + "/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Sending the exact length first makes the response go out with that fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + answers.getAddress().getPort() + "/p/" + code + "/";
    }

    /** An image post whose display_resources hold the given sources. */
    private static String imagePost(String... sources) {
        StringBuilder resources = new StringBuilder();
        for (String src : sources) {
            // Commas go between entries only: sources A and B give {"src":"A"},{"src":"B"}.
            // Sources are inserted unescaped, so they must not hold quotes or backslashes.
            resources.append(resources.length() == 0 ? "" : ",").append("{\"src\":\"").append(src).append("\"}");
        }
        return "{\"graphql\":{\"shortcode_media\":{\"is_video\":false,\"display_resources\":[" + resources + "]}}}";
    }

    private static int closedPort() throws IOException {
        // Binds a free port and closes the socket on leaving the block, so the returned port has
        // nothing listening and a connection to it is refused, unless something else takes it in
        // the meantime.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private void post(String code, String... files) throws IOException {
        File folder = posts.newFolder(code);
        for (String name : files) {
            // Each file's content is its own name, which is enough to tell the files apart once
            // fetched.
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds. Each pass drains the main looper, where the API callbacks are
        // posted, then sleeps so work on network threads can go on.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the app to queue count downloads and returns them in order. */
    private List<DownloadManager.Request> queued(int count) throws InterruptedException {
        // Waits for at least count, then asserts exactly count, so an extra request fails the test
        // instead of being ignored.
        waitFor(() -> shadowOf(downloads).getRequestCount() >= count);
        assertEquals(count, shadowOf(downloads).getRequestCount());
        List<DownloadManager.Request> requests = new ArrayList<>();
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                requests.add(shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
            }
        }
        // The cursor's order isn't relied on; sorting by the shadow ids lets tests index requests
        // by the order they were queued.
        requests.sort(Comparator.comparingLong(request -> shadowOf(request).getId()));
        return requests;
    }

    private static String destination(DownloadManager.Request request) {
        String path = new File(shadowOf(request).getDestination().getPath()).getPath();
        // Cuts everything before /Pictures/ so assertions don't depend on the storage root; throws
        // if the destination has no /Pictures/ segment.
        return path.substring(path.indexOf("/Pictures/"));
    }

    /** Does DownloadManager's part: fetches the file to its destination, then reports completion. */
    private void complete(DownloadManager.Request request) throws Exception {
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        // The request URI points at a local server, so this fetch really runs; the copy replaces
        // any earlier file of the same name.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The broadcast carries the request's id as DownloadManager's own completion broadcast
        // does, and idling lets the app's receiver run before the caller asserts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification batchNotice() {
        // Reads the notification posted with id 2; it is null until the app posts it, which the
        // multi-item test uses to show the notice waits for the last file.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    private static void assertNotice(Notification notice) {
        assertEquals("InstantSaver", notice.getChannelId());
        assertEquals("Successfully downloaded", notice.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pasteButtonSavesThePostAndEndsTheBatch() throws Exception {
        post("one", "photo.jpg");
        MainActivity main = (MainActivity) StartTest.launch();
        copy(server.base() + "p/one/?igshid=abc");
        Button paste = main.findViewById(R.id.btnPasteLink);
        paste.performClick();
        // The label is empty while the fetch runs and comes back once the batch ends or fails.
        assertEquals("", paste.getText().toString());

        DownloadManager.Request request = queued(1).get(0);
        // Despite the igshid query in the copied link, the queued download is the post's media URL
        // and the file keeps its plain name.
        assertEquals(server.base() + "media/one/photo.jpg", shadowOf(request).getUri().toString());
        assertEquals("/Pictures/InstaSave/InstaImages/photo.jpg", destination(request));
        assertEquals("Downloading photo.jpg", shadowOf(request).getDescription().toString());
        complete(request);

        assertNotice(batchNotice());
        assertEquals("Downloads completed", ShadowToast.getTextOfLatestToast());
        assertEquals("Paste Link To Download", paste.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.civRecentFirst).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtNoDwnlds).getVisibility());
    }

    @Test
    public void failedFetchGivesThePasteButtonBack() throws Exception {
        MainActivity main = (MainActivity) StartTest.launch();
        Button paste = main.findViewById(R.id.btnPasteLink);
        // An answer that is no success, then no answer at all.
        for (String link : new String[] {server.base() + "p/missing/", "http://127.0.0.1:" + closedPort() + "/p/x/"}) {
            copy(link);
            paste.performClick();
            // The label only comes back once the failure path has run, so waiting on its length
            // avoids a fixed sleep.
            waitFor(() -> paste.getText().length() > 0);
            assertEquals("Paste Link To Download", paste.getText().toString());
            assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
            assertEquals("Could not get the post. Check the link and the connection.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mediaLinkQueryStaysOutOfTheSavedName() throws Exception {
        String src = server.base() + "media/q/photo.jpg?_nc_ht=cdn&oh=sig";
        MainActivity main = (MainActivity) StartTest.launch();
        // The same source three times must give exactly one request, as queued(1) asserts, and the
        // saved name drops the query from photo.jpg?_nc_ht=cdn&oh=sig.
        copy(answer("q", imagePost(src, src, src)));
        main.findViewById(R.id.btnPasteLink).performClick();

        DownloadManager.Request request = queued(1).get(0);
        assertEquals(src, shadowOf(request).getUri().toString());
        assertEquals("/Pictures/InstaSave/InstaImages/photo.jpg", destination(request));
    }

    @Test
    public void multiItemPostQueuesEveryChildAndNoticeWaitsForTheLast() throws Exception {
        post("two", "a.mp4", "b.jpg");
        MainActivity main = (MainActivity) StartTest.launch();
        copy(server.base() + "p/two/");
        main.findViewById(R.id.btnPasteLink).performClick();

        // By id, the first request is the video and the second the image; the extension picks
        // InstaVideos or InstaImages.
        List<DownloadManager.Request> requests = queued(2);
        assertEquals("/Pictures/InstaSave/InstaVideos/a.mp4", destination(requests.get(0)));
        assertEquals("/Pictures/InstaSave/InstaImages/b.jpg", destination(requests.get(1)));
        complete(requests.get(0));
        // After one of two downloads no batch notice exists yet.
        assertNull(batchNotice());
        complete(requests.get(1));
        assertNotice(batchNotice());
    }

    @Test
    public void redirectedLinkIsFollowedOnceThenQueued() throws Exception {
        post("three", "clip.mp4");
        MainActivity main = (MainActivity) StartTest.launch();
        // The /s/ link answers with a redirect that the app must follow once itself, since its
        // HTTP client is built not to follow redirects.
        copy(server.base() + "s/three/?utm_source=share");
        main.findViewById(R.id.btnPasteLink).performClick();

        DownloadManager.Request request = queued(1).get(0);
        assertEquals(server.base() + "media/three/clip.mp4", shadowOf(request).getUri().toString());
        assertEquals("/Pictures/InstaSave/InstaVideos/clip.mp4", destination(request));
    }

    @Test
    public void emptyClipboardQueuesNothing() throws Exception {
        MainActivity main = (MainActivity) StartTest.launch();
        main.findViewById(R.id.btnPasteLink).performClick();
        // There is nothing to wait for, so a fixed 300 ms sleep and one idle give any wrong
        // request time to appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals("Paste Link To Download", ((Button) main.findViewById(R.id.btnPasteLink)).getText().toString());
    }

    @Test
    public void autoDownloadSwitchRunsTheMonitorUntilStop() throws Exception {
        post("four", "photo.png");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ((Switch) first.get().findViewById(R.id.toggleAutoDwld)).performClick();
        assertTrue(new SessionManager(app).getAutoDownload());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), started.getComponent().getClassName());
        ServiceController<ClipboardMonitorService> service =
                Robolectric.buildService(ClipboardMonitorService.class, started).create().startCommand(0, 1);
        // The foreground notification's first action is Stop; its pending intent is replayed
        // further down.
        Notification active = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("InstantSaver", active.getChannelId());
        assertEquals("Stop", active.actions[0].title.toString());

        // The user leaves the app and copies a link elsewhere.
        first.pause().stop().destroy();
        // The activity is destroyed before this copy, so only the service can react to the clip.
        copy(server.base() + "p/four/?igshid=x");
        DownloadManager.Request request = queued(1).get(0);
        assertEquals("/Pictures/InstaSave/InstaImages/photo.png", destination(request));
        complete(request);
        assertNotice(batchNotice());

        // Back in the app, the notification's Stop turns the switch off and stops the service.
        MainActivity main = (MainActivity) StartTest.launch();
        Switch toggle = main.findViewById(R.id.toggleAutoDwld);
        assertTrue(toggle.isChecked());
        // Replays the Stop action's saved intent into the same service with start id 2, as tapping
        // the action would.
        service.withIntent(shadowOf(active.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The destroyed first activity keeps its checked switch, so the switch that turns off is
        // the live one on the new main screen.
        assertTrue(((Switch) first.get().findViewById(R.id.toggleAutoDwld)).isChecked());
        assertFalse(new SessionManager(app).getAutoDownload());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(ClipboardMonitorService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void monitorSendsOnlyLinksAndSavesWhatThePostHolds() throws Exception {
        List<URI> asked = new CopyOnWriteArrayList<>();
        int closed = closedPort();
        ProxySelector system = ProxySelector.getDefault();
        // The HTTP clients ask the default selector before each connection, so recording every URI
        // shows each host the run tried to reach.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                // Any other host goes to a closed port, so no run reaches the network.
                return Collections.singletonList(uri.getHost().equals("127.0.0.1") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Robolectric.buildService(ClipboardMonitorService.class).create().startCommand(0, 1);
            // A plain-text clip and a profile answer with graphql.user and no shortcode_media must
            // queue nothing; only the third clip, a post, yields a download.
            copy("my password 1234");
            copy(answer("someone", "{\"graphql\":{\"user\":{\"username\":\"someone\"}}}"));
            String src = server.base() + "media/short/photo.jpg";
            copy(answer("short", imagePost(src)));

            assertEquals(src, shadowOf(queued(1).get(0)).getUri().toString());
            // The extra wait lets any late request from the first two clips show up before the
            // count is checked to still be one.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadowOf(downloads).getRequestCount());
            for (URI uri : asked) {
                assertEquals("127.0.0.1", uri.getHost());
            }
        } finally {
            // Restored in finally so a failing test doesn't leave this selector in place for later
            // tests in the same JVM.
            ProxySelector.setDefault(system);
        }
    }
}
