package com.brineno.instantsaver.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brineno.instantsaver.models.DisplayResource;

import java.io.File;
import java.util.List;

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

    /**
     * The image to save of a post's display resources: entry 2, or the last one when there are
     * fewer.
     */
    public static String imageSrc(List<DisplayResource> resources) {
        return resources.get(Math.min(2, resources.size() - 1)).src;
    }

}
