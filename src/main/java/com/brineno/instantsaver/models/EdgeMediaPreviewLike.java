/*
 * Pairs a like count with a list of Edge wrappers read from the same JSON object.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaPreviewLike {

    @SerializedName("count")
    @Expose
    public Integer count;
    /**
     * Stays null, not empty, when the JSON omits edges.
     */
    @SerializedName("edges")
    @Expose
    public List<Edge> edges = null;

}
