/*
 * Base callback whose methods default to no-ops, except that onResult forwards to onSuccess, so a
 * subclass that overrides only onSuccess still sees results.
 */
package sharelistener;

/**
 * Events of one share as the share SDK reports them, each with the channel code of the share
 * (1 WeChat, 2 WeChat moments, 3 QQ, 6 Douyin). Every method is empty, so a listener overrides
 * only the events it needs.
 */
public abstract class ShareListener {

    public void onStart(int channel) {
    }

    /**
     * The channel reported the share as sent; this is a success.
     */
    public void onResult(int channel) {
        // A subclass that overrides onResult without calling super stops onSuccess from firing.
        onSuccess(channel);
    }

    public void onSuccess(int channel) {
    }

    public void onCancel(int channel) {
    }

    public void onError(int channel, int subCode, Throwable throwable) {
    }
}
