/*
 * Adapts TOS data-transfer events for one UploadTask: start, failure and finish are only logged,
 * while read/write events become a whole percentage sent to the task's listener.
 */
package com.ks.base.cloud;

import com.syridor.common.VideoLogger;

import com.volcengine.tos.comm.event.DataTransferStatus;
import com.volcengine.tos.comm.event.DataTransferListener;
import com.volcengine.tos.comm.event.DataTransferType;

class TransferListener implements DataTransferListener {
    final UploadTask uploadTask;

    TransferListener(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void dataTransferStatusChange(DataTransferStatus transferStatus) {
        if (transferStatus.getType() == DataTransferType.DATA_TRANSFER_STARTED) {
            VideoLogger.infoTagged("putObject", "data transfer started.");
        } else if (transferStatus.getType() == DataTransferType.DATA_TRANSFER_RW) {
            // Progress is computed only when the total is positive. For example, 512 of 2048 bytes
            // gives 25.0, and the cast truncates, so 2047 of 2048 gives 99.
            if (transferStatus.getTotalBytes() > 0) {
                double d = ((double) transferStatus.getConsumedBytes() * 100) / transferStatus.getTotalBytes();
                VideoLogger.infoTagged("putObject", "data transfer: " + (int) d);
                if (uploadTask.callback != null) {
                    uploadTask.callback.onProgress(uploadTask.filePath, (int) d);
                }
            }
        } else if (transferStatus.getType() == DataTransferType.DATA_TRANSFER_FAILED) {
            // The listener is not told of the failure here; UploadTask reports errors from its
            // catch blocks.
            VideoLogger.infoTagged("putObject", "data transfer failed, has sent bytes: "
                    + transferStatus.getConsumedBytes() + " , total bytes: " + transferStatus.getTotalBytes());
        } else if (transferStatus.getType() == DataTransferType.DATA_TRANSFER_SUCCEED) {
            VideoLogger.infoTagged("putObject", "data transfer finishes, has sent bytes: "
                    + transferStatus.getConsumedBytes() + ", total bytes: " + transferStatus.getTotalBytes());
        }
    }
}
