/*
 * Watches the clipboard while running as a foreground service and turns each copied web link into
 * a JSON request through RetroClient. It then queues the media files named in the answer with
 * DownloadManager. onStartCommand posts the ongoing notification and installs the clip listener
 * and a download-complete receiver, and onDestroy removes both. The listener rewrites the link's
 * query, follows one 301 redirect, and passes a successful body to getItem, which calls
 * startDownload once per file. Queued ids collect in mDownloadList; the receiver removes them as
 * they finish and posts a second notification once the list is empty.
 */
package com.brineno.instantsaver.services;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.activities.DownloadsActivity;
import com.brineno.instantsaver.activities.MainActivity;
import com.brineno.instantsaver.models.Edge;
import com.brineno.instantsaver.models.InstaItem;
import com.brineno.instantsaver.retrofit.ApiService;
import com.brineno.instantsaver.retrofit.RetroClient;
import com.brineno.instantsaver.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClipboardMonitorService extends Service {

    /**
     * Action set on the notification's Stop intent; onStartCommand checks for it before doing any
     * setup.
     */
    private static final String ACTION_STOP = "actionStop";
    /**
     * Local broadcast action sent by sendMessageToActivity, with STATUS as its boolean extra,
     * which is always false as sent here.
     */
    public static final String NOTIFICATION_STATUS = "notificationStatus";
    public static final String STATUS = "status";
    /**
     * Holds the most recent parsed answer; only getItem reads it, and each new response overwrites
     * it.
     */
    private InstaItem mInstaItem;
    private DownloadManager mDownloadManager;
    /**
     * Id of the most recently queued download; the same id is also appended to mDownloadList.
     */
    private Long mDownloadRefId;
    /**
     * Ids of downloads not yet reported complete. startDownload adds to it and the receiver
     * removes from it. Because ids from earlier batches stay until they finish, overlapping
     * batches share one completion notification.
     */
    private ArrayList<Long> mDownloadList = new ArrayList<>();
    /**
     * Receiver for finished downloads, rebuilt on each start command and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mOnDownloadComplete;
    /**
     * Set in onStartCommand; the null checks in onDestroy and onStartCommand guard against
     * getSystemService returning null.
     */
    private ClipboardManager mClipboardManager;


    /**
     * The service is only started, never bound, so no binder is offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs on every start, including repeated starts of a service that is already running, so each
     * registration below first removes the previous one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Stop action on the notification restarts this service with ACTION_STOP; it tells the
        // activity the status is off, drops the foreground notification and stops the service,
        // without installing listeners again.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_STOP)) {
            sendMessageToActivity();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Tapping the body of the ongoing notification opens MainActivity.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // "InstantSaver" is the channel id used by both notifications this service posts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "InstantSaver");
        builder.setSmallIcon(R.drawable.ic_stat_instantsave);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_large));
        builder.setContentTitle(this.getString(R.string.instant_save_active));
        builder.setContentText(this.getString(R.string.copy_to_download));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        // Targets this same service, so pressing Stop comes back through onStartCommand with
        // ACTION_STOP.
        Intent stopIntent = new Intent(this, ClipboardMonitorService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        builder.addAction(new NotificationCompat.Action(android.R.color.transparent, getString(R.string.stop),
                pStopIntent));

        // Notification id 1 is the ongoing one; the completion notification uses id 2, so neither
        // replaces the other.
        startForeground(1, builder.build());
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mClipboardManager =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (mClipboardManager != null) {
            // The same listener object is reused, so removing it before adding keeps exactly one
            // registration after several start commands.
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
            mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }

        // A new receiver is built and registered on every start command, so the previous one is
        // unregistered first; onDestroy unregisters the one stored here.
        if (mOnDownloadComplete != null)
            unregisterReceiver(mOnDownloadComplete);
        // The receiver reads EXTRA_DOWNLOAD_ID with a default of -1, which matches no queued id.
        mOnDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // get the refid from the download manager
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // remove it from our list
                mDownloadList.remove(referenceId);

                // if list is empty means all downloads completed
                if (mDownloadList.isEmpty()) {
                    // show a notification
                    Intent intent2 = new Intent(ClipboardMonitorService.this, DownloadsActivity.class);
                    // Tapping the completion notification opens DownloadsActivity.
                    PendingIntent pi = PendingIntent.getActivity(ClipboardMonitorService.this, 0, intent2, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ClipboardMonitorService.this, "InstantSaver");
                    builder.setSmallIcon(R.drawable.ic_stat_instantsave);
                    builder.setLargeIcon(BitmapFactory.decodeResource(ClipboardMonitorService.this.getResources(), R.drawable.ic_notification_large));
                    builder.setContentTitle(ClipboardMonitorService.this.getString(R.string.successfully_downloaded));
                    builder.setContentText(ClipboardMonitorService.this.getString(R.string.download_success));
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    builder.setContentIntent(pi);

                    NotificationManagerCompat manager = NotificationManagerCompat.from(ClipboardMonitorService.this);
                    // A later completed batch reuses id 2 and replaces the earlier completion
                    // notification instead of adding another.
                    manager.notify(2, builder.build());
                }
            }
        };

        //register the receiver for download complete event
        registerReceiver(mOnDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Tells a listening activity that monitoring is off; only the stop path calls it.
     */
    private void sendMessageToActivity() {
        Intent intent = new Intent(NOTIFICATION_STATUS);
        intent.putExtra(STATUS, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Created once per service instance, which is what lets the remove and add in onStartCommand
     * match the same listener.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    // Reads only the first clip item; an empty or null clip turns into the string
                    // "null" through String.valueOf. Only an http or https link is sent.
                    ClipData clipData = mClipboardManager.getPrimaryClip();
                    // An empty clipboard yields the text "null", which isNetworkUrl rejects, so
                    // nothing is requested.
                    String url = String.valueOf(getText(clipData));
                    if (!URLUtil.isNetworkUrl(url))
                        return;
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?")) + "?__a=1";
                    else
                        url += "?__a=1";
                    ApiService apiService = RetroClient.getApiService();
                    Call<InstaItem> call = apiService.getMyJSON(url);
                    // The request runs asynchronously; Retrofit on Android delivers these
                    // callbacks on the main thread, which the Toast below relies on.
                    call.enqueue(new Callback<InstaItem>() {
                        @Override
                        public void onResponse(Call<InstaItem> call, Response<InstaItem> response) {
                            int responseStatus = response.code();
                            // For a 301 the Location header is rewritten and requested again with
                            // getFinalUrl; a second redirect is not followed.
                            if (responseStatus == 301) {
                                String location = response.headers().get("location");
                                if (location != null && location.length() > 0) {
                                    String urlNew = null;
                                    try {
                                        urlNew = location.substring(0, location.indexOf("?")) + "?__a=1";
                                    } catch (StringIndexOutOfBoundsException e) {
                                        Toast.makeText(ClipboardMonitorService.this, R.string.copy_valid_url, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Call<InstaItem> call1 = apiService.getFinalUrl(urlNew);
                                    call1.enqueue(new Callback<InstaItem>() {
                                        @Override
                                        public void onResponse(Call<InstaItem> call, Response<InstaItem> response) {
                                            // A failed or unsuccessful second answer is dropped
                                            // without telling the user.
                                            if (response.isSuccessful())
                                                getItem(response);
                                        }

                                        @Override
                                        public void onFailure(Call<InstaItem> call, Throwable t) {

                                        }
                                    });
                                }
                            }
                            // A 301 is not in the 200–299 range, so this branch handles only a
                            // direct success and never runs for the redirect case.
                            if (response.isSuccessful())
                                getItem(response);
                        }

                        // Network failures are ignored; nothing is shown to the user.
                        @Override
                        public void onFailure(Call<InstaItem> call, Throwable t) {

                        }
                    });
                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onStartCommand; each is null-checked because the service
        // can be destroyed before they were made.
        if (mClipboardManager != null)
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        if (mOnDownloadComplete != null)
            unregisterReceiver(mOnDownloadComplete);
    }

    /**
     * Picks the files to download: every child of a sidecar post, or the single post media when
     * there is no sidecar or it has no edges. Videos use videoUrl; images use displayResources
     * entry 2, or the last one when there are fewer. An answer without post media gives nothing.
     */
    private void getItem(Response<InstaItem> response) {
        mInstaItem = response.body();
        if (mInstaItem != null && mInstaItem.graphql != null && mInstaItem.graphql.shortcodeMedia != null) {
            if (mInstaItem.graphql.shortcodeMedia.edgeSidecarToChildren != null) {
                List<Edge> edges = mInstaItem.graphql.shortcodeMedia.edgeSidecarToChildren.edges;
                if (edges != null && edges.size() > 0) {
                    // Each child is queued separately, so a three-item post adds three ids to
                    // mDownloadList, and the completion notification waits for all three.
                    for (Edge edge : edges) {
                        if (edge.node.isVideo) {
                            startDownload(edge.node.videoUrl, "InstaVideos");
                        } else {
                            startDownload(Utils.imageSrc(edge.node.displayResources), "InstaImages");
                        }
                    }
                } else {
                    if (mInstaItem.graphql.shortcodeMedia.isVideo)
                        startDownload(mInstaItem.graphql.shortcodeMedia.videoUrl, "InstaVideos");
                    else
                        startDownload(Utils.imageSrc(mInstaItem.graphql.shortcodeMedia.displayResources), "InstaImages");
                }
            } else {
                if (mInstaItem.graphql.shortcodeMedia.isVideo)
                    startDownload(mInstaItem.graphql.shortcodeMedia.videoUrl, "InstaVideos");
                else
                    startDownload(Utils.imageSrc(mInstaItem.graphql.shortcodeMedia.displayResources), "InstaImages");
            }
        }
    }

    /**
     * Queues one file for Wi-Fi or mobile data, visible in the system Downloads UI, and records
     * its id for the completion receiver.
     */
    private void startDownload(String url, String folder) {
        Uri uri = Uri.parse(url);
        // The file name is the last path segment, e.g. ".../abc.jpg?x=1" gives "abc.jpg"; the
        // query string stays out of the name.
        String file = uri.getLastPathSegment();


        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(getString(R.string.downloading_files));
        request.setDescription(getString(R.string.downloading) + file);
        request.setVisibleInDownloadsUi(true);
        // For example folder "InstaVideos" and file "abc.mp4" save to
        // Pictures/InstaSave/InstaVideos/abc.mp4 in public external storage.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/InstaSave/" + folder + "/" + file);
        // The id returned here is the value the receiver later gets as EXTRA_DOWNLOAD_ID.
        mDownloadRefId = mDownloadManager.enqueue(request);
        mDownloadList.add(mDownloadRefId);
    }

    /**
     * Reads only the first item and converts it with coerceToText, so non-text items also yield
     * text. It returns null when there is no clip or it has no items.
     */
    private CharSequence getText(ClipData clipData) {
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            return item.coerceToText(this);
        }
        return null;
    }

}
