/*
 * Process-wide entry point that creates Retrofit service proxies over one shared RetrofitClient.
 * The single instance comes from a lazily loaded holder class, and init stores the config and
 * builds the client once. Each create method first calls ensureInitialized, which falls back to
 * HttpConfigImpl when init was never called. Upload and download variants derive a new
 * OkHttpClient from the shared one with a progress interceptor added, leaving the shared client
 * unchanged.
 */
package com.ks.base.http;

import androidx.annotation.NonNull;

import com.syridor.common.VideoLogger;
import com.syridor.common.http.RetrofitClient;
import com.syridor.common.http.progress.DownloadProgressListener;
import com.syridor.common.http.progress.ProgressRequestBody;
import com.syridor.common.http.progress.ProgressResponseBody;
import com.syridor.common.http.progress.UploadProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {

    /**
     * Set only by a successful init; once it is true, further init calls are ignored, so the first
     * config wins.
     */
    private boolean initialized = false;
    private RetrofitClient client;
    private PublicSingleton.ISettingConfig config;

    private HttpManager() {
        if (SingletonHolder.INSTANCE != null) {
            try {
                throw new IllegalAccessException("非法反射构造函数");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Exceptions while building the default config or client are only printed, leaving initialized
     * false so the caller's check throws IllegalStateException.
     */
    private synchronized void ensureInitialized() {
        try {
            if (!initialized) {
                HttpConfigImpl httpConfig = new HttpConfigImpl();
                VideoLogger.logObjectTagged("ApiCreator", "make sure init");
                init(httpConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient buildUploadClient(final UploadProgressListener progressUploadListener) {
        // Needs client to be set, which every caller ensures through its initialized check.
        OkHttpClient oldClient = client.getOkHttpClient();
        OkHttpClient.Builder builder = oldClient.newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                String method = originalRequest.method();
                RequestBody body = originalRequest.body();
                // Only the body is swapped; URL and headers carry over through newBuilder.
                requestBuilder.method(method, new ProgressRequestBody(body, progressUploadListener));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return builder.build();
    }

    private OkHttpClient buildDownloadClient(final DownloadProgressListener progressUploadListener) {
        OkHttpClient oldClient = client.getOkHttpClient();
        OkHttpClient.Builder builder = oldClient.newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Wraps the response body after the call returns; newBuilder keeps the rest of the
                // response.
                Response originalResponse = chain.proceed(originalRequest);
                ResponseBody responseBody = originalResponse.body();
                return originalResponse.newBuilder().body(new ProgressResponseBody(responseBody, progressUploadListener)).build();
            }
        });
        return builder.build();
    }

    public boolean isDebug() {
        // Before any init there is no config, so this reports false.
        if (config != null) {
            return config.isDebug();
        }
        return false;
    }

    public PublicSingleton.CryptoHandler getEncryptionProvider() {
        if (config != null) {
            // With HttpConfigImpl this is a new EncryptionProvider on each call; before init it is
            // null.
            return config.providerEncryption();
        }

        return null;
    }

    public void init(@NonNull PublicSingleton.ISettingConfig config) {
        // The config is stored before the client is built, so if client.init throws, config stays
        // set while initialized remains false.
        if (!initialized) {
            this.config = config;
            client = new RetrofitClient();
            client.init(config);
            initialized = true;
        }
    }

    public <T> T createApiForUrl(Class<T> clazz, String baseApiUrl) {
        ensureInitialized();

        if (!initialized) {
            throw new IllegalStateException("http module not init!");
        }

        // Uses RetrofitClient's instance for the given base URL rather than the default one that
        // createApi uses.
        T apiService = client.getRetrofit(baseApiUrl).create(clazz);

        return apiService;
    }

    public <T> T createDownloadApi(Class<T> clazz, DownloadProgressListener listener) {
        ensureInitialized();

        if (!initialized) {
            throw new IllegalStateException("http module not init!");
        }

        // Builds a fresh Retrofit and OkHttpClient on every call, so each download service has its
        // own listener.
        T apiService = client.getRetrofitBuilder().client(buildDownloadClient(listener)).build().create(clazz);

        return apiService;
    }

    public <T> T createApi(@NonNull final Class<T> clazz) {
        ensureInitialized();

        if (!initialized) {
            throw new IllegalStateException("http module not init!");
        }

        T apiService = client.getRetrofit().create(clazz);

        return apiService;
    }

    public <T> T createUploadApi(final Class<T> clazz, final UploadProgressListener uploadProgressListener) {
        ensureInitialized();

        if (!initialized) {
            throw new IllegalStateException("http module not init!");
        }

        // Same per-call build as createDownloadApi, but with request-side progress instead.
        T apiService = client.getRetrofitBuilder().client(buildUploadClient(uploadProgressListener)).build().create(clazz);

        return apiService;
    }

    private static final class SingletonHolder {
        /**
         * Created on first access to SingletonHolder; class initialization runs once per class
         * loader.
         */
        private static final HttpManager INSTANCE = new HttpManager();
    }
}
