package com.syridor.common.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports the bytes read so far.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final DownloadProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    if (count != -1) {
                        read += count;
                    }
                    if (listener != null) {
                        listener.onProgress(read, contentLength());
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
