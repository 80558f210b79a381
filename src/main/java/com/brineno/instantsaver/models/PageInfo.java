/*
 * Paging state for comment edges; endCursor is typed Object, so Gson yields a String, number, map,
 * list or null.
 */
package com.brineno.instantsaver.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageInfo {

    @SerializedName("has_next_page")
    @Expose
    public Boolean hasNextPage;
    @SerializedName("end_cursor")
    @Expose
    public Object endCursor;

}
