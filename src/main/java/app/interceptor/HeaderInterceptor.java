/*
 * Adds identifying headers to every request passing through the chain. The User-Agent string is
 * built once in the constructor from a system resource plus OS version, locale, device model and
 * build ID, and reused for each request. intercept then adds a flag header when the shared flag
 * reads false and a token header when a cached login token is present.
 */
package app.interceptor;

import android.os.Build;
import android.text.TextUtils;

import app.cache.CacheUtil;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_NOT_LOGIN = "NOT";
    private static final String HEADER_TOKEN = "token";
    private static final String EMPTY_VALUE = "";
    private String userAgent;

    public HeaderInterceptor() {
        try {
            // Exceptions while building fall back to an empty User-Agent instead of failing
            // construction.
            userAgent = buildUserAgent();
        } catch (Exception e) {
            e.printStackTrace();
            userAgent = EMPTY_VALUE;
        }
    }

    /**
     * Build the User-Agent String from System Values
     *
     * @return The User-Agent String
     */
    private String buildUserAgent() {
        String baseUa = null;
        try {
            // The base string is read by reflection from an internal resource id; any failure
            // along the way leaves it null, which becomes empty below.
            Class<?> cls = Class.forName("com.android.internal.R$string");
            Field field = cls.getDeclaredField("web_user_agent");
            Integer resourceId = (Integer) field.get(null);
            baseUa = ApplicationHolder.getApplication().getString(resourceId);
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(baseUa)) {
            baseUa = EMPTY_VALUE;
        }

        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }

        buffer.append("; ");

        // Language and country are lower-cased and joined by a dash, so a default locale of
        // English in the US adds en-us.
        String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase(locale));
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                buffer.append("-");
                buffer.append(country.toLowerCase(locale));
            }
        } else {
            buffer.append(EMPTY_VALUE);
        }

        if (EMPTY_VALUE.equals(Build.VERSION.CODENAME) && Build.MODEL.length() > 0) {
            buffer.append("; ");
            buffer.append(Build.MODEL);
        }

        String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }

        // The base string serves as the format pattern, with the assembled details and "Mobile "
        // as its arguments; an empty base therefore yields an empty User-Agent whatever the
        // details are.
        return String.format(baseUa, buffer, "Mobile ");
    }

    /**
     * Intercept the Request and Add the User-Agent, NOT and Token Headers
     *
     * @param chain The Interceptor Chain
     * @return The Response with updated Request
     * @throws IOException If an I/O error occurs
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a User-Agent already on the request is sent
        // alongside this one.
        builder.addHeader(HEADER_USER_AGENT, userAgent);

        if (!isLoggedIn()) {
            builder.addHeader(HEADER_NOT_LOGIN, "1");
        }

        // The token is read from the cache on every request, so a login or logout takes effect on
        // the next call.
        String token = CacheUtil.getStringValue("xs_login_token");
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(HEADER_TOKEN, token);
        }

        return chain.proceed(builder.build());
    }

    /**
     * Reads the shared flag from the common build config
     *
     * @return the flag's value
     */
    private boolean isLoggedIn() {
        return AppBuildConfig.debugLogEnabled;
    }
}
