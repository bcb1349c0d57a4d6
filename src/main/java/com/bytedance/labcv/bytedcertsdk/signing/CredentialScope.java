/*
 * Plain mutable holder whose public fields all start as null until a caller sets them.
 */
package com.bytedance.labcv.bytedcertsdk.signing;

/**
 * The keys and scope (region, service) that RequestSigner signs with, and the date of the last
 * signed request.
 */
public final class CredentialScope {
    public String accessKey;
    public String secretKey;
    public String region;
    public String service;
    public String requestDate;
}
