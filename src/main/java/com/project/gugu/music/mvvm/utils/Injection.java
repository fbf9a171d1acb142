package com.project.gugu.music.mvvm.utils;

import android.content.Context;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.data.source.remote.MyMusicRemoteDataSource;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.database.AppDatabase;
import com.project.gugu.music.utils.PrefsUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the data layer: the backend client, the local database source and the repository over
 * both.
 */
public class Injection {
    /**
     * Setting that holds the backend's base URL (ending in '/'); without it, the string resource
     * base_url is used.
     */
    public static final String KEY_BASE_URL = "base_url";

    private static String sBaseUrl;
    private static RetrofitService sService;

    /**
     * One client per base URL: a changed setting gives a new client on the next call.
     */
    public static synchronized RetrofitService provideRetrofitService(Context context) {
        String baseUrl = PrefsUtils.getString(KEY_BASE_URL, context.getString(R.string.base_url));
        if (sService == null || !baseUrl.equals(sBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            sService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitService.class);
            sBaseUrl = baseUrl;
        }
        return sService;
    }

    public static MyMusicLocalDataSource provideLocalDataSource(Context context) {
        return MyMusicLocalDataSource.getInstance(AppDatabase.getInstance(context));
    }

    public static MyMusicRepository provideMyMusicRepository(Context context) {
        return MyMusicRepository.getInstance(
                MyMusicRemoteDataSource.getInstance(provideRetrofitService(context)),
                provideLocalDataSource(context));
    }
}
