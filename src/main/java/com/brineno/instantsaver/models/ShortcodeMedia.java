/*
 * Gson model for the media object at the core of the parsed response, tying together the main
 * display URL, video fields, child items, caption, comments, likes, tagged users and owner. A
 * single item is read from displayUrl or videoUrl directly. Child media are listed in
 * edgeSidecarToChildren, each as a Node that carries its own URLs.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShortcodeMedia {

    @SerializedName("__typename")
    @Expose
    public String typename;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("shortcode")
    @Expose
    public String shortcode;
    /**
     * gatingInfo, mediaPreview and location are typed Object, so Gson fills them with generic
     * maps, lists, strings, numbers or null instead of model classes.
     */
    @SerializedName("gating_info")
    @Expose
    public Object gatingInfo;
    @SerializedName("media_preview")
    @Expose
    public Object mediaPreview;
    @SerializedName("display_url")
    @Expose
    public String displayUrl;
    @SerializedName("display_resources")
    @Expose
    public List<DisplayResource> displayResources = null;
    /**
     * Null when the JSON has no edge_sidecar_to_children; when present, each edge's Node holds one
     * child's display_url, video_url and is_video.
     */
    @SerializedName("edge_sidecar_to_children")
    @Expose
    public EdgeSidecarToChildren edgeSidecarToChildren;
    @SerializedName("edge_media_to_caption")
    @Expose
    public EdgeMediaToCaption edgeMediaToCaption;
    @SerializedName("edge_media_to_comment")
    @Expose
    public EdgeMediaToComment edgeMediaToComment;
    @SerializedName("dimensions")
    @Expose
    public Dimensions dimensions;
    /**
     * Null when is_video is absent, and unboxing it in a condition then throws
     * NullPointerException.
     */
    @SerializedName("is_video")
    @Expose
    public Boolean isVideo;
    @SerializedName("should_log_client_event")
    @Expose
    public Boolean shouldLogClientEvent;
    @SerializedName("tracking_token")
    @Expose
    public String trackingToken;
    @SerializedName("edge_media_to_sponsor_user")
    @Expose
    public EdgeMediaToSponsorUser edgeMediaToSponsorUser;
    @SerializedName("is_ad")
    @Expose
    public Boolean isAd;
    @SerializedName("owner")
    @Expose
    public Owner owner;
    @SerializedName("location")
    @Expose
    public Object location;
    @SerializedName("edge_media_preview_like")
    @Expose
    public EdgeMediaPreviewLike edgeMediaPreviewLike;
    @SerializedName("caption_is_edited")
    @Expose
    public Boolean captionIsEdited;
    @SerializedName("edge_media_to_tagged_user")
    @Expose
    public EdgeMediaToTaggedUser edgeMediaToTaggedUser;
    @SerializedName("comments_disabled")
    @Expose
    public Boolean commentsDisabled;
    /**
     * Integer read straight from taken_at_timestamp, with no conversion to a date type.
     */
    @SerializedName("taken_at_timestamp")
    @Expose
    public Integer takenAtTimestamp;
    /**
     * Stays null when the video_url key is missing from the JSON.
     */
    @SerializedName("video_url")
    @Expose
    public String videoUrl;
    @SerializedName("viewer_has_saved")
    @Expose
    public Boolean viewerHasSaved;
    @SerializedName("viewer_has_saved_to_collection")
    @Expose
    public Boolean viewerHasSavedToCollection;
    @SerializedName("viewer_in_photo_of_you")
    @Expose
    public Boolean viewerInPhotoOfYou;
    @SerializedName("viewer_has_liked")
    @Expose
    public Boolean viewerHasLiked;
    @SerializedName("edge_web_media_to_related_media")
    @Expose
    public EdgeWebMediaToRelatedMedia edgeWebMediaToRelatedMedia;

}
