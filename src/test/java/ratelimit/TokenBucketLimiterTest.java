/*
 * Checks TokenBucketLimiter's sizing, its refusal with a wait time and its refill from elapsed
 * System.nanoTime, and that requests above capacity or of zero tokens are let through without
 * draining the bucket.
 */
package ratelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import limiter.AcquireResult;

import org.junit.Test;

public class TokenBucketLimiterTest {

    @Test
    public void bucketStartsFullAtItsMinimumsAndRefillsWithTime() {
        // Asked for 100, the limiter is expected to use 10240 tokens of capacity and a refill of
        // 1024 a second, and to start full.
        TokenBucketLimiter limiter = new TokenBucketLimiter(100);
        assertEquals(10240, limiter.getCapacity());
        assertEquals(1024, limiter.getRefillRate());

        assertTrue(limiter.tryAcquire(10240).isAllowed());
        AcquireResult refused = limiter.tryAcquire(2048);
        assertFalse(refused.isAllowed());
        // about two seconds at 1024 tokens a second
        assertTrue(refused.getWaitNanos() > 1_900_000_000L && refused.getWaitNanos() <= 2_000_000_000L);

        // Moving the last refill two seconds back saves a real wait: 2 s at 1024 a second gives
        // the 2048 tokens the next request needs.
        limiter.setLastRefillTime(System.nanoTime() - 2_000_000_000L);
        assertTrue(limiter.tryAcquire(2048).isAllowed());
    }

    @Test
    public void oversizeAndEmptyRequestsPassWithoutTakingTokens() {
        TokenBucketLimiter limiter = new TokenBucketLimiter(20000, 2000);
        assertTrue(limiter.tryAcquire(20000).isAllowed());
        long left = limiter.getAvailableTokens();

        AcquireResult oversize = limiter.tryAcquire(20001);
        assertTrue(oversize.isAllowed());
        assertEquals(0, oversize.getWaitNanos());
        assertTrue(limiter.tryAcquire(0).isAllowed());
        // Between the two reads the count may grow only by refill during the run, under 100 tokens
        // here.
        assertTrue(limiter.getAvailableTokens() - left < 100);
        // With the bucket still near empty after the full drain, an ordinary 1000-token request is
        // refused.
        assertFalse(limiter.tryAcquire(1000).isAllowed());
    }
}
