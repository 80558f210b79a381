/*
 * Gates entry to the app on storage access. If read access to external storage is already granted,
 * onCreate moves on at once; otherwise it waits for the button to ask for write and read access
 * together. The answer comes back through onRequestPermissionsResult, and both paths end in
 * completed(), which clears the first-open flag in SessionManager, starts MainActivity and
 * finishes this screen.
 */
package com.brineno.instantsaver.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.glide.GlideApp;
import com.brineno.instantsaver.models.SessionManager;

public class AskPermissionActivity extends AppCompatActivity {

    /**
     * Request code that ties the button's request to its result callback; results arriving with
     * any other code are ignored.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 546;
    private Button givePermission;
    private ImageView imgStorage;
    private SessionManager mSessionManager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AskPermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_permission);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        givePermission = findViewById(R.id.btnDone);
        imgStorage = findViewById(R.id.imgStorage);
        GlideApp.with(this).load(R.drawable.permission_page_1).thumbnail(0.1f).into(imgStorage);

        mSessionManager = new SessionManager(this);


        // if we already have the permission, move on
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // we have permission
            completed();
            // Returning here skips wiring the button, because completed() has already finished
            // this activity.
            return;
        }

        // Write is listed first, so it is the entry that onRequestPermissionsResult checks at
        // index 0.
        givePermission.setOnClickListener(v -> ActivityCompat.requestPermissions(AskPermissionActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_WRITE_EXTERNAL_STORAGE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result, the one for WRITE_EXTERNAL_STORAGE, decides the outcome; on
        // denial the button stays active so the user can ask again.
        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // we have permission
                completed();
            } else {
                // if we don't have the permission, show a toast and stay on this activity
                Toast.makeText(AskPermissionActivity.this, "You need to grant storage permission to use this app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void completed() {
        // mark the first open state to false
        mSessionManager.setIsFirstOpen(false);

        // open main activity
        MainActivity.start(AskPermissionActivity.this);
        // Finishing after starting MainActivity takes this screen off the back stack, so pressing
        // back from the main screen does not return here.
        finish();
    }
}
