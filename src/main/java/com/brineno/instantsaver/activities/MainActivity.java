/*
 * Runs the main screen: on launch it sends first-time users to the tutorial and users without
 * storage write permission to the permission screen, and otherwise it wires up the drawer, the
 * menu, the ads and the auto-download switch. Pasting reads the first clipboard item and rewrites
 * the link into a JSON query. It fetches that query through the Retrofit service, following one
 * 301 redirect, and getItem queues each media file with the system DownloadManager. Queued IDs are
 * kept in mDownloadList. The completion receiver removes each finished ID; once the list is empty
 * it notifies, restores the paste button and refreshes the recent thumbnails, which are rebuilt
 * from the saved image and video folders sorted newest first.
 */
package com.brineno.instantsaver.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.brineno.instantsaver.InstaSave;
import com.brineno.instantsaver.R;
import com.brineno.instantsaver.base.BaseActivity;
import com.brineno.instantsaver.fragments.RateUsDialog;
import com.brineno.instantsaver.glide.GlideApp;
import com.brineno.instantsaver.models.Edge;
import com.brineno.instantsaver.models.InstaItem;
import com.brineno.instantsaver.models.SessionManager;
import com.brineno.instantsaver.retrofit.ApiService;
import com.brineno.instantsaver.retrofit.RetroClient;
import com.brineno.instantsaver.services.ClipboardMonitorService;
import com.brineno.instantsaver.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own drawer listener, so drawer taps arrive in onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Mirrors the auto-download flag kept by SessionManager; its listener starts or stops
     * ClipboardMonitorService.
     */
    private Switch toggleAutoDwld;

    /**
     * Thumbnails of the three newest saved files; any of them opens the downloads screen.
     */
    private CircleImageView civRecentFirst, civRecentSecond, civSeeMore;

    private TextView txtHelp, txtNoDwnlds;

    private ImageView imgHelp;

    /**
     * Last parsed response body, set by getItem before it picks what to download.
     */
    private InstaItem mInstaItem;

    private DownloadManager mDownloadManager;

    /**
     * ID of the most recently queued download only; the full set of pending IDs is in
     * mDownloadList.
     */
    private Long mDownloadRefId;

    /**
     * IDs queued by startDownload that the completion receiver has not yet seen; the list being
     * empty marks the end of a batch.
     */
    private ArrayList<Long> mDownloadList = new ArrayList<>();

    private ClipboardManager mClipboardManager;

    private BroadcastReceiver mOnDownloadComplete;

    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    /**
     * Intent for the clipboard monitor service, started and stopped only by the switch listener.
     */
    private Intent mServiceIntent;

    private SessionManager mSessionManager;
    /**
     * Receives local "notificationStatus" broadcasts that carry the service's on or off state.
     */
    private BroadcastReceiver mMessageReceiver;

    private Tracker mTracker;

    private Button mBtnPasteLink;
    private ProgressBar mProgressBar;

    private AdView mAdView;
    /**
     * Shown after a whole batch completes, and reloaded each time it is closed.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Launch helper used by other screens to open this activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * Package id used by openInstagram to ask the package manager for a launch intent.
     */
    public static final String INSTA_PACKAGE_ID = "com.instagram.android";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Obtain the shared Tracker instance.
        mTracker = ((InstaSave) getApplication()).getDefaultTracker();
        // The screen view is sent before the routing below, so it is counted even when this
        // activity finishes at once.
        mTracker.setScreenName(MainActivity.class.getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mSessionManager = new SessionManager(this);

        // Calling finish() inside onCreate skips onStart and onResume and leads straight to
        // onDestroy, so none of the setup in the last branch exists on these two paths.
        if (mSessionManager.isFirstOpen()) {
            TutorialActivity.start(this);
            finish();
        } else if (!checkPermission()) {
            AskPermissionActivity.start(this);
            finish();
        } else {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_name);
            }

            mDrawerLayout = findViewById(R.id.drawer_layout);

            // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
            // match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list leaves the drawer icons in their own colours.
            navigationView.setItemIconTintList(null);


            mServiceIntent = new Intent(this, ClipboardMonitorService.class);

            toggleAutoDwld = findViewById(R.id.toggleAutoDwld);

            txtHelp = findViewById(R.id.txtHelp);
            imgHelp = findViewById(R.id.imgHelp);

            civRecentFirst = findViewById(R.id.civRecentFirst);
            civRecentSecond = findViewById(R.id.civRecentSecond);
            civSeeMore = findViewById(R.id.civSeeMore);
            txtNoDwnlds = findViewById(R.id.txtNoDwnlds);

            mBtnPasteLink = findViewById(R.id.btnPasteLink);
            mProgressBar = findViewById(R.id.progressBar);

            // The spinner stays hidden until a paste is in progress.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            // Saves the flag and starts or stops the service; it is attached before the setChecked
            // call below so that restoring the state goes through it.
            toggleAutoDwld.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mSessionManager.setAutoDownload(true);
                    startService(mServiceIntent);
                } else {
                    mSessionManager.setAutoDownload(false);
                    stopService(mServiceIntent);
                }
            });

            // setChecked calls the listener only when the checked state actually changes, so a
            // saved true value starts the service here whenever the switch was unchecked.
            toggleAutoDwld.setChecked(mSessionManager.getAutoDownload());

            imgHelp.setOnClickListener(v -> TutorialActivity.start(this));
            civRecentFirst.setOnClickListener(v -> openDownloads());
            civRecentSecond.setOnClickListener(v -> openDownloads());
            civSeeMore.setOnClickListener(v -> openDownloads());
            mBtnPasteLink.setOnClickListener(v -> {

                // The button text is cleared while the spinner runs; the completion receiver, or
                // showFetchError when nothing is queued, puts it back.
                if (mBtnPasteLink != null && mProgressBar != null) {
                    mBtnPasteLink.setText("");
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                downloadInstaFile();
            });

            // Lets the service push its state to the switch; setChecked then runs the listener
            // above, which saves the flag and starts or stops the service if the state changed.
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    boolean status = intent.getBooleanExtra("status", false);

                    toggleAutoDwld.setChecked(status);
                }
            };

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mMessageReceiver, new IntentFilter("notificationStatus"));

            mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            mOnDownloadComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The ID is -1 when the extra is absent, and removing -1 matches nothing in
                    // the list.
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    // A long argument cannot select remove(int), so it is boxed to Long and
                    // remove(Object) deletes that ID by value, not by index.
                    mDownloadList.remove(referenceId);

                    // Only the last completion of a batch gets past this check. Example: a
                    // three-child post queues IDs 7, 8 and 9; the first two completions shrink the
                    // list to one ID, and the third empties it and raises a single notification.
                    if (mDownloadList.isEmpty()) {
                        Intent i = new Intent(MainActivity.this, DownloadsActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, i, 0);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this, "InstantSaver");
                        builder.setSmallIcon(R.drawable.ic_stat_instantsave);
                        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large));
                        builder.setContentTitle(getString(R.string.successfully_downloaded));
                        builder.setContentText(getString(R.string.download_success));
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        builder.setContentIntent(pendingIntent);

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainActivity.this);
                        // The fixed id 2 makes each later batch replace the previous notification
                        // instead of stacking a new one.
                        notificationManager.notify(2, builder.build());

                        Toast.makeText(MainActivity.this, "Downloads completed", Toast.LENGTH_LONG).show();

                        if (mBtnPasteLink != null && mProgressBar != null) {
                            mBtnPasteLink.setText("Paste Link To Download");
                            mProgressBar.setVisibility(View.GONE);
                        }

                        // Refreshes the thumbnails now that the new files are on disk.
                        setUpRecentDownloads();

                        // The ad is shown only if it has finished loading; the close listener
                        // below reloads it so the next batch has one ready.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                }
            };

            // This receiver is registered on the activity's context, so onDestroy must unregister
            // it.
            registerReceiver(mOnDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Each close triggers a fresh load for the next completed batch.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Ids not matched by any case do nothing, but the drawer still closes below.
        switch (item.getItemId()) {
            case R.id.nav_my_downloads:
                openDownloads();
                break;

            case R.id.nav_share_app:
                shareApp();
                break;

            case R.id.nav_rate_us:
                rateApp();
                break;

            case R.id.nav_feedback:
                giveFeedback();
                break;
        }

        mDrawerLayout.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as the selected one.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Items not handled here go to the superclass, which returns false for unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuOpenDownloads:
                openDownloads();
                return true;

            case R.id.menuOpenInsta:
                openInstagram();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed; that case is
     * thrown as NameNotFoundException and caught, so the tap only logs.
     */
    private void openInstagram(){
        PackageManager pm = getPackageManager();
        try {
            Intent launchIntent = pm.getLaunchIntentForPackage(INSTA_PACKAGE_ID);
            if (launchIntent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Images and videos are merged and then sorted together, so the thumbnails mix both kinds in
     * date order.
     */
    private void setUpRecentDownloads() {
        ArrayList<File> fileList = new ArrayList<>();

        ArrayList<File> imageFiles = getAllImages();
        ArrayList<File> videoFiles = getAllVideos();

        fileList.addAll(imageFiles);
        fileList.addAll(videoFiles);

        ArrayList<File> downloadList = sortByDate(fileList);

        // Zero files shows the "no downloads" text and hides every thumbnail.
        if (downloadList.size() <= 0) {
            hideRecentMenu();
        } else {
            showRecentMenu(downloadList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up files added or removed while another screen was in
        // front.
        setUpRecentDownloads();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it shows the rating dialog instead of
        // leaving. Showing a dialog after the state is saved throws IllegalStateException, and
        // then finishAffinity closes this task's activities directly.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            try {
                RateUsDialog.newInstance().show(getSupportFragmentManager(), "dialog_rate_us");
            } catch (IllegalStateException ignored) {
                finishAffinity();
            }
        }
    }

    private void downloadInstaFile() {

        ClipData clipData = mClipboardManager.getPrimaryClip();

        if (clipData != null) {
            // Only the first clip item is read, as text.
            String link = getText(clipData).toString();

            // Only an http or https link is sent.
            if (!URLUtil.isNetworkUrl(link)) {
                showFetchError(R.string.copy_valid_url);
                return;
            }

            String query;
            if (link.contains("?")) {
                query = link.substring(0, link.indexOf("?"));
                query += "?__a=1";
            } else {
                query = link + "?__a=1";
            }

            final ApiService apiService = RetroClient.getApiService();

            // The call runs asynchronously; on Android, Retrofit delivers callbacks on the main
            // thread, so they can touch views directly.
            Call<InstaItem> fetch = apiService.getMyJSON(query);
            fetch.enqueue(new Callback<InstaItem>() {
                @Override
                public void onResponse(Call<InstaItem> call, Response<InstaItem> response) {

                    // A 301 answer is followed once: its Location header is rewritten the same way
                    // and fetched through getFinalUrl, and only a 2xx answer there reaches
                    // getItem.
                    if (response.code() == 301) {

                        Headers headers = response.headers();

                        String final_url;
                        String location = headers.get("location");

                        if (location != null && location.length() > 0) {
                            try {
                                final_url = location.substring(0, location.indexOf("?"));
                                final_url += "?__a=1";
                            } catch (java.lang.StringIndexOutOfBoundsException e) {
                                showFetchError(R.string.copy_valid_url);
                                return;
                            }

                            Call<InstaItem> redirect = apiService.getFinalUrl(final_url);
                            redirect.enqueue(new Callback<InstaItem>() {
                                @Override
                                public void onResponse(Call<InstaItem> call, Response<InstaItem> response) {
                                    if (response.isSuccessful()) {
                                        getItem(response);
                                    } else {
                                        showFetchError(R.string.fetch_failed);
                                    }
                                }

                                @Override
                                public void onFailure(Call<InstaItem> call, Throwable t) {
                                    showFetchError(R.string.fetch_failed);
                                }
                            });
                        }
                    }

                    // A 301 is not a 2xx code, so it never reaches getItem here as well; only a
                    // direct success does. Any other code is an error.
                    if (response.isSuccessful()) {
                        getItem(response);
                    } else if (response.code() != 301) {
                        showFetchError(R.string.fetch_failed);
                    }
                }

                @Override
                public void onFailure(Call<InstaItem> call, Throwable t) {
                    showFetchError(R.string.fetch_failed);
                }
            });
        } else {
            showFetchError(R.string.copy_valid_url);
        }
    }

    /**
     * Puts the paste button back, as the completion receiver does, when a paste queues nothing, and
     * tells why.
     */
    private void showFetchError(int message) {
        // Both views are checked because the text and the spinner are restored together.
        if (mBtnPasteLink != null && mProgressBar != null) {
            mBtnPasteLink.setText(R.string.paste_link);
            mProgressBar.setVisibility(View.GONE);
        }
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks what to download: every child of a multi-item post, otherwise the post's own media.
     * Videos use videoUrl, images the third entry of displayResources, or the last one when it
     * holds fewer. An answer without post media queues nothing and gives the button back.
     */
    private void getItem(Response<InstaItem> response) {
        // The body is null for an error answer, and the checks below treat that the same as a body
        // without post media.
        mInstaItem = response.body();

        if (mInstaItem != null && mInstaItem.graphql != null && mInstaItem.graphql.shortcodeMedia != null) {
            // A sidecar whose edge list is null or empty falls back to the post's own media, the
            // same as a post with no sidecar.
            if (mInstaItem.graphql.shortcodeMedia.edgeSidecarToChildren != null) {

                List<Edge> edges = mInstaItem.graphql.shortcodeMedia.edgeSidecarToChildren.edges;

                if (edges != null && edges.size() > 0) {
                    for (Edge e : edges) {
                        if (e.node.isVideo) {
                            // Each child is queued separately, so one paste can add several IDs to
                            // mDownloadList before any of them completes.
                            startDownload(e.node.videoUrl, "InstaVideos");
                        } else {
                            startDownload(Utils.imageSrc(e.node.displayResources), "InstaImages");
                        }
                    }
                } else if (mInstaItem.graphql.shortcodeMedia.isVideo) {
                    startDownload(mInstaItem.graphql.shortcodeMedia.videoUrl, "InstaVideos");
                } else {
                    startDownload(Utils.imageSrc(mInstaItem.graphql.shortcodeMedia.displayResources), "InstaImages");
                }
            } else if (mInstaItem.graphql.shortcodeMedia.isVideo) {
                startDownload(mInstaItem.graphql.shortcodeMedia.videoUrl, "InstaVideos");
            } else {
                startDownload(Utils.imageSrc(mInstaItem.graphql.shortcodeMedia.displayResources), "InstaImages");
            }
        } else {
            showFetchError(R.string.copy_valid_url);
        }
    }

    private void startDownload(String url, String type) {
        // An empty or malformed URL reaches DownloadManager.Request as parsed, and that class
        // accepts only http and https URIs.
        Uri uri = Uri.parse(url);

        // The last path segment becomes the file name, without the query: "x/y/a.jpg?s=1" gives
        // "a.jpg".
        String file_name = uri.getLastPathSegment();

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Either Wi-Fi or mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(getString(R.string.downloading_files));
        request.setDescription(getString(R.string.downloading) + file_name);
        request.setVisibleInDownloadsUi(true);
        // The folder names "InstaImages" and "InstaVideos" must match the folders scanned by
        // getAllImages and getAllVideos, or new files never show among the recent thumbnails.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/InstaSave/" + type + "/" + file_name);

        // enqueue returns the ID that the completion broadcast later carries in EXTRA_DOWNLOAD_ID.
        mDownloadRefId = mDownloadManager.enqueue(request);

        mDownloadList.add(mDownloadRefId);
    }

    /**
     * Returns null for an empty clip; coerceToText also turns a URI or intent item into text.
     */
    private CharSequence getText(ClipData clipData) {
        CharSequence text = null;
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            text = item.coerceToText(this);
        }
        return text;
    }

    private void giveFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI matches only email apps; with none installed, the catch shows a
        // toast.
        intent.setData(Uri.parse("mailto:feedback@mail.example"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareApp() {
        // The analytics event is sent before the chooser opens, whether or not sharing succeeds.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));

        try {
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
        } catch (ActivityNotFoundException |
                SecurityException |
                IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), R.string.no_suitable_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Rate")
                .build());

        // Opens the store page for this package in whatever app handles the link; with no handler,
        // a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.brineno.instantsaver"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException |
                SecurityException |
                IllegalArgumentException |
                NullPointerException e) {
            Toast.makeText(getApplicationContext(), R.string.no_suitable_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Write access is checked because downloads are saved into the public Pictures folder.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void openDownloads() {
        DownloadsActivity.start(this);
    }

    private void hideRecentMenu() {
        civRecentFirst.setVisibility(View.GONE);
        civRecentSecond.setVisibility(View.GONE);
        civSeeMore.setVisibility(View.GONE);
        txtNoDwnlds.setVisibility(View.VISIBLE);
    }

    /**
     * The size picks the layout: one file shows one thumbnail, two show two, and three or more
     * show the newest three. thumbnail(0.1f) first shows a 10% preview, and skipMemoryCache makes
     * a file changed on disk load again.
     */
    private void showRecentMenu(ArrayList<File> downloads) {
        if (downloads.size() == 1) {
            txtNoDwnlds.setVisibility(View.GONE);
            civRecentSecond.setVisibility(View.GONE);
            civSeeMore.setVisibility(View.GONE);
            civRecentFirst.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(downloads.get(0))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civRecentFirst);
        } else if (downloads.size() == 2) {
            txtNoDwnlds.setVisibility(View.GONE);
            civSeeMore.setVisibility(View.GONE);
            civRecentFirst.setVisibility(View.VISIBLE);
            civRecentSecond.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(downloads.get(0))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civRecentFirst);
            GlideApp.with(this)
                    .load(downloads.get(1))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civRecentSecond);
        } else {
            txtNoDwnlds.setVisibility(View.GONE);
            civRecentFirst.setVisibility(View.VISIBLE);
            civRecentSecond.setVisibility(View.VISIBLE);
            civSeeMore.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(downloads.get(0))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civRecentFirst);
            GlideApp.with(this)
                    .load(downloads.get(1))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civRecentSecond);
            GlideApp.with(this)
                    .load(downloads.get(2))
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .into(civSeeMore);
        }
    }

    /**
     * Scans Pictures/InstaSave/InstaVideos, creating it when missing, and keeps names ending in
     * .mp4 or .avi in any letter case. listFiles returns null when the path cannot be listed;
     * Arrays.asList then throws the NullPointerException caught below, which yields an empty list.
     */
    private ArrayList<File> getAllVideos() {
        ArrayList<File> videoFilesList = new ArrayList<>();

        File videosDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/InstaSave/InstaVideos/");

        if (!videosDirectory.exists()) {
            videosDirectory.mkdirs();
        }

        try {
            ArrayList<File> files = sortByDate(new ArrayList<>(Arrays.asList(videosDirectory.listFiles())));
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".mp4") ||
                        file.getName().toLowerCase().endsWith(".avi")
                ) {
                    videoFilesList.add(file);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return videoFilesList;
    }

    /**
     * Same scan for Pictures/InstaSave/InstaImages, keeping .jpeg, .png, .gif and .jpg names in
     * any letter case; an unlistable folder also yields an empty list.
     */
    private ArrayList<File> getAllImages() {
        ArrayList<File> imgFilesList = new ArrayList<>();

        File imagesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/InstaSave/InstaImages/");

        if (!imagesDirectory.exists()) {
            imagesDirectory.mkdirs();
        }

        try {
            ArrayList<File> files = sortByDate(new ArrayList<>(Arrays.asList(imagesDirectory.listFiles())));

            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".jpeg") ||
                        file.getName().toLowerCase().endsWith(".png") ||
                        file.getName().toLowerCase().endsWith(".gif") ||
                        file.getName().toLowerCase().endsWith(".jpg")) {
                    imgFilesList.add(file);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return imgFilesList;
    }

    /**
     * Sorts the given list in place and returns that same list. Example: files modified at 200 and
     * 100 give a diff of 100, which returns -1, so the file at 200 comes first.
     */
    public ArrayList<File> sortByDate(ArrayList<File> files) {
        // Newest first
        Collections.sort(files, (object1, object2) -> {
            long diff = object1.lastModified() - object2.lastModified();

            if (diff < 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });

        return files;
    }

    @Override
    public void onDestroy() {
        // Both checks cover the early-finish paths in onCreate, where neither receiver was ever
        // registered.
        if (mOnDownloadComplete != null) {
            unregisterReceiver(mOnDownloadComplete);
        }
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }

        super.onDestroy();
    }
}
