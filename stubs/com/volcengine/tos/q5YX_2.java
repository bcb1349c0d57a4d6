// Stand-in for Volcengine TOS's TOSClientConfiguration (obfuscated name q5YX_2). Static M6CX() is
// builder(); on the builder M6CX sets the transport config, Y5Wh the region, YSyw the endpoint,
// aq0L the credentials, and fGW6() builds.
package com.volcengine.tos;

import com.volcengine.tos.auth.F2BS_2;
import com.volcengine.tos.transport.aq0L_2;

public class q5YX_2 {
    final aq0L_2 transportConfig;
    final String region;
    final String endpoint;
    final F2BS_2 credentials;

    q5YX_2(Builder b) {
        transportConfig = b.transportConfig;
        region = b.region;
        endpoint = b.endpoint;
        credentials = b.credentials;
    }

    public static Builder M6CX() {
        return new Builder();
    }

    public static class Builder {
        private aq0L_2 transportConfig;
        private String region;
        private String endpoint;
        private F2BS_2 credentials;

        public Builder M6CX(aq0L_2 transportConfig) {
            this.transportConfig = transportConfig;
            return this;
        }

        public Builder Y5Wh(String region) {
            this.region = region;
            return this;
        }

        public Builder YSyw(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder aq0L(F2BS_2 credentials) {
            this.credentials = credentials;
            return this;
        }

        public q5YX_2 fGW6() {
            return new q5YX_2(this);
        }
    }
}
