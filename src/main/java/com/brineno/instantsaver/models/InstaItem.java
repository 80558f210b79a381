/*
 * Root type that ApiService returns; its graphql field leads to the ShortcodeMedia.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstaItem {

    @SerializedName("graphql")
    @Expose
    public Graphql graphql;

}
