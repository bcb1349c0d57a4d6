// Stand-in for Volcengine TOS's TransportConfig: retry count and timeouts in milliseconds, set
// through builder().
package com.volcengine.tos.transport;

public class TransportConfig {
    final int maxRetryCount;
    final int connectTimeoutMills;
    final int writeTimeoutMills;
    final int readTimeoutMills;

    TransportConfig(TransportConfigBuilder b) {
        maxRetryCount = b.maxRetryCount;
        connectTimeoutMills = b.connectTimeoutMills;
        writeTimeoutMills = b.writeTimeoutMills;
        readTimeoutMills = b.readTimeoutMills;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public static TransportConfigBuilder builder() {
        return new TransportConfigBuilder();
    }

    public static class TransportConfigBuilder {
        private int maxRetryCount;
        private int connectTimeoutMills;
        private int writeTimeoutMills;
        private int readTimeoutMills;

        public TransportConfigBuilder maxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public TransportConfigBuilder connectTimeoutMills(int connectTimeoutMills) {
            this.connectTimeoutMills = connectTimeoutMills;
            return this;
        }

        public TransportConfigBuilder writeTimeoutMills(int writeTimeoutMills) {
            this.writeTimeoutMills = writeTimeoutMills;
            return this;
        }

        public TransportConfigBuilder readTimeoutMills(int readTimeoutMills) {
            this.readTimeoutMills = readTimeoutMills;
            return this;
        }

        public TransportConfig build() {
            return new TransportConfig(this);
        }
    }
}
