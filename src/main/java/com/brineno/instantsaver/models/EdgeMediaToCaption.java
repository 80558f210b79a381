/*
 * Holds the caption edges list, which stays null rather than empty when the key is missing.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaToCaption {

    @SerializedName("edges")
    @Expose
    public List<Edge> edges = null;

}
