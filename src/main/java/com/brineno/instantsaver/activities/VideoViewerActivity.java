/*
 * Shows saved videos from the app's InstaVideos folder one at a time, starting at the index passed
 * to start, and offers share, edit, Instagram repost and delete for the video on screen. onCreate
 * builds the path list once with getAllVideos, which sorts the folder newest first, and then plays
 * the video at mPosition. The next and previous controller buttons and the completion listener all
 * move that same index through the list. Each action first calls checkVideoPosition, because those
 * moves can leave the index outside the list.
 */
package com.brineno.instantsaver.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.base.BaseActivity;
import com.brineno.instantsaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideoViewerActivity extends BaseActivity {


    /**
     * Intent extra key that start writes the clicked index under and onCreate reads back.
     */
    private static final String POSITION = "position";
    private VideoView mVideoView;
    private TextView txtShareBtn;
    private TextView txtEditBtn;
    private TextView txtRepostBtn;
    private TextView txtDeleteBtn;

    /**
     * Index into mVideos of the video being shown; the completion listener can push it to
     * mVideos.size(), so every action re-clamps it before using it.
     */
    private int mPosition;
    /**
     * Full paths of the .mp4 and .avi files in the folder, newest first, built once in onCreate.
     */
    private ArrayList<String> mVideos;

    /**
     * Static method to start preview activity
     *
     * @param context
     * @param position video is clicked at
     */
    public static void start(Context context, int position) {
        // The position is an index into the list that getAllVideos will build, so it only matches
        // the caller's item if both use the same ordering of the same folder.
        Intent intent = new Intent(context, VideoViewerActivity.class);
        intent.putExtra(POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_viewer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtShareBtn = findViewById(R.id.txtShare);
        txtEditBtn = findViewById(R.id.txtEdit);
        txtRepostBtn = findViewById(R.id.txtRepost);
        txtDeleteBtn = findViewById(R.id.txtDelete);

        mVideoView = findViewById(R.id.videoView);
        // Defaults to the first video when the extra is absent.
        mPosition = getIntent().getIntExtra(POSITION, 0);

        /*All videos in instaSave folder*/
        mVideos = getAllVideos();

        /*Media controller to show auto hidden bar during video playing*/
        MediaController mediaController = new MediaController(this);
        // The controller bar is laid out against the video view, so it appears over the player.
        mediaController.setAnchorView(mVideoView);

        /*Adding media controller bar to current video view*/
        mediaController.setMediaPlayer(mVideoView);

        Uri uri = null;
        /*Checking if passed position is within index*/
        checkVideoPosition();

        // With an empty folder checkVideoPosition leaves the index at 0, get throws, and the
        // activity is finished.
        try {
            uri = Uri.parse(mVideos.get(mPosition));
        } catch (IndexOutOfBoundsException e) {
            /*if passed position is out of index than closing activity*/
            finish();
        }

        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoURI(uri);
        mVideoView.start();

        /*Listener to auto play next video when prevous one is completed*/
        mVideoView.setOnCompletionListener(mp -> {
            // After the last video the index ends at mVideos.size() and playback simply stops;
            // later actions clamp it back to the last index.
            mPosition++;
            if (mPosition < mVideos.size()) {
                Uri uri1 = Uri.parse(mVideos.get(mPosition));
                mVideoView.setVideoURI(uri1);
                mVideoView.start();
            }
        });

        // The first argument handles the controller's next button and the second its previous
        // button.
        mediaController.setPrevNextListeners(onClickListenerNext, onClickListenerPrevious);

        txtShareBtn.setOnClickListener(v -> shareVideo());
        txtEditBtn.setOnClickListener(v -> editBtn());
        txtRepostBtn.setOnClickListener(v -> repostBtn());
        txtDeleteBtn.setOnClickListener(v -> deleteBtn());

    }

    private View.OnClickListener onClickListenerNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves forward one video; stepping past the end clamps and closes the viewer, e.g.
            // with 4 videos at index 3 the index becomes 4, which is not below 4, so it is set to
            // 3 and finish is called.
            mPosition++;
            if (mPosition < mVideos.size()) {
                try {
                    mVideoView.setVideoURI(Uri.parse(mVideos.get(mPosition)));
                    mVideoView.start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                mPosition = mVideos.size() - 1;
                finish();
            }

        }
    };

    private View.OnClickListener onClickListenerPrevious = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves back one video; stepping before the first resets the index to 0 without
            // restarting playback.
            mPosition--;
            if (mPosition >= 0) {
                try {
                    mVideoView.setVideoURI(Uri.parse(mVideos.get(mPosition)));
                    mVideoView.start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                mPosition = 0;
            }
        }
    };

    /**
     * Method to check if passed video position is with in bounds if not
     * than fix it.
     */
    private void checkVideoPosition() {
        // Clamps the index into range, e.g. with 3 videos an index of 5 becomes 2 and -1 becomes
        // 0; an empty list forces 0, which callers still cannot read.
        if (mVideos.size() == 0) {
            mPosition = 0;
        } else {
            if (mPosition >= mVideos.size()) {
                mPosition = mVideos.size() - 1;
            } else if (mPosition < 0) {
                mPosition = 0;
            }
        }
    }

    /**
     * This method allows user to share current video.
     */
    private void shareVideo() {

        checkVideoPosition();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // The file's Uri from Utils.getUri is sent as the stream; if no app accepts the chooser,
        // the exception is only logged.
        share.putExtra(Intent.EXTRA_STREAM, Utils.getUri(VideoViewerActivity.this, new File(mVideos.get(mPosition))));

        try {
            startActivity(Intent.createChooser(share, getString(R.string.share_using)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method allows user to edit current video
     */
    private void editBtn() {
        checkVideoPosition();
        Intent edit = new Intent(Intent.ACTION_EDIT);
        // Editors open the intent's data, and may read it only with the grant.
        Uri uri = Utils.getUri(VideoViewerActivity.this, new File(mVideos.get(mPosition)));
        edit.setDataAndType(uri, "video/*");
        edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        edit.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(edit, getString(R.string.edit_using)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method allows user to repost current video in instagram
     */
    private void repostBtn() {
        checkVideoPosition();
        Intent repost = new Intent(Intent.ACTION_SEND);
        repost.setType("video/*");
        // Restricting the intent to the Instagram package makes startActivity throw
        // ActivityNotFoundException when that app is absent, which shows the warning toast.
        repost.setPackage("com.instagram.android");
        repost.putExtra(Intent.EXTRA_STREAM, Utils.getUri(VideoViewerActivity.this, new File(mVideos.get(mPosition))));

        try {
            startActivity(repost);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_instagram_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is calls when user wants to delete the current video<br/>
     * File do not moves to recycle bin it is permanently deleted from device<br/>
     * there is now way to recover a deleted video
     */
    private void deleteBtn() {
        checkVideoPosition();
        // The file is fixed before the dialog opens, so confirming deletes the video that was on
        // screen when delete was tapped.
        final File file = new File(mVideos.get(mPosition));

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewerActivity.this);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.delete_caps, (dialog, which) -> {

            boolean isDeleted;
            if (file.exists()) {

                isDeleted = file.delete();
                if (isDeleted) {
                    Toast.makeText(getApplicationContext(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
                    // The media scanner broadcast is sent in every branch so the device's media
                    // index can drop or refresh the path.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // The viewer closes only after a successful delete, since its list still holds
                    // the removed path.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.couldnot_delete_file, Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            } else {
                Toast.makeText(getApplicationContext(), file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }

            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.cancel_caps, (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        // Colors are set in the show listener because an AlertDialog's buttons are only available
        // once it is shown.
        dialog.setOnShowListener(dialog1 -> {
            Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonNegative.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            buttonPositive.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        });

        dialog.show();
    }

    private ArrayList<String> getAllVideos() {
        ArrayList<String> videoList = new ArrayList<>();

        // The videos live in Pictures/InstaSave/InstaVideos on shared external storage.
        File videosDirectory = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/InstaSave/InstaVideos/");

        if (!videosDirectory.exists()) {
            videosDirectory.mkdirs();
        }

        // If listFiles returns null (for example, the folder could not be created), Arrays.asList
        // throws a NullPointerException, which is caught below and yields an empty list.
        try {

            /*Adds all sorted file in Array List*/
            ArrayList<File> sortedVideos = sortByDate(new ArrayList<>(Arrays.asList(videosDirectory.listFiles())));
            // Filtering after sorting keeps the newest-first order; the names are lower-cased, so
            // ".MP4" also matches.
            for (File listFile : sortedVideos) {
                if (listFile.getName().toLowerCase().endsWith(".mp4") || listFile.getName().toLowerCase().endsWith(".avi"))
                    videoList.add(listFile.getPath());
            }
            return videoList;

        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Method to sort file according to time<br/>
     * sorting will be done from newer to older
     *
     * @param list of all files
     * @return sorted files according to its time
     */
    public ArrayList<File> sortByDate(ArrayList<File> list) {
        // Sorts the given list in place and returns it; an older o1 yields 1 and goes after o2,
        // e.g. times 100 and 200 give -100, so 1, putting the newer file first.
        Collections.sort(list, (o1, o2) -> o1.lastModified() - o2.lastModified() < 0 ? 1 : (o1.lastModified() - o2.lastModified() == 0 ? 0 : -1));
        return list;
    }
}
