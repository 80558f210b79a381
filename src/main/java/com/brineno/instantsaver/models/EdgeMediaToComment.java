/*
 * Combines a comment count, a PageInfo with has_next_page and end_cursor, and an edges list of
 * Edge wrappers.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaToComment {

    @SerializedName("count")
    @Expose
    public Integer count;
    @SerializedName("page_info")
    @Expose
    public PageInfo pageInfo;
    @SerializedName("edges")
    @Expose
    public List<Edge> edges = null;

}
