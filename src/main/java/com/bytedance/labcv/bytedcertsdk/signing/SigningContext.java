/*
 * Package-private holder; its fields stay null until code in this package fills them.
 */
package com.bytedance.labcv.bytedcertsdk.signing;

/**
 * One signature's parts: algorithm, signed header names, day and credential scope.
 */
final class SigningContext {
    String algorithm;
    String signedHeaders;
    String date;
    String credentialScope;
}
