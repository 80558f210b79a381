/*
 * Stores the auto-download and first-open flags in the private SharedPreferences file insta_save,
 * with one editor shared by both setters.
 */
package com.brineno.instantsaver.models;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String PREF_NAME = "insta_save";
    private static final String AUTO_DOWNLOAD = "autoDownload";
    private static final String IS_FIRST_OPEN = "isFirstOpen";

    // Shared Preferences
    private SharedPreferences sharedPreferences;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Constructor
    public SessionManager(Context context){
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();
    }

    public void setAutoDownload(boolean state) {
        editor.putBoolean(AUTO_DOWNLOAD, state);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        editor.commit();
    }

    public boolean getAutoDownload() {
        // Defaults to true when the key was never written, so auto-download starts enabled.
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD, true);
    }

    public void setIsFirstOpen(boolean state) {
        editor.putBoolean(IS_FIRST_OPEN,state);
        editor.commit();
    }

    public boolean isFirstOpen() {
        // Also defaults to true, so a fresh install reads as a first open until
        // setIsFirstOpen(false) is called.
        return sharedPreferences.getBoolean(IS_FIRST_OPEN, true);
    }

}
