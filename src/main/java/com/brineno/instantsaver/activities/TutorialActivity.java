/*
 * Shows three help images, and on skip or done it opens the main screen or, when storage read
 * permission is missing on Android 6.0 or later, the permission screen, finishing itself in every
 * case.
 */
package com.brineno.instantsaver.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.glide.GlideApp;

public class TutorialActivity extends AppCompatActivity {

    TextView txtSkip;
    Button btnDone;

    ImageView stepOne, stepTwo, stepThree;

    public static void start(Context context) {
        Intent starter = new Intent(context, TutorialActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtSkip = findViewById(R.id.txtSkip);
        btnDone = findViewById(R.id.btnDone);

        stepOne = findViewById(R.id.imgStepOne);
        stepTwo = findViewById(R.id.imgStepTwo);
        stepThree = findViewById(R.id.imgStepThree);

        // Each image first loads a 10% preview and then the full drawable.
        GlideApp.with(this)
                .load(R.drawable.help_page_1)
                .thumbnail(0.1f)
                .into(stepOne);
        GlideApp.with(this)
                .load(R.drawable.help_page_2)
                .thumbnail(0.1f)
                .into(stepTwo);
        GlideApp.with(this)
                .load(R.drawable.help_page_3)
                .thumbnail(0.1f)
                .into(stepThree);

        txtSkip.setOnClickListener(v -> completed());
        btnDone.setOnClickListener(v -> completed());
    }

    /**
     * Below Android 6.0, permissions are granted at install time, so a missing permission still
     * goes straight to the main screen.
     */
    private void completed() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MainActivity.start(this);
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AskPermissionActivity.start(this);
                finish();
            } else {
                MainActivity.start(this);
                finish();
            }
        }
    }
}
