/*
 * Base activity that locks the screen to portrait after normal creation, logging rather than
 * failing if the platform rejects the request.
 */
package com.brineno.instantsaver.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
