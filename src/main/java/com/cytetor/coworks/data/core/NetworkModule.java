/*
 * Supplies the networking and storage objects the component shares: two separately configured HTTP
 * stacks, one for the Coworks API and one for the Kisi API, plus Gson, Picasso, preferences and a
 * crash helper. Each stack runs an OkHttpClient with its own interceptor into a Retrofit that uses
 * the shared Gson converter and RxJava call adapter, then into a service interface. The @Named
 * qualifiers keep the two OkHttpClient and the two Retrofit bindings apart, since each pair has
 * the same type. Base URLs are read once, when the module is constructed.
 */
package com.cytetor.coworks.data.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.cytetor.coworks.data.models.api.kisi.KisiJsonHelper;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.network.CoworksServiceInterceptor;
import com.cytetor.coworks.data.network.KisiApiService;
import com.cytetor.coworks.data.network.KisiServiceInterceptor;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.KisiPreferences;
import com.cytetor.coworks.util.converters.Converters;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

import timber.log.Timber;

@dagger.Module
public class NetworkModule {

    /**
     * Directory name passed to Context.getDir for the HTTP cache.
     */
    private static final String NETWORK_CACHE = "network_cache";
    /**
     * In seconds; applied to connect, read and write on both HTTP clients.
     */
    private static final int GLOBAL_TIMEOUT = 20;

    /**
     * Final and set in the constructor, so changing the system property after the module exists
     * has no effect.
     */
    private final String coworksBaseUrl;
    private final String kisiBaseUrl;

    /**
     * Both base URLs end in "/". Retrofit rejects a base URL without a trailing slash, and
     * relative endpoint paths resolve against it. The system properties coworks.api.url and
     * kisi.api.url point the app at other servers, such as the stub servers on this machine.
     */
    public NetworkModule() {
        coworksBaseUrl = System.getProperty("coworks.api.url", "https://api.example/api/v1/");
        kisiBaseUrl = System.getProperty("kisi.api.url", "https://api.getkisi.com/");
    }

    @Provides
    @Singleton
    CoworksServiceInterceptor provideCoworksServiceInterceptor(
        AuthorizationPipeline authorizationPipeline,
        ContextPipeline contextPipeline) {
        return new CoworksServiceInterceptor(authorizationPipeline, contextPipeline);
    }

    @Provides
    @Named("coworks-okhttpclient")
    @Singleton
    public OkHttpClient provideCoworksHttpClient(final Cache cache,
        final CoworksServiceInterceptor serviceInterceptor) {

        // addInterceptor registers an application interceptor, which runs once per call, even when
        // the response is served from the cache.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(serviceInterceptor);

        return client.build();
    }

    @Provides
    @Named("coworks-retrofit")
    @Singleton
    public Retrofit providesCoworksRetrofit(final Gson gson,
        @Named("coworks-okhttpclient") final OkHttpClient client,
        final RxJavaCallAdapterFactory callAdapterFactory) {
        // validateEagerly(false) makes Retrofit check each service method's annotations on its
        // first call rather than in create, so a bad method fails only when it is used.
        return new Retrofit.Builder()
            .client(client)
            .baseUrl(coworksBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(callAdapterFactory)
            .validateEagerly(false)
            .build();

    }

    @Provides
    @Singleton
    public CoworksApiService provideCoworksApi(@Named("coworks-retrofit")Retrofit retrofit) {
        // Retrofit returns a proxy implementing CoworksApiService, and each method call becomes an
        // HTTP request on the Coworks client.
        return retrofit.create(CoworksApiService.class);
    }

    @Provides
    @Singleton
    KisiServiceInterceptor provideKisiServiceInterceptor() {
        return new KisiServiceInterceptor();
    }

    @Provides
    @Named("kisi-okhttpclient")
    @Singleton
    public OkHttpClient providesKisiHttpClient(final Cache cache,
        final KisiServiceInterceptor serviceInterceptor) {

        // Identical to the Coworks client apart from the interceptor, and it writes to the same
        // Cache instance.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(GLOBAL_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(serviceInterceptor);

        return client.build();
    }

    @Provides
    @Named("kisi-retrofit")
    @Singleton
    public Retrofit providesKisiRetrofit(final Gson gson,
        @Named("kisi-okhttpclient") final OkHttpClient client,
        final RxJavaCallAdapterFactory callAdapterFactory) {
        // Differs from the Coworks Retrofit only in its base URL and its client.
        return new Retrofit.Builder()
            .client(client)
            .baseUrl(kisiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(callAdapterFactory)
            .validateEagerly(false)
            .build();

    }

    @Provides
    @Singleton
    public KisiApiService provideKisiApi(@Named("kisi-retrofit") Retrofit retrofit) {
        return retrofit.create(KisiApiService.class);
    }

    @Provides
    @Singleton
    public RxJavaCallAdapterFactory providesRxJavaCallAdapterFactory() {
        // Observables returned by both services subscribe on Schedulers.io(), so the request
        // itself runs off the caller's thread unless the caller changes that.
        return RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
    }

    @Provides
    @Singleton
    public Gson gson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Both Retrofit converters use this one Gson, so whatever Converters.registerAll adds to
        // the builder applies to the Coworks and the Kisi APIs alike.
        return Converters.registerAll(gsonBuilder).create();
    }

    @Provides
    @Singleton
    public Picasso providePicasso(Application app, @Named ("coworks-okhttpclient") OkHttpClient client) {
        // Downloads through the Coworks OkHttpClient, sharing its interceptor, timeouts and 20 MiB
        // cache.
        return new Picasso.Builder(app)
                .downloader(new OkHttp3Downloader(client))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        // Each failure is written both through Timber and straight to Logcat under
                        // the tag "Picasso loader".
                        Timber.e(exception, "Failed to load image: %s", uri);
                        Log.e("Picasso loader", exception.toString() + "Failed to load image: " + uri);
                    }
                })
                .build();
    }

    @Provides
    @Singleton
    public KisiJsonHelper provideKisiJsonHelper() {
        return new KisiJsonHelper();
    }

    @Provides
    @Named("network_cache")
    @Singleton
    public File provideNetworkCacheDirectory(Context context) {
        // getDir returns the directory in the app's private storage, creating it if it is absent.
        return context.getDir(NETWORK_CACHE, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    public Cache provideNetworkCache(@Named("network_cache") File cacheDir) {
        // 20 * 1024 * 1024 = 20,971,520 bytes, the cache's size limit. As a singleton, this one
        // Cache owns the directory and is shared by both clients.
        return new Cache(cacheDir, 20 * 1024 * 1024);
    }

    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    public KisiPreferences provideKisiPreferences(Context context) {
        // init runs with the Context before the instance is built; the singleton scope means this
        // happens once per component.
        KisiPreferences.init(context);
        return new KisiPreferences();
    }

    @Provides
    @Singleton
    public CoworksPreferences provideCoworksPreferences(Context context) {
        // Same init-then-construct order as the Kisi preferences.
        CoworksPreferences.init(context);
        return new CoworksPreferences();
    }

    @Provides
    @Singleton
    public CrashAnalyticsUtil provideCrashInstance() {
        return new CrashAnalyticsUtil();
    }
}
