// Stand-in for the ad SDK's init parameters (com.heytap.msp.mobad.api.InitParams): holds the debug flag.
package com.heytap.msp.mobad.api;

public class InitParams {

    private final boolean debug;

    private InitParams(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}
