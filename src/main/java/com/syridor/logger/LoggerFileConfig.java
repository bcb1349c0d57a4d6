/*
 * Settings built in one chain: each Builder setter returns the same builder, and build() copies
 * its current values into the final fields, so later setter calls don't change a config already
 * built.
 */
package com.syridor.logger;

/**
 * File output settings for {@link LogPrinter}: lines are appended to logDir/fileName.log.
 */
public class LoggerFileConfig {
    final String logDir;
    final String fileName;

    private LoggerFileConfig(Builder builder) {
        logDir = builder.logDir;
        fileName = builder.fileName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String logDir;
        /**
         * Kept unless fileName() is called, even with null. logDir has no default and stays null
         * unless set.
         */
        private String fileName = "log";

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public LoggerFileConfig build() {
            return new LoggerFileConfig(this);
        }
    }
}
