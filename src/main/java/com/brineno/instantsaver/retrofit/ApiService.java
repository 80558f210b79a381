/*
 * Retrofit interface whose two GET methods each take a full or relative URL at call time and
 * return a Call, not yet run, whose body becomes an InstaItem.
 */
package com.brineno.instantsaver.retrofit;

import com.brineno.instantsaver.models.InstaItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<InstaItem> getMyJSON(@Url String url);

    @GET
    Call<InstaItem> getFinalUrl(@Url String url);
}
