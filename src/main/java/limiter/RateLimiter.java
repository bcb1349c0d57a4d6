/*
 * Single-method contract whose answer is an AcquireResult the implementation builds.
 */
package limiter;

/**
 * Grants or refuses a request for a number of units (bytes, calls, ...).
 */
public interface RateLimiter {
    AcquireResult tryAcquire(long requested);
}
