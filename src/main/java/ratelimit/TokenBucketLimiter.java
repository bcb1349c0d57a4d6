/*
 * Token-bucket rate limiter: tokens refill continuously at refillRate per second up to capacity,
 * and tryAcquire either deducts the requested tokens or reports how long to wait. The refill is
 * computed lazily from the System.nanoTime elapsed since the last acquire, under the instance
 * lock. The constructors apply minimum values and start the bucket full. The setters change the
 * state directly without applying those minimums.
 */
package ratelimit;

public class TokenBucketLimiter implements limiter.RateLimiter {
    private long refillRate;
    private long availableTokens;
    private long capacity;
    private long lastRefillTime;

    private void normalizeLimits() {
        // Floors of 10240 tokens and 1024 tokens per second; a constructor argument of 100 becomes
        // capacity 10240.
        if (this.capacity < 10240) {
            this.capacity = 10240;
        }
        if (this.refillRate < 1024) {
            this.refillRate = 1024;
        }
    }

    private limiter.AcquireResult consumeAt(long requested, long now) {
        // Elapsed nanoseconds are turned into seconds and multiplied by the rate, then capped at
        // capacity; at rate 1024, 0.5 s elapsed adds 512 tokens.
        long min = Math.min(this.availableTokens + (long) ((now - this.lastRefillTime) / 1.0E9d * this.refillRate), this.capacity);
        this.availableTokens = min;
        this.lastRefillTime = now;
        // Requests larger than the whole bucket are let through
        if (requested > this.capacity) {
            return new limiter.AcquireResult().setAllowed(true).setWaitNanos(0);
        }
        // A denied request takes no tokens, but the refill so far is still kept. With 512
        // available, 1024 requested and rate 1024, the wait is 512 * 1e9 / 1024 = 500,000,000 ns.
        if (requested > min) {
            // Wait time in nanoseconds until enough tokens have been refilled
            return new limiter.AcquireResult().setAllowed(false).setWaitNanos((long) ((requested - min) * 1.0E9d / this.refillRate));
        }
        this.availableTokens = min - requested;
        return new limiter.AcquireResult().setAllowed(true).setWaitNanos(0);
    }

    public TokenBucketLimiter(long capacity) {
        this.capacity = capacity;
        // With one argument the bucket refills its whole capacity every second.
        this.refillRate = capacity;
        this.lastRefillTime = System.nanoTime();
        normalizeLimits();
        this.availableTokens = this.capacity;
    }

    @Override
    public limiter.AcquireResult tryAcquire(long requested) {
        // Zero or negative requests are allowed without taking the lock or changing the bucket.
        if (requested <= 0) {
            return new limiter.AcquireResult().setAllowed(true).setWaitNanos(0);
        }
        synchronized (this) {
            return consumeAt(requested, System.nanoTime());
        }
    }

    public TokenBucketLimiter(long capacity, long refillRate) {
        this.capacity = capacity;
        this.refillRate = refillRate;
        this.lastRefillTime = System.nanoTime();
        normalizeLimits();
        this.availableTokens = this.capacity;
    }

    public TokenBucketLimiter setRefillRate(long rate) {
        refillRate = rate;
        return this;
    }

    public TokenBucketLimiter setAvailableTokens(long tokens) {
        availableTokens = tokens;
        return this;
    }

    public TokenBucketLimiter setCapacity(long capacity) {
        this.capacity = capacity;
        return this;
    }

    public TokenBucketLimiter setLastRefillTime(long time) {
        this.lastRefillTime = time;
        return this;
    }


    public long getRefillRate() {
        return refillRate;
    }

    public long getAvailableTokens() {
        return availableTokens;
    }

    public long getCapacity() {
        return this.capacity;
    }

    public long getLastRefillTime() {
        return lastRefillTime;
    }
}
