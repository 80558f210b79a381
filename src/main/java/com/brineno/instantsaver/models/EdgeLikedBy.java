/*
 * Gson model holding only a count integer, which stays null when the key is absent.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EdgeLikedBy {

    @SerializedName("count")
    @Expose
    public Integer count;

}
