// Stand-in for Aliyun OSS's OSSClient. Cloud storage can't be reached here, so a bucket is a
// folder under the directory named by the system property "cloud.storage.dir" (default:
// java.io.tmpdir/cloud-storage). asyncPutObject asks the provider for credentials, copies the file
// there on a background thread with progress, and answers with the MD5 of the stored bytes as ETag.
// The object's URL is under the endpoint, which the backend stand-in serves from that folder.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class OSSClient {
    private final String endpoint;
    private final OSSAuthCredentialsProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSAuthCredentialsProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    /**
     * This returns nothing, where the SDK returns an OSSAsyncTask that the caller can cancel or
     * wait on; both callbacks run on the new thread.
     */
    public void asyncPutObject(PutObjectRequest request,
                               OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(() -> {
            try {
                PutObjectResult result = putObject(request);
                callback.onSuccess(request, result);
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            } catch (ServiceException e) {
                callback.onFailure(request, null, e);
            }
        }, "oss-put").start();
    }

    /** Path style under the endpoint, "<endpoint>/<bucket>/<key>", as OSS answers for an IP endpoint. */
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        // This is always path style, even for a domain endpoint, where the SDK puts the bucket in
        // the host name.
        return endpoint.replaceAll("/+$", "") + "/" + bucketName + "/" + objectKey;
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        OSSFederationToken token = credentialProvider.getFederationToken();
        if (token == null || token.getTempAK() == null || token.getTempAK().isEmpty()) {
            throw new ServiceException(403, "InvalidAccessKeyId", "no access key for " + endpoint);
        }
        String bucket = request.getBucketName();
        if (bucket == null || bucket.isEmpty()) {
            throw new ServiceException(404, "NoSuchBucket", "empty bucket name");
        }
        File source = new File(request.getUploadFilePath());
        File target = new File(bucketDir(bucket), request.getObjectKey());
        File partial = new File(target.getPath() + ".part");
        long total = source.length();
        String eTag;
        try (InputStream in = new FileInputStream(source)) {
            target.getParentFile().mkdirs();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    sent += n;
                    if (request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, sent, total);
                    }
                }
            }
            eTag = hex(md5.digest());
            // This check re-reads the stored copy's MD5 instead of comparing CRC-64 values as the
            // SDK does; a mismatch still reaches onFailure as a ClientException.
            if (request.getCRC64() == OSSRequest.CRC64Config.YES && !eTag.equals(md5Of(partial))) {
                throw new IOException("checksum of the stored object does not match the upload");
            }
            if (!partial.renameTo(target) && !(target.delete() && partial.renameTo(target))) {
                throw new IOException("cannot store " + target);
            }
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            partial.delete();
            throw new ClientException(e);
        }
        return new PutObjectResult(eTag);
    }

    private static File bucketDir(String bucketName) {
        return new File(System.getProperty("cloud.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "cloud-storage"), bucketName);
    }

    private static String md5Of(File file) throws IOException, java.security.NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new DigestInputStream(new FileInputStream(file), md5)) {
            byte[] buffer = new byte[64 * 1024];
            while (in.read(buffer) > 0) {
                // reading feeds the digest
            }
        }
        return hex(md5.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
