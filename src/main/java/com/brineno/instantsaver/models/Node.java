/*
 * Gson model for the object inside each Edge, describing one item by typename, shortcode, id,
 * dimensions and its display and video URLs.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Node {

    @SerializedName("__typename")
    @Expose
    public String typename;
    @SerializedName("shortcode")
    @Expose
    public String shortcode;
    @SerializedName("edge_media_to_tagged_user")
    @Expose
    public EdgeMediaToTaggedUser edgeMediaToTaggedUser;
    @SerializedName("dimensions")
    @Expose
    public Dimensions dimensions;
    @SerializedName("media_preview")
    @Expose
    public String mediaPreview;
    @SerializedName("display_url")
    @Expose
    public String displayUrl;
    /**
     * Stays null when the JSON has no display_resources; each entry gives one source string with
     * its configured width and height.
     */
    @SerializedName("display_resources")
    @Expose
    public List<DisplayResource> displayResources = null;
    @SerializedName("video_url")
    @Expose
    public String videoUrl;
    @SerializedName("tracking_token")
    @Expose
    public String trackingToken;
    /**
     * Boxed Boolean, so it is null when is_video is missing, and unboxing it then throws
     * NullPointerException.
     */
    @SerializedName("is_video")
    @Expose
    public Boolean isVideo;
    @SerializedName("should_log_client_event")
    @Expose
    public Boolean shouldLogClientEvent;
    @SerializedName("gating_info")
    @Expose
    public Object gatingInfo;
    @SerializedName("id")
    @Expose
    public String id;

}
