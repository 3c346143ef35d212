// Part of the speed-limit stand-in: the rate limiter that the body wrappers ad and af share. Each
// window of windowMillis lets bytesPerSecond * windowMillis / 1000 bytes through; a caller that
// wants more waits for the next window.
package com.heytap.nearx.tap;

import java.io.InterruptedIOException;

final class ae {
    private final long bytesPerWindow;
    private final long windowNanos;
    private long windowStart = System.nanoTime();
    private long used;

    ae(long bytesPerSecond, long windowMillis) {
        long window = windowMillis > 0 ? windowMillis : 1000;
        this.windowNanos = window * 1_000_000L;
        this.bytesPerWindow = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond * window / 1000) : -1;
    }

    /** How many of the wanted bytes may pass now (at least one), waiting while the window is used up. */
    synchronized int acquire(int wanted) throws InterruptedIOException {
        if (bytesPerWindow < 0 || wanted <= 0) return wanted;
        while (true) {
            long now = System.nanoTime();
            if (now - windowStart >= windowNanos) {
                windowStart = now;
                used = 0;
            }
            long left = bytesPerWindow - used;
            if (left > 0) {
                int granted = (int) Math.min(wanted, left);
                used += granted;
                return granted;
            }
            long waitNanos = windowStart + windowNanos - now;
            try {
                Thread.sleep(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while limiting speed");
            }
        }
    }

    /** Gives back bytes acquired but not moved. */
    synchronized void release(int unused) {
        if (bytesPerWindow >= 0 && unused > 0) used = Math.max(0, used - unused);
    }
}
