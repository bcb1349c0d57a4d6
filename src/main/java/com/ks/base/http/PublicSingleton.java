/*
 * Groups the two interfaces the HTTP layer is configured through, and holds no state itself.
 * ISettingConfig supplies the base URL, three timeouts, cache, hostname verifier, converter
 * factories, interceptors, cookie jar and CA file, and hands out a CryptoHandler. That handler
 * reports whether encryption is on and converts strings in both directions.
 */
package com.ks.base.http;

import java.io.File;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import retrofit2.Converter;

/**
 * The contracts the HTTP module is set up with.
 */
public class PublicSingleton {

    /**
     * Encrypts request data and decrypts response data.
     */
    public interface CryptoHandler {

        boolean isEncryptEnabled();

        String decrypt(String data);

        String encrypt(String data);
    }

    /**
     * Everything RetrofitClient builds its OkHttp client and Retrofit from.
     */
    public interface ISettingConfig {

        boolean isDebug();

        String getBaseUrl();

        int connectTimeout();

        int writeTimeout();

        int readTimeout();

        Cache getCache();

        HostnameVerifier getHostnameVerifier();

        CryptoHandler providerEncryption();

        List<Converter.Factory> getConverters();

        List<Interceptor> getInterceptors();

        CookieJar getCookieJar();

        File getCaFile();
    }
}
