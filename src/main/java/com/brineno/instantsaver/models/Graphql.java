/*
 * Middle level of the parsed response, between InstaItem and the ShortcodeMedia under
 * shortcode_media.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Graphql {

    @SerializedName("shortcode_media")
    @Expose
    public ShortcodeMedia shortcodeMedia;

}
