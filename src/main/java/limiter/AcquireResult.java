/*
 * Mutable result with chaining setters, so a limiter can build and return it in one expression.
 */
package limiter;

/**
 * Answer of a RateLimiter: whether the request may go now, and if not, how long to wait.
 */
public class AcquireResult {
    private boolean allowed;
    /**
     * Stays zero until setWaitNanos is called.
     */
    private long waitNanos;

    public AcquireResult setAllowed(boolean allowed) {
        this.allowed = allowed;
        return this;
    }

    public AcquireResult setWaitNanos(long waitNanos) {
        this.waitNanos = waitNanos;
        return this;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public long getWaitNanos() {
        return waitNanos;
    }
}
