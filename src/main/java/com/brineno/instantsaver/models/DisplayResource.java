/*
 * Gson model for one entry of a display_resources array: an image source string plus its
 * configured width and height.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DisplayResource {

    @SerializedName("src")
    @Expose
    public String src;
    @SerializedName("config_width")
    @Expose
    public Integer configWidth;
    @SerializedName("config_height")
    @Expose
    public Integer configHeight;

}
