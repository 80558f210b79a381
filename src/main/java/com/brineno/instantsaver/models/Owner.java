/*
 * Gson model for the owner object of a ShortcodeMedia: account id, username, full name, profile
 * picture URL and flags that relate the account to the viewer.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Owner {

    @SerializedName("id")
    @Expose
    public String id;
    /**
     * Every flag here is a boxed Boolean that stays null when its key is absent, so check for null
     * before unboxing.
     */
    @SerializedName("is_private")
    @Expose
    public Boolean isPrivate;
    @SerializedName("profile_pic_url")
    @Expose
    public String profilePicUrl;
    @SerializedName("is_unpublished")
    @Expose
    public Boolean isUnpublished;
    @SerializedName("requested_by_viewer")
    @Expose
    public Boolean requestedByViewer;
    @SerializedName("full_name")
    @Expose
    public String fullName;
    @SerializedName("has_blocked_viewer")
    @Expose
    public Boolean hasBlockedViewer;
    @SerializedName("is_verified")
    @Expose
    public Boolean isVerified;
    @SerializedName("blocked_by_viewer")
    @Expose
    public Boolean blockedByViewer;
    @SerializedName("followed_by_viewer")
    @Expose
    public Boolean followedByViewer;
    @SerializedName("username")
    @Expose
    public String username;

}
