// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api;

public class GDTExtraOption {
    /**
     * Every setter here ignores its value and build() gives an empty option, unlike the real
     * builder, which keeps each setting.
     */
    public static class Builder {
        public Builder setGDTAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setGDTDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setGDTEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setGDTEnableUserControl(boolean enable) {
            return this;
        }

        public Builder setGDTMaxVideoDuration(int seconds) {
            return this;
        }

        public Builder setGDTMinVideoDuration(int seconds) {
            return this;
        }

        public Builder setFeedExpressType(int type) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setDownAPPConfirmPolicy(int policy) {
            return this;
        }

        public Builder setBrowserType(int type) {
            return this;
        }

        public Builder setSplashPreLoad(boolean preload) {
            return this;
        }

        public GDTExtraOption build() {
            return new GDTExtraOption();
        }
    }
}
