/*
 * Holds one Node; every edges list in these models is a list of Edge objects.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Edge {

    @SerializedName("node")
    @Expose
    public Node node;

}
