/*
 * Plain holder for a set of Volcano Cloud access credentials (ak, sk, stsToken) and the bucket,
 * endpoint and bucketDomain they refer to; it has no logic beyond its string form.
 */
package com.ks.cert.entity;

import com.syridor.common.NotProguard;

/**
 * desc  : 火山云AK信息
 */

@NotProguard
public class VolcCertAkInfoEntity {

    public String ak;
    public String sk;
    public String stsToken;
    public String bucket;
    public String endpoint;
    public String bucketDomain;

    @Override
    public String toString() {
        // Joins all six fields, each in single quotes; a null field prints as null.
        return "VolcCertAkInfoEntity{" +
                "ak='" + ak + '\'' +
                ", sk='" + sk + '\'' +
                ", stsToken='" + stsToken + '\'' +
                ", bucket='" + bucket + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", bucketDomain='" + bucketDomain + '\'' +
                '}';
    }
}
