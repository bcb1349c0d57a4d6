// Stand-in for Volcengine TOS's TransportConfig (obfuscated name aq0L_2): retry count and timeouts
// in milliseconds. Static fGW6() is builder(); on the builder M6CX sets max retries, budR the
// connect timeout, PGdF the write timeout, sALb the read timeout, and fGW6() builds.
package com.volcengine.tos.transport;

public class aq0L_2 {
    final int maxRetryCount;
    final int connectTimeoutMills;
    final int writeTimeoutMills;
    final int readTimeoutMills;

    aq0L_2(Builder b) {
        maxRetryCount = b.maxRetryCount;
        connectTimeoutMills = b.connectTimeoutMills;
        writeTimeoutMills = b.writeTimeoutMills;
        readTimeoutMills = b.readTimeoutMills;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public static Builder fGW6() {
        return new Builder();
    }

    public static class Builder {
        private int maxRetryCount;
        private int connectTimeoutMills;
        private int writeTimeoutMills;
        private int readTimeoutMills;

        public Builder M6CX(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public Builder budR(int connectTimeoutMills) {
            this.connectTimeoutMills = connectTimeoutMills;
            return this;
        }

        public Builder PGdF(int writeTimeoutMills) {
            this.writeTimeoutMills = writeTimeoutMills;
            return this;
        }

        public Builder sALb(int readTimeoutMills) {
            this.readTimeoutMills = readTimeoutMills;
            return this;
        }

        public aq0L_2 fGW6() {
            return new aq0L_2(this);
        }
    }
}
