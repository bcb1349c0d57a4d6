/*
 * Default HTTP settings that HttpManager falls back to when no config was passed to init. The
 * constructor builds the interceptor and converter lists once, and the getters hand out those same
 * list objects. The remaining options are fixed values or null.
 */
package com.ks.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.NotProguard;
import retrofit2.converter.gson.GsonConverterFactory;

import app.interceptor.CommonParamsInterceptor;
import app.interceptor.HeaderInterceptor;
import app.interceptor.ResponseDataInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import retrofit2.Converter;

@NotProguard
public class HttpConfigImpl implements PublicSingleton.ISettingConfig {
    /**
     * All three timeouts share the value 10; the unit is applied by whatever reads these getters.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

    private List<Converter.Factory> converterFactories;
    private List<Interceptor> interceptors;

    public HttpConfigImpl() {
        initInterceptors();
        initConverters();
    }

    /**
     * 初始化自定义拦截器
     */
    private void initInterceptors() {
        // Interceptors stay in the order they are added here, and callers of getInterceptors get
        // that order.
        interceptors = new ArrayList<>();
        interceptors.add(new ResponseDataInterceptor());
        interceptors.add(new CommonParamsInterceptor());
        interceptors.add(new HeaderInterceptor());
    }

    /**
     * 数据转换，解析器
     */
    private void initConverters() {
        converterFactories = new ArrayList<>();

        // Lenient mode lets Gson accept some non-standard JSON it would otherwise reject.
        Gson gson = new GsonBuilder().setLenient().create();
        Converter.Factory factory = GsonConverterFactory.create(gson);
        converterFactories.add(factory);
    }

    @Override
    public boolean isDebug() {
        return AppBuildConfig.debug;
    }

    @Override
    public String getBaseUrl() {
        return AppUrls.BASE_URL;
    }

    @Override
    public int connectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Override
    public int writeTimeout() {
        return WRITE_TIMEOUT;
    }

    @Override
    public int readTimeout() {
        return READ_TIMEOUT;
    }

    @Override
    public Cache getCache() {
        return null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    @Override
    public PublicSingleton.CryptoHandler providerEncryption() {
        // Returns a new EncryptionProvider on each call.
        return new EncryptionProvider();
    }

    @Override
    public List<Converter.Factory> getConverters() {
        // Returns the list built in the constructor, not a copy, so changes made by a caller
        // affect later calls.
        return converterFactories;
    }

    @Override
    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    @Override
    public CookieJar getCookieJar() {
        return null;
    }

    @Override
    public File getCaFile() {
        return null;
    }
}
