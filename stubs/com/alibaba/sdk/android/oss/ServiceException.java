// Stand-in for Aliyun OSS's ServiceException: the storage side refused the request.
package com.alibaba.sdk.android.oss;

/**
 * Lacks the SDK's code getters; toString shows both codes.
 */
public class ServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;

    public ServiceException(int statusCode, String errorCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "[StatusCode]: " + statusCode + ", [Code]: " + errorCode + ", [Message]: " + getMessage();
    }
}
