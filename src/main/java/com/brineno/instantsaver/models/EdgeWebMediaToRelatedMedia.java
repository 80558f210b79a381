/*
 * Holds only an edges list of Edge wrappers; if the JSON has no such key, the list stays null.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeWebMediaToRelatedMedia {

    @SerializedName("edges")
    @Expose
    public List<Edge> edges = null;

}
