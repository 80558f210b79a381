/*
 * Gson model for a JSON dimensions object; height and width stay null when their keys are absent.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dimensions {

    @SerializedName("height")
    @Expose
    public Integer height;
    @SerializedName("width")
    @Expose
    public Integer width;

}
