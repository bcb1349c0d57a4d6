// Stand-in for Volcengine TOS's DataTransferListener: receives upload progress events.
package com.volcengine.tos.comm.event;

public interface DataTransferListener {
    void dataTransferStatusChange(DataTransferStatus status);
}
