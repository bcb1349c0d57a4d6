/*
 * Plain holder for a certification result: an error code, an error message and a success flag.
 */
package com.ks.cert.entity;

import com.syridor.common.NotProguard;

/**
 * desc  : 认证结果实体类
 */
@NotProguard
public class CertResultInfo {
    public int errorCode;
    public String errorMsg;
    public boolean isSuccess;
}
