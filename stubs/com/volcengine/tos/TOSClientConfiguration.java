// Stand-in for Volcengine TOS's TOSClientConfiguration: transport config, region, endpoint and
// credentials, set through builder().
package com.volcengine.tos;

import com.volcengine.tos.auth.StaticCredentials;
import com.volcengine.tos.transport.TransportConfig;

public class TOSClientConfiguration {
    final TransportConfig transportConfig;
    final String region;
    final String endpoint;
    final StaticCredentials credentials;

    TOSClientConfiguration(TosClientConfigurationBuilder b) {
        transportConfig = b.transportConfig;
        region = b.region;
        endpoint = b.endpoint;
        credentials = b.credentials;
    }

    public static TosClientConfigurationBuilder builder() {
        return new TosClientConfigurationBuilder();
    }

    public static class TosClientConfigurationBuilder {
        private TransportConfig transportConfig;
        private String region;
        private String endpoint;
        private StaticCredentials credentials;

        public TosClientConfigurationBuilder transportConfig(TransportConfig transportConfig) {
            this.transportConfig = transportConfig;
            return this;
        }

        public TosClientConfigurationBuilder region(String region) {
            this.region = region;
            return this;
        }

        public TosClientConfigurationBuilder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public TosClientConfigurationBuilder credentials(StaticCredentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public TOSClientConfiguration build() {
            return new TOSClientConfiguration(this);
        }
    }
}
