/*
 * Base RxJava subscriber for API calls: it passes each item to onSuccess and turns every error
 * into an ApiException for onFailure. When built with a non-empty URL, it registers itself with
 * HttpRequestManager in onStart and removes that URL on error or completion, so the manager holds
 * only requests still in flight.
 */
package com.ks.base.http;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.syridor.common.http.HttpRequestManager;

import exception.ApiException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class ApiSubscriber<T> extends io.reactivex.subscribers.DisposableSubscriber<T> {

    /**
     * Key used to register with HttpRequestManager; a null or empty value skips both the add and
     * the removes.
     */
    private String url;

    public ApiSubscriber() {
    }

    public ApiSubscriber(String url) {
        this.url = url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(url)) {
            HttpRequestManager.getInstance().addRequest(url, this);
        }
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable throwable) {
        // ApiExceptions pass through unchanged, and other throwables are mapped by type. For
        // example, a SocketTimeoutException becomes code -102 with the timeout message, and
        // anything unmatched becomes -1.
        if (throwable instanceof ApiException) {
            onFailure((ApiException) throwable);
        } else {
            int errorCode;
            String errorMessage;
            if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
                errorCode = -101;
                errorMessage = "网络不稳定，请检查网络后再试哦";
            } else if (throwable instanceof SocketTimeoutException) {
                errorCode = -102;
                errorMessage = "请求超时，请稍后重试";
            } else if (throwable instanceof HttpException) {
                errorCode = -103;
                errorMessage = "Http请求异常，请稍后重试";
            } else if (throwable instanceof IllegalStateException) {
                errorCode = -105;
                errorMessage = "响应异常，请稍后重试";
            } else if (throwable instanceof JsonIOException
                    || throwable instanceof JsonSyntaxException
                    || throwable instanceof MalformedJsonException) {
                errorCode = -104;
                errorMessage = "数据解析异常，请稍后重试";
            } else {
                errorCode = -1;
                errorMessage = "响应错误，请稍后重试";
            }
            //请求错误默认提示
            onFailure(new ApiException(errorMessage, errorCode));
        }
        // Removal runs after onFailure returns, so the request is still registered while the
        // failure handler runs.
        if (!TextUtils.isEmpty(url)) {
            HttpRequestManager.getInstance().removeRequest(url);
        }
    }

    @Override
    public void onComplete() {
        // Completion calls no subclass hook; onSuccess has already run once for each item.
        if (!TextUtils.isEmpty(url)) {
            HttpRequestManager.getInstance().removeRequest(url);
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(ApiException apiException);
}
