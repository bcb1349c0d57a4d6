package com.syridor.common.http;

import com.ks.base.http.BaseResponse;

import exception.ApiException;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for API calls: one kind runs the request on the IO threads and delivers on the main
 * thread, the other unwraps BaseResponse to its data, turning a failed answer into an
 * ApiException.
 */
public class RxSchedulers {

    public static <T> FlowableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> handleResult() {
        return upstream -> upstream.flatMap(response -> {
            if (response.isSuccess() && response.getData() != null) {
                return Flowable.just(response.getData());
            }
            return Flowable.error(new ApiException(response.getMessage(), response.getCode()));
        });
    }

    /**
     * Like handleResult, but a successful answer without data completes with no item.
     */
    public static <T> FlowableTransformer<BaseResponse<T>, T> handleNullableResult() {
        return upstream -> upstream.flatMap(response -> {
            if (!response.isSuccess()) {
                return Flowable.error(new ApiException(response.getMessage(), response.getCode()));
            }
            return response.getData() == null ? Flowable.empty() : Flowable.just(response.getData());
        });
    }

    public static <T> FlowableTransformer<T, T> ioThread() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> io() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> ioToMain() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> ioTransformer() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> schedulerTransformer() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> schedulersTransformer() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<T, T> requestTransformer() {
        return applySchedulers();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> mainThread() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> main() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> mainTransformer() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> handleResponse() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> responseTransformer() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> resultTransformer() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> transformResult() {
        return handleResult();
    }

    public static <T> FlowableTransformer<BaseResponse<T>, T> applyResult() {
        return handleResult();
    }
}
