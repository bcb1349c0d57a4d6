/*
 * Tests for FileStorageManager.uploadFile against a BackendServer that answers STS requests and
 * stores uploaded bytes. The upload helper starts an upload with a Result listener and polls until
 * either callback sets done. Result's volatile fields carry the outcome from the upload thread to
 * the test thread. Failures are injected with failNext on one endpoint path, and each test also
 * overrides or restores the STS handler itself. Leftover failures and cached STS answers are
 * cleared around every test.
 */
package com.ks.base.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Waits.waitUntil;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.ks.base.R;
import com.ks.base.storage.FileStorageManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import upload.UploadListener;

/** Uploads go to the storage the server's STS answer names, and come back at the returned URL. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudUploadTest {
    /**
     * The STS endpoint path: the backend logs requests under it, and tests override or fail its
     * handler.
     */
    private static final String STS = "/a/base2/sts";
    private static BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void resetBackend() {
        // Clears any injected failure that a test left unconsumed, so it cannot break the next
        // test's request.
        backend.clearFailures();
    }

    /** Other tests in this JVM may have left credentials of another cloud in the cache. */
    @Before
    public void clearStsCache() {
        // The cache is reached directly because this test shares the manager's package.
        CloudUploadManager.getInstance().stsCache.clear();
    }

    @Test
    public void uploadedImageIsServedAtTheReturnedUrl() throws Exception {
        File image = file("face.jpg", "jpeg bytes of a face");
        // Type 1 should produce an STS request with id "1", which the last assertion checks.
        Result result = upload(CloudType.STS_TYPE_1, image);

        assertEquals(image.getPath(), result.path);
        assertTrue(result.url, result.url.startsWith(backend.baseUrl() + "oss/app-uploads/app/image/"));
        // Fetching the returned URL proves the server stored exactly the uploaded bytes.
        try (InputStream in = new URL(result.url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        assertTrue(backend.requests(STS).stream().anyMatch(r -> "1".equals(r.param("id"))));
    }

    @Test
    public void volcengineStsStoresTheVideoUnderItsBucketDomain() throws Exception {
        // The original handler is kept so the override can wrap it and finally restore it.
        BackendServer.Handler original = backend.handler(STS);
        backend.route(STS, request -> {
            // The override reuses the original answer and changes only the cloud name, so the
            // other credentials stay as the server issued them.
            JsonObject sts = (JsonObject) original.handle(request);
            sts.addProperty("cloudName", CloudType.VOLCENGINE);
            return sts;
        });
        try {
            File video = file("clip.mp4", "mp4 bytes");
            Result result = upload(CloudType.STS_TYPE_3, video);
            String host = new URL(backend.baseUrl()).getAuthority();
            // With this cloud name the URL is built as https plus the backend's authority rather
            // than from baseUrl, so the test reads the file from disk instead of over the network.
            assertTrue(result.url, result.url.startsWith("https://" + host + "/oss/app-uploads/app/video/"));
            // The stored file lives under the temp dir's cloud-storage folder at the URL's path
            // after "/oss/", so a URL ending in "/oss/app-uploads/app/video/x.mp4" maps to
            // cloud-storage/app-uploads/app/video/x.mp4.
            File stored = new File(System.getProperty("java.io.tmpdir") + "/cloud-storage",
                    result.url.substring(("https://" + host + "/oss/").length()));
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(stored.toPath()));
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests with the altered
            // cloud name.
            backend.route(STS, original);
        }
    }

    @Test
    public void refusedStsFailsWithTheServerMessage() throws Exception {
        backend.failNext(STS, 500, "sts unavailable");
        Result result = upload(CloudType.STS_TYPE_6, file("cut.png", "png"));
        // An STS refusal is reported with code -11 and a message that is the upload-fail string
        // followed by the server's text unchanged.
        assertEquals(-11, result.code);
        assertEquals(app.getString(R.string.base_upload_fail) + "sts unavailable", result.message);
    }

    @Test
    public void refusedStorageTokenFailsTheUpload() throws Exception {
        // STS is answered normally here; only the storage-token endpoint fails, which surfaces as
        // code -200 with the server's text somewhere in the message.
        backend.failNext("/a/base2/ossSts", 403, "token refused");
        Result result = upload(CloudType.STS_TYPE_1, file("other.jpg", "more jpeg bytes"));
        assertEquals(-200, result.code);
        assertTrue(result.message, result.message.contains("token refused"));
    }

    @Test
    public void missingFileFailsAtOnce() {
        // No wait is needed: the missing file is rejected before any request, so the listener
        // already holds the failure when uploadFile returns.
        Result result = new Result();
        FileStorageManager.getInstance().uploadFile(CloudType.STS_TYPE_1, new File(app.getCacheDir(), "gone.jpg"), result);
        assertEquals(-1, result.code);
        assertEquals(app.getString(R.string.base_upload_fail_nofile), result.message);
    }

    private File file(String name, String content) throws Exception {
        // The nanoTime prefix keeps file names distinct across tests sharing the cache directory.
        File file = new File(app.getCacheDir(), System.nanoTime() + name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Result upload(int stsId, File file) {
        Result result = new Result();
        FileStorageManager.getInstance().uploadFile(stsId, file, result);
        // Polls until a callback sets done; the outcome is in the other fields from then on.
        waitUntil(() -> result.done);
        return result;
    }

    /**
     * One listener per upload; progress reports are ignored, and only the last success or failure
     * is kept.
     */
    static class Result implements UploadListener {
        volatile boolean done;
        volatile String path;
        volatile String url;
        volatile int code;
        volatile String message;

        @Override
        public void onProgress(String path, int progress) {
        }

        @Override
        public void onSuccess(String path, String url) {
            this.path = path;
            this.url = url;
            done = true;
        }

        @Override
        public void onFailure(String path, int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }
    }
}
