// Stand-in for Volcengine TOS's DataTransferListener (receives upload progress events), under the
// short package name the app imports.
package transfer;

public interface TransferStatusListener {
    void onStatusChanged(TransferStatus status);
}
