package com.syridor.logger;

/**
 * Console output settings for {@link ConsolePrinter}.
 */
public class LogConfig {
    final boolean showThreadInfo;
    final int methodCount;
    final int methodOffset;
    final String tag;

    private LogConfig(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showThreadInfo;
        private int methodCount;
        private int methodOffset;
        private String tag;

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        /**
         * Number of stack lines printed above each message; 0 prints none.
         */
        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        /**
         * Number of innermost stack frames skipped before the printed ones.
         */
        public Builder methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        /**
         * Tag used when a message has none.
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
