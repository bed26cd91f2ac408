// Stand-in for com.jakewharton:picasso2-okhttp3-downloader, which was written for Picasso 2.5's
// Downloader and fails at run time under Picasso 2.71828: hands every download on to Picasso's
// own OkHttp3Downloader with the same client.
package com.jakewharton.picasso;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttp3Downloader implements Downloader {
    private final com.squareup.picasso.OkHttp3Downloader delegate;

    public OkHttp3Downloader(OkHttpClient client) {
        delegate = new com.squareup.picasso.OkHttp3Downloader(client);
    }

    @Override
    public Response load(Request request) throws IOException {
        return delegate.load(request);
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }
}
