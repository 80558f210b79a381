/*
 * Holds child edges whose Node entries give each child's display_url, video_url and is_video flag.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeSidecarToChildren {

    @SerializedName("edges")
    @Expose
    public List<Edge> edges = null;

}
