// Stand-in for Volcengine TOS's DataTransferStatus (one progress event of an upload), under the
// short package name the app imports.
package transfer;

public class TransferStatus {
    private final TransferType type;
    private final long consumedBytes;
    private final long totalBytes;

    public TransferStatus(TransferType type, long consumedBytes, long totalBytes) {
        this.type = type;
        this.consumedBytes = consumedBytes;
        this.totalBytes = totalBytes;
    }

    public TransferType getType() {
        return type;
    }

    public long getConsumedBytes() {
        return consumedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
