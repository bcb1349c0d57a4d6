/*
 * Keeps one static RecordConfig, built with the default limit until replaced; RecordConfig objects
 * come only from its Builder.
 */
package com.ks.playbase.record;

/**
 * Holds the play-record settings (how many play positions are kept).
 */
public class PlayRecordManager {

    private static RecordConfig recordConfig = new RecordConfig.Builder().build();

    public static void setRecordConfig(RecordConfig config) {
        // Replaces the shared config outright; a null argument is stored as it is.
        recordConfig = config;
    }

    public static class RecordConfig {

        private final int maxRecordCount;

        /**
         * Private, so every config goes through the Builder.
         */
        private RecordConfig(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }

        public static class Builder {

            /**
             * Limit used when setMaxRecordCount is not called.
             */
            private int maxRecordCount = 200;

            /**
             * Returns the builder so calls can be chained; the count is not checked.
             */
            public Builder setMaxRecordCount(int count) {
                maxRecordCount = count;
                return this;
            }

            public RecordConfig build() {
                return new RecordConfig(maxRecordCount);
            }
        }
    }
}
