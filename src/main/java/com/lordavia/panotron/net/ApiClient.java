/*
 * Builds one Retrofit client for the music server and hands out its three GET calls as RxJava
 * observables. getInstance creates the client on first use, using the manifest meta-data read
 * through the application context. The public wrappers only forward to the generated interface.
 * Because the call adapter is made with the I/O scheduler, subscribing starts each request there,
 * and a caller that needs the main thread must switch to it itself.
 */
package com.lordavia.panotron.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lordavia.common.MyApp;
import com.lordavia.common.entry.AudioStyle;
import com.lordavia.common.entry.LibraryMusic;
import com.lordavia.commonapi.entiy.ResponseResult;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The maker's music server. Its address is the manifest's API_BASE_URL meta-data. Calls run on
 * an I/O thread and answer there.
 */
public class ApiClient {
    private static ApiClient instance;
    private final MusicApi api;

    /**
     * Retrofit generates this interface and resolves each path against the base URL, so
     * getStyleMusic(0, "jazz") requests music/styleMusic?page=0&style=jazz.
     */
    interface MusicApi {
        @GET("music/styles")
        Observable<ResponseResult<List<AudioStyle>>> getStyles();

        @GET("music/styleMusic")
        Observable<ResponseResult<List<LibraryMusic>>> getStyleMusic(@Query("page") int page, @Query("style") String style);

        @GET("music/search")
        Observable<ResponseResult<List<LibraryMusic>>> searchMusic(@Query("keyword") String keyword);
    }

    private ApiClient(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(MusicApi.class);
    }

    /**
     * Synchronized so that two first callers cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(baseUrl(MyApp.getContext()));
        }
        return instance;
    }

    /**
     * Also used for the agreement page addresses. Retrofit requires such a base URL to end in a
     * slash. A NameNotFoundException is rethrown unchecked.
     */
    public static String baseUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("API_BASE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Observable<ResponseResult<List<AudioStyle>>> getStyles() {
        return api.getStyles();
    }

    /**
     * page is zero-based.
     */
    public Observable<ResponseResult<List<LibraryMusic>>> getStyleMusic(int page, String style) {
        return api.getStyleMusic(page, style);
    }

    public Observable<ResponseResult<List<LibraryMusic>>> searchMusic(String keyword) {
        return api.searchMusic(keyword);
    }
}
