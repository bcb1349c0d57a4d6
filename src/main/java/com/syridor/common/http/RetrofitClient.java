package com.syridor.common.http;

import com.ks.base.http.PublicSingleton;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the OkHttp client and the Retrofit instance from an ISettingConfig.
 */
public class RetrofitClient {

    private PublicSingleton.ISettingConfig config;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    public void init(PublicSingleton.ISettingConfig config) {
        this.config = config;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.readTimeout(), TimeUnit.SECONDS);
        if (config.getCache() != null) {
            builder.cache(config.getCache());
        }
        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }
        if (config.getCookieJar() != null) {
            builder.cookieJar(config.getCookieJar());
        }
        if (config.getInterceptors() != null) {
            for (Interceptor interceptor : config.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        okHttpClient = builder.build();
        retrofit = getRetrofitBuilder().build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public Retrofit getRetrofit(String baseUrl) {
        return getRetrofitBuilder().baseUrl(baseUrl).build();
    }

    /**
     * A builder with the configured client, base URL, converters and the RxJava 2 call adapter.
     */
    public Retrofit.Builder getRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(config.getBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        if (config.getConverters() != null) {
            for (Converter.Factory factory : config.getConverters()) {
                builder.addConverterFactory(factory);
            }
        }
        return builder;
    }
}
