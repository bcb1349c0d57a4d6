// Stand-in for Volcengine TOS's TOSV2 client (an interface in the SDK, a class here), with
// putObjectFromFile only. Cloud storage can't be reached here, so a bucket is a folder under the
// directory named by the system property "cloud.storage.dir" (default:
// java.io.tmpdir/cloud-storage). The upload copies the file there on the calling thread, reporting
// progress to the input's transfer listener, and retries a failed copy as often as the transport
// config allows.
package com.volcengine.tos;

import com.volcengine.tos.comm.event.DataTransferStatus;
import com.volcengine.tos.comm.event.DataTransferListener;
import com.volcengine.tos.comm.event.DataTransferType;
import com.volcengine.tos.model.object.PutObjectFromFileInput;
import com.volcengine.tos.model.object.PutObjectBasicInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TOSV2 {
    private final TOSClientConfiguration config;

    TOSV2(TOSClientConfiguration config) {
        this.config = config;
    }

    public void putObjectFromFile(PutObjectFromFileInput input) {
        PutObjectBasicInput basic = input.getBasicInput();
        if (config.credentials == null || !config.credentials.isComplete()) {
            throw new TosException("AccessDenied: no credentials for " + config.endpoint);
        }
        if (basic == null || basic.getBucket() == null || basic.getBucket().isEmpty()
                || basic.getKey() == null || basic.getKey().isEmpty()) {
            throw new TosException("InvalidArgument: empty bucket or key");
        }
        File source = new File(input.getFilePath());
        long total = basic.getOptions() != null && basic.getOptions().getContentLength() >= 0
                ? basic.getOptions().getContentLength() : source.length();
        File target = new File(new File(System.getProperty("cloud.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "cloud-storage"), basic.getBucket()), basic.getKey());
        int attempts = 1 + (config.transportConfig != null ? Math.max(0, config.transportConfig.getMaxRetryCount()) : 0);
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                copy(source, target, total, basic.getListener());
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        throw new TosException("put object " + basic.getKey() + " failed: " + last.getMessage(), last);
    }

    private static void copy(File source, File target, long total, DataTransferListener listener) throws IOException {
        notify(listener, DataTransferType.DATA_TRANSFER_STARTED, 0, total);
        long sent = 0;
        File partial = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; sent < total && (n = in.read(buffer, 0, (int) Math.min(buffer.length, total - sent))) > 0; ) {
                out.write(buffer, 0, n);
                sent += n;
                notify(listener, DataTransferType.DATA_TRANSFER_RW, sent, total);
            }
            if (sent < total) {
                throw new IOException("file is shorter than its content length " + total);
            }
        } catch (IOException e) {
            partial.delete();
            notify(listener, DataTransferType.DATA_TRANSFER_FAILED, sent, total);
            throw e;
        }
        if (!partial.renameTo(target) && !(target.delete() && partial.renameTo(target))) {
            notify(listener, DataTransferType.DATA_TRANSFER_FAILED, sent, total);
            throw new IOException("cannot store " + target);
        }
        notify(listener, DataTransferType.DATA_TRANSFER_SUCCEED, sent, total);
    }

    private static void notify(DataTransferListener listener, DataTransferType type, long consumed, long total) {
        if (listener != null) {
            listener.dataTransferStatusChange(new DataTransferStatus(type, consumed, total));
        }
    }
}
