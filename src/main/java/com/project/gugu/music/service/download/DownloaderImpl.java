/*
 * Adapts OkHttp to the NewPipe extractor's Downloader. Each Request becomes one blocking OkHttp
 * call with the same method and URL and a fixed desktop-browser User-Agent, and the status code,
 * message and body text go back to the extractor.
 */
package com.project.gugu.music.service.download;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

/**
 * The HTTP client the NewPipe extractor fetches pages with, on OkHttp.
 */
public final class DownloaderImpl extends Downloader {

    private static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";

    private final OkHttpClient client;

    private DownloaderImpl(OkHttpClient.Builder builder) {
        // The 30-second read timeout replaces any read timeout set on a passed builder.
        client = builder.readTimeout(30, TimeUnit.SECONDS).build();
    }

    /** A new downloader on the given client settings, or on OkHttp's defaults when null. */
    public static DownloaderImpl init(@Nullable OkHttpClient.Builder builder) {
        return new DownloaderImpl(builder != null ? builder : new OkHttpClient.Builder());
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request okRequest = new okhttp3.Request.Builder()
                .method(request.httpMethod(), null)
                .url(request.url())
                .header("User-Agent", USER_AGENT)
                .build();
        // try-with-resources closes the response once the body has been read into a string, which
        // releases the connection even when reading fails; the whole body is held in memory.
        try (okhttp3.Response response = client.newCall(okRequest).execute()) {
            ResponseBody body = response.body();
            return new Response(response.code(), response.message(),
                    body != null ? body.string() : null);
        }
    }
}
