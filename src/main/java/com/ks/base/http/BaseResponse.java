/*
 * Holds the decoded API envelope as a status code, a message and a typed payload, with getters
 * only; isSuccess is true just for CODE_SUCCESS, so a code nothing has set stays 0 and reads as
 * failure.
 */
package com.ks.base.http;

import com.syridor.common.NotProguard;

/**
 * The API's answer: {"code": 200, "message": "...", "data": ...}. Code 200 means success.
 */
@NotProguard
public class BaseResponse<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
