// Stand-in for Volcengine TOS's DataTransferType (kinds of upload progress events), under the
// short package name the app imports.
package transfer;

public enum TransferType {
    DATA_TRANSFER_STARTED,
    DATA_TRANSFER_RW,
    DATA_TRANSFER_FAILED,
    DATA_TRANSFER_SUCCEED
}
