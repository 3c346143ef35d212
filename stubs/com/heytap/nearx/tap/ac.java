// Stand-in for the speed-limit settings (obfuscated name ac): ac.a.a() is the current setting,
// d() the allowed bytes per second and c() the length in milliseconds of the window the allowance
// is counted over. A limit of 0 or less means unlimited.
package com.heytap.nearx.tap;

public final class ac {
    private final long bytesPerSecond;
    private final long windowMillis;

    public ac(long bytesPerSecond, long windowMillis) {
        this.bytesPerSecond = bytesPerSecond;
        this.windowMillis = windowMillis;
    }

    public long d() {
        return bytesPerSecond;
    }

    public long c() {
        return windowMillis;
    }

    public static final class a {
        private static volatile ac current = new ac(512 * 1024, 100);

        private a() {
        }

        public static ac a() {
            return current;
        }

        /** Replaces the setting; bodies wrapped from then on use it. */
        public static void a(ac setting) {
            current = setting;
        }
    }
}
