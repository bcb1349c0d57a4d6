/*
 * Request codes telling picked-media results apart from capture results.
 */
package com.ks.base.common;

public class RequestCodes {
    public static final int REQUEST_CODE_PICK = 1000;
    public static final int REQUEST_CODE_CAPTURE = 1001;
}
