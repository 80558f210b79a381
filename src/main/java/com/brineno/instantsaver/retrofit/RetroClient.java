package com.brineno.instantsaver.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the {@link ApiService}. Redirects are not followed, since both callers read a 301's
 * Location themselves; callers pass whole post links, so the base URL only resolves relative ones.
 * Callbacks run on the main thread, as Retrofit does on a device, also where it sees plain Java.
 */
public class RetroClient {

    private static final String ROOT_URL = "https://www.instagram.com/";

    private static Retrofit getRetrofitInstance() {
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        return new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiService getApiService() {
        return getRetrofitInstance().create(ApiService.class);
    }
}
