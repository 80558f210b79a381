/*
 * Full-screen pager over saved pictures, opened at the index passed to start(). On create it lists
 * image files from Pictures/InstaSave/InstaImages newest first, hands the path list to
 * ImageSliderAdapter and jumps to the start index. Share, edit, repost and delete all act on the
 * path at the pager's current item, and the first three turn it into a Uri through Utils.getUri.
 * Deleting removes the page from the adapter and finishes the activity once none remain. Because
 * the list is rebuilt here rather than passed in, the start position must index the same
 * newest-first order that getAllImages produces.
 */
package com.brineno.instantsaver.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.adapter.ImageSliderAdapter;
import com.brineno.instantsaver.base.BaseActivity;
import com.brineno.instantsaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Extra key shared by start() and onCreate.
     */
    private static final String POSITION = "position";

    private Toolbar toolbar;
    private ViewPager mViewPager;
    private int mStartPosition;
    private ArrayList<String> mImages = new ArrayList<>();
    private ImageSliderAdapter mImageSliderAdapter;
    private TextView txtShareBtn, txtEditBtn, txtRepostBtn, txtDeleteBtn;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = findViewById(R.id.toolbar);
        mViewPager = findViewById(R.id.viewPager);
        txtShareBtn = findViewById(R.id.txtShare);
        txtEditBtn = findViewById(R.id.txtEdit);
        txtRepostBtn = findViewById(R.id.txtRepost);
        txtDeleteBtn = findViewById(R.id.txtDelete);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // Defaults to 0, the newest image, when the intent carries no position extra.
        mStartPosition = getIntent().getIntExtra(POSITION, 0);

        mImages = getAllImages();

        mImageSliderAdapter = new ImageSliderAdapter(ImageViewerActivity.this, mImages);
        mViewPager.setAdapter(mImageSliderAdapter);
        // This must follow setAdapter, because the pager has no pages to move to before then.
        mViewPager.setCurrentItem(mStartPosition);

        txtShareBtn.setOnClickListener(view -> shareImage());
        txtEditBtn.setOnClickListener(view -> editBtn());
        txtRepostBtn.setOnClickListener(view -> repostBtn());
        txtDeleteBtn.setOnClickListener(view -> deleteBtn());
    }

    /**
     * Lets the user pick any app that accepts an image stream; if none can handle it, the failure
     * is only logged.
     */
    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Utils.getUri(this, new File(mImages.get(mViewPager.getCurrentItem()))));

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void editBtn() {
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        // Editors open the intent's data, and may read it only with the grant.
        Uri uri = Utils.getUri(this, new File(mImages.get(mViewPager.getCurrentItem())));
        editIntent.setDataAndType(uri, "image/*");
        editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        editIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(editIntent, getString(R.string.edit_using)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void repostBtn() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Restricting the package sends the intent straight to Instagram with no chooser. If the
        // app is not installed, startActivity throws ActivityNotFoundException, which is caught
        // below to show a warning.
        shareIntent.setPackage("com.instagram.android");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Utils.getUri(this, new File(mImages.get(mViewPager.getCurrentItem()))));

        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_instagram_warning), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteBtn() {
        // The path is taken when the dialog opens, so the confirm button deletes the image that
        // was showing when delete was tapped.
        File fileToDelete = new File(mImages.get(mViewPager.getCurrentItem()));

        AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
        builder.setMessage(R.string.confirm_delete);

        builder.setPositiveButton(R.string.delete_caps, (dialog, which) -> {
            if (fileToDelete.exists()) {
                boolean deleted = fileToDelete.delete();
                if (deleted) {
                    Toast.makeText(getApplicationContext(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
                    // Asks the media scanner to rescan the path so the device's media index drops
                    // the removed file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(fileToDelete)));
                    // remove the deleted file from the slider
                    mImageSliderAdapter.removeView(mViewPager.getCurrentItem());
                    // Once the last image is removed the count reaches 0 and the viewer closes
                    // rather than showing an empty pager.
                    if (mImageSliderAdapter.getCount() <= 0) {
                        // no images to show, finish this activity
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.couldnot_delete_file, Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(fileToDelete)));
                }
            } else {
                // If the file is already gone, its path is shown and a rescan is still requested,
                // so the media index can catch up.
                Toast.makeText(getApplicationContext(), fileToDelete.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(fileToDelete)));
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.cancel_caps, (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();

        // change the text color of buttons
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        });
        alertDialog.show();
    }

    /**
     * Get all the saved images from the InstaSave images folder and create an arraylist out of it
     *
     * @return arraylist of paths of all saved images, newest first
     */
    private ArrayList<String> getAllImages() {
        ArrayList<String> images = new ArrayList<>();

        // Fixed folder under the public Pictures directory; it is created if missing.
        File instaSave = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/InstaSave/InstaImages/");

        if (!instaSave.exists()) {
            instaSave.mkdirs();
        }

        try {
            // If the folder cannot be listed, listFiles returns null and building the list throws
            // NullPointerException, which is caught below to return an empty list.
            ArrayList<File> listOfFiles = new ArrayList<>(Arrays.asList(instaSave.listFiles()));
            listOfFiles = sortByDate(listOfFiles);
            for (File file : listOfFiles) {
                // The extension check ignores case, so "IMG.PNG" is accepted, while other files
                // such as videos are skipped.
                if (file.getName().toLowerCase().endsWith(".jpeg") || file.getName().toLowerCase().endsWith(".png")
                        || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpg")) {
                    images.add(file.getPath());
                }
            }
            return images;

        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Sort the given arraylist of files by date, newest first
     *
     * @param listOfFiles an arraylist containing files
     * @return sorted arraylist of files
     */
    public ArrayList<File> sortByDate(ArrayList<File> listOfFiles) {
        // Returns -1 when o1 is newer, so newer files sort first. For example, lastModified values
        // 2000 and 1000 give a diff of 1000, so the result is -1 and o1 goes first. Comparing the
        // sign avoids casting the long difference to int.
        Collections.sort(listOfFiles, (o1, o2) -> {
            long diff = o1.lastModified() - o2.lastModified();
            if (diff < 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
        // The list is sorted in place, and the returned reference is the same list that was passed
        // in.
        return listOfFiles;
    }
}
