package com.brineno.instantsaver.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * General Utilities.
 */

public class Utils {

    /**
     * Returns a content URI from this app's FileProvider authority, and falls back to a file URI
     * when the provider does not cover that path.
     */
    public static Uri getUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, "com.brineno.instantsaver.provider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

}
